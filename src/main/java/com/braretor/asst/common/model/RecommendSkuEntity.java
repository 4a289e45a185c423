/*
 * A recommended medicine, just a display name and its sku, both settable so entries can be built
 * on the client.
 */
package com.braretor.asst.common.model;

/**
 * 推荐药品
 */
public class RecommendSkuEntity {

    private String name;
    private String sku;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSku() {
        return sku;
    }

    public void setSku(String sku) {
        this.sku = sku;
    }
}
