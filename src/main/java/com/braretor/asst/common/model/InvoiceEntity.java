/*
 * An invoice for an order: its id, review status code and image. Every field has a setter, so the
 * app can build or update invoices itself, and PurchaseListEntity carries a list of them per
 * order.
 */
package com.braretor.asst.common.model;

/**
 * 发票；status "10" 待审核 / "20","30" 通过 / "90" 失败
 */
public class InvoiceEntity {

    private String id;
    private String status;
    private SimpleImageAsstExt invoiceImage;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public SimpleImageAsstExt getInvoiceImage() {
        return invoiceImage;
    }

    public void setInvoiceImage(SimpleImageAsstExt invoiceImage) {
        this.invoiceImage = invoiceImage;
    }
}
