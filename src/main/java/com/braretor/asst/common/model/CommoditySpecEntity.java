/*
 * Pairs a specification text with the id of the commodity it describes.
 */
package com.braretor.asst.common.model;

/**
 * 药品规格
 */
public class CommoditySpecEntity {

    private String spec;
    private String commodityId;

    public String getSpec() {
        return spec;
    }

    public String getCommodityId() {
        return commodityId;
    }
}
