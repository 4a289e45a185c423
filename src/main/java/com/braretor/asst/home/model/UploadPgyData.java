/*
 * Version details of a published build; appVersionNo is an int that reads 0 when absent, while
 * appVersion is kept as text.
 */
package com.braretor.asst.home.model;

/**
 * 版本信息
 */
public class UploadPgyData {

    private int appVersionNo;
    private String appKey;
    private String appName;
    private String appVersion;

    public int getAppVersionNo() {
        return appVersionNo;
    }

    public String getAppKey() {
        return appKey;
    }

    public String getAppName() {
        return appName;
    }

    public String getAppVersion() {
        return appVersion;
    }
}
