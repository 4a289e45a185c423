/*
 * Holds one banner's image data together with the promotion id it belongs to, as a plain bean with
 * no logic of its own.
 */
package com.braretor.asst.home.model;

import com.braretor.asst.common.model.SimpleImageAsstExt;

public class BannerEntity {

    private String promotionId;
    /**  图片信息 */
    private SimpleImageAsstExt simpleImage;

    public String getPromotionId() {
        return promotionId;
    }

    public void setPromotionId(String promotionId) {
        this.promotionId = promotionId;
    }

    public SimpleImageAsstExt getSimpleImage() {
        return simpleImage;
    }

    public void setSimpleImage(SimpleImageAsstExt simpleImage) {
        this.simpleImage = simpleImage;
    }
}
