/*
 * A distributor taking part in a promotion; SellerItemAdapter lists it by sellerOrgName, and
 * sellerOrgId identifies it.
 */
package com.braretor.asst.common.model;

/**
 * 参与促销的配送商
 */
public class SellerMedAreaEntity {

    private String sellerOrgId;
    private String sellerOrgName;

    public String getSellerOrgId() {
        return sellerOrgId;
    }

    public String getSellerOrgName() {
        return sellerOrgName;
    }
}
