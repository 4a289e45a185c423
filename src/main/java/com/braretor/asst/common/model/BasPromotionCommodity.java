/*
 * A promoted product's id, name and image, with getters only, so app code reads these values but
 * never sets them.
 */
package com.braretor.asst.common.model;

/**
 * 促销商品
 */
public class BasPromotionCommodity {

    private String medId;
    private String medName;
    private SimpleImageAsstExt image;

    public String getMedId() {
        return medId;
    }

    public String getMedName() {
        return medName;
    }

    public SimpleImageAsstExt getImage() {
        return image;
    }
}
