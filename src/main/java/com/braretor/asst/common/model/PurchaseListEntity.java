/*
 * An order summary: number, time, totals, its line items, the linked promotion's id and image, and
 * the invoices attached. Only invoices has a setter, so the app can swap in an updated invoice
 * list without rebuilding the order.
 */
package com.braretor.asst.common.model;

import java.math.BigDecimal;
import java.util.List;

/**
 * 订单列表项
 */
public class PurchaseListEntity {

    private String id;
    private String orderNo;
    /**
     * Kept as text, unlike the long timestamps in other models, so it is shown as received.
     */
    private String orderTime;
    /**
     * BigDecimal keeps amounts and points exact; do arithmetic with its methods, since converting
     * to double can lose cents.
     */
    private BigDecimal totalAmount;
    private BigDecimal totalPoint;
    private List<PurchaseDtlEntity> purchaseDtls;
    private SimpleImageAsstExt promotionImage;
    private String promotionId;
    private List<InvoiceEntity> invoices;

    public String getId() {
        return id;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public String getOrderTime() {
        return orderTime;
    }

    public BigDecimal getTotalAmount() {
        return totalAmount;
    }

    public BigDecimal getTotalPoint() {
        return totalPoint;
    }

    public List<PurchaseDtlEntity> getPurchaseDtls() {
        return purchaseDtls;
    }

    public SimpleImageAsstExt getPromotionImage() {
        return promotionImage;
    }

    public String getPromotionId() {
        return promotionId;
    }

    public List<InvoiceEntity> getInvoices() {
        return invoices;
    }

    public void setInvoices(List<InvoiceEntity> invoices) {
        this.invoices = invoices;
    }
}
