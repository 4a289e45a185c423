/*
 * One row of the home promotion list; HomeFragment opens the detail screen with its id and title.
 */
package com.braretor.asst.common.model;

/**
 * 促销列表项；startDate/endDate 为毫秒时间戳
 */
public class PromotionListEntity {

    private String id;
    private String title;
    private String medName;
    /**
     * Primitive longs, so a missing value reads as 0 rather than null.
     */
    private long startDate;
    private long endDate;
    private SimpleImageAsstExt imageAsstExt;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getMedName() {
        return medName;
    }

    public long getStartDate() {
        return startDate;
    }

    public long getEndDate() {
        return endDate;
    }

    public SimpleImageAsstExt getImageAsstExt() {
        return imageAsstExt;
    }
}
