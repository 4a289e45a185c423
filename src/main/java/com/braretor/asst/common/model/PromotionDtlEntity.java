/*
 * Full detail of one promotion: title, period, the product and its spec, text content, a required
 * amount, the medicine id and a list of detail images. The dates arrive as ready-made strings
 * here, while PromotionListEntity keeps them as millisecond numbers.
 */
package com.braretor.asst.common.model;

import java.util.List;

/**
 * 促销详情
 */
public class PromotionDtlEntity {

    private String title;
    private String startDateStr;
    private String endDateStr;
    private String commodityName;
    private String spec;
    private String content;
    /**
     * An Integer rather than int, so it is null when absent; unboxing it without a check throws
     * NullPointerException.
     */
    private Integer amountRequire;
    private String medId;
    /**
     * May be null or empty; each entry supplies its own original and thumbnail address.
     */
    private List<SimpleImageAsstExt> imageDetail;

    public String getTitle() {
        return title;
    }

    public String getStartDateStr() {
        return startDateStr;
    }

    public String getEndDateStr() {
        return endDateStr;
    }

    public String getCommodityName() {
        return commodityName;
    }

    public String getSpec() {
        return spec;
    }

    public String getContent() {
        return content;
    }

    public Integer getAmountRequire() {
        return amountRequire;
    }

    public String getMedId() {
        return medId;
    }

    public List<SimpleImageAsstExt> getImageDetail() {
        return imageDetail;
    }
}
