/*
 * One line item of an order, holding just the medicine name and spec.
 */
package com.braretor.asst.common.model;

/**
 * 订单明细
 */
public class PurchaseDtlEntity {

    private String medName;
    private String spec;

    public String getMedName() {
        return medName;
    }

    public String getSpec() {
        return spec;
    }
}
