/*
 * Plain holder for the fields of a purchase submission: promotion, user, quantity, expected supply
 * date and seller organisation. Every field starts null, and no check is made on what is set.
 */
package com.braretor.asst.common.model;

public class PurchaseSubmitEntity {
 
    /**
     * ID
     */
    private String promotionId;
    
    private String userName;
    
    /**
     * The quantity is a boxed Integer, so it stays null until it is set, and callers that unbox it
     * must check for null first.
     */
    private Integer purchaseNum;
    
    /**
     * 期望供货日
     */
    private String expectDate;
    
    /**
     * Has no default, so it stays null unless the caller sets it.
     */
    private String sellerOrgId;

    public String getPromotionId() {
        return promotionId;
    }

    public void setPromotionId(String promotionId) {
        this.promotionId = promotionId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public Integer getPurchaseNum() {
        return purchaseNum;
    }

    public void setPurchaseNum(Integer purchaseNum) {
        this.purchaseNum = purchaseNum;
    }

    public String getExpectDate() {
        return expectDate;
    }

    public void setExpectDate(String expectDate) {
        this.expectDate = expectDate;
    }

    public String getSellerOrgId() {
        return sellerOrgId;
    }

    public void setSellerOrgId(String sellerOrgId) {
        this.sellerOrgId = sellerOrgId;
    }
}
