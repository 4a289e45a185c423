/*
 * Holds an image's original and thumbnail address. HomeFragment passes imageUrl to ImageUtils for
 * banners and uses an empty string when the object itself is missing.
 */
package com.braretor.asst.common.model;

/**
 * 图片信息：原图与缩略图地址（相对路径由ImageUtils补全）
 */
public class SimpleImageAsstExt {

    private String imageUrl;
    private String thumbnailUrl;

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }
}
