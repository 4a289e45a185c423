/*
 * The user's profile: name and mobile, store name and business licence number, province and city,
 * address, identity and two images. Every field except id has a setter, so the profile can be
 * changed field by field while the id stays as received.
 */
package com.braretor.asst.common.model;

/**
 * 用户资料；identity "1" 店长 / "2" 店员
 */
public class PersonalProfileEntity {

    private String id;
    private String mobile;
    private String realName;
    private String orgName;
    private String businessLicenseNo;
    /**
     * Each place is stored as a code and name pair; when one half is changed the other must be set
     * to match, since nothing here keeps them in step.
     */
    private String provinceCode;
    private String provinceName;
    private String cityCode;
    private String cityName;
    private String address;
    /**
     * Holds the codes of UserRegisterType, so compare it with getCode() of TYPE_MANAGER or
     * TYPE_STAFF.
     */
    private String identity;
    /**
     * Both images use SimpleImageAsstExt, which carries an original and a thumbnail address.
     */
    private SimpleImageAsstExt logoImage;
    private SimpleImageAsstExt businessLicenseImage;

    public String getId() {
        return id;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getRealName() {
        return realName;
    }

    public void setRealName(String realName) {
        this.realName = realName;
    }

    public String getOrgName() {
        return orgName;
    }

    public void setOrgName(String orgName) {
        this.orgName = orgName;
    }

    public String getBusinessLicenseNo() {
        return businessLicenseNo;
    }

    public void setBusinessLicenseNo(String businessLicenseNo) {
        this.businessLicenseNo = businessLicenseNo;
    }

    public String getProvinceCode() {
        return provinceCode;
    }

    public void setProvinceCode(String provinceCode) {
        this.provinceCode = provinceCode;
    }

    public String getProvinceName() {
        return provinceName;
    }

    public void setProvinceName(String provinceName) {
        this.provinceName = provinceName;
    }

    public String getCityCode() {
        return cityCode;
    }

    public void setCityCode(String cityCode) {
        this.cityCode = cityCode;
    }

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getIdentity() {
        return identity;
    }

    public void setIdentity(String identity) {
        this.identity = identity;
    }

    public SimpleImageAsstExt getLogoImage() {
        return logoImage;
    }

    public void setLogoImage(SimpleImageAsstExt logoImage) {
        this.logoImage = logoImage;
    }

    public SimpleImageAsstExt getBusinessLicenseImage() {
        return businessLicenseImage;
    }

    public void setBusinessLicenseImage(SimpleImageAsstExt businessLicenseImage) {
        this.businessLicenseImage = businessLicenseImage;
    }
}
