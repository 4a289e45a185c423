/*
 * A staff member of the store; PersonalStaffItemAdapter shows displayName and mobile and sends
 * userId to delete the person.
 */
package com.braretor.asst.common.model;

/**
 * 店员
 */
public class SalesclerkEntity {

    private String userId;
    private String displayName;
    private String mobile;

    public String getUserId() {
        return userId;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getMobile() {
        return mobile;
    }
}
