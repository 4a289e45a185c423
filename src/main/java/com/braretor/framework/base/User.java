/*
 * Mutable holder for the logged-in user's session token, identity, contact, organization, region,
 * role, avatar path, point balances and password, all as strings. Every field starts null and is
 * written only through setters. Display name, organization, province and city with their codes,
 * total points and password have setters but no getter in this class.
 */
package com.braretor.framework.base;

/**
 * 当前登录用户，由PersonalService在登录后填充
 */
public class User {
	private String token;
	private String id;
	private String loginName;
	private String displayName;
	private String mobile;
	private String orgName;
	private String provinceCode;
	private String province;
	private String cityCode;
	private String city;
	private String roleCode;
	private String thumbnailPath;
	/**
	 * Point values are strings, not numbers, so any comparison or arithmetic needs parsing, with
	 * null or empty values handled by the caller.
	 */
	private String totalPoint;
	private String usedPoint;
	/**
	 * Kept apart from total and used points; nothing here checks that the three agree.
	 */
	private String availabelPoint;
	private String password;

	public String getToken() {
		return token;
	}
	public void setToken(String token) {
		this.token = token;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getLoginName() {
		return loginName;
	}
	public void setLoginName(String loginName) {
		this.loginName = loginName;
	}
	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}
	public String getMobile() {
		return mobile;
	}
	public void setMobile(String mobile) {
		this.mobile = mobile;
	}
	public void setOrgName(String orgName) {
		this.orgName = orgName;
	}
	public void setProvinceCode(String provinceCode) {
		this.provinceCode = provinceCode;
	}
	public void setProvince(String province) {
		this.province = province;
	}
	public void setCityCode(String cityCode) {
		this.cityCode = cityCode;
	}
	public void setCity(String city) {
		this.city = city;
	}
	public String getRoleCode() {
		return roleCode;
	}
	public void setRoleCode(String roleCode) {
		this.roleCode = roleCode;
	}
	public String getThumbnailPath() {
		return thumbnailPath;
	}
	public void setThumbnailPath(String thumbnailPath) {
		this.thumbnailPath = thumbnailPath;
	}
	public void setTotalPoint(String totalPoint) {
		this.totalPoint = totalPoint;
	}
	public String getUsedPoint() {
		return usedPoint;
	}
	public void setUsedPoint(String usedPoint) {
		this.usedPoint = usedPoint;
	}
	public String getAvailabelPoint() {
		return availabelPoint;
	}
	public void setAvailabelPoint(String availabelPoint) {
		this.availabelPoint = availabelPoint;
	}
	public void setPassword(String password) {
		this.password = password;
	}
}
