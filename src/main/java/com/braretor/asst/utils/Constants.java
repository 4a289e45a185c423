/*
 * String codes for login methods, clerk roles, verification-code purposes, password-reset modes,
 * invoice-search flags, and order and invoice statuses, plus a mobile-number regex. Callers
 * compare these codes with equals. Some values repeat across groups: "1" is both WeChat login and
 * shopkeeper, and order status "10" and invoice status "10" are unrelated. The order and invoice
 * status fields are not final, so any class can reassign them at runtime.
 */
package com.braretor.asst.utils;

public class Constants {

	/**
	 * The value 3 is passed on as a dialog style and has no meaning inside this class.
	 */
	public static final int ALERT_DIALOG_STYLE=3;//警告对话框

	/**
	 * Login method codes. These share the values "1" and "2" with the role codes below, so a code
	 * only makes sense next to the field it came from.
	 */
	public final static String ASST_LOGIN_WECHAT= "1";
	public final static String ASST_LOGIN_APP_PASS= "2";
	public final static String ASST_LOGIN_APP_VERIFYCODE= "3";

	/**
	 * 店主
	 */
	public final static String ASST_SHOPKEEPER= "1";
	/**
	 * 营业员
	 */
	public final static String ASST_SALESCLERK= "2";

	/**
	 * 注册
	 */
	public final static String VALIDATE_CODE_TYPE_REGISTER= "0";
	/**
	 * 找回密码
	 */
	public final static String VALIDATE_CODE_TYPE_RETRIEVE_PASSWORD= "1";
	/**
	 * 绑定微信
	 */
	public final static String VALIDATE_CODE_TYPE_BIND_WECHAT= "2";
	/**
	 * 绑定续费的药店
	 */
	public final static String VALIDATE_CODE_TYPE_DRUGSTORE= "3";
	/**
	 * 账号登录
	 */
	public final static String VALIDATE_CODE_TYPE_MESSAGE_LOGIN= "4";
	
	
	
	/**
	 * 重置密码（验证码方式）
	 */
	public final static String RESET_PASSWORD_TYPE_VERIFYCODE= "1";
	/**
	 * 重置密码(旧密码方式）
	 */
	public final static String RESET_PASSWORD_TYPE_OLD_PASSWORD= "2";
	/**
	 * 重置密码(设置新密码方式）
	 */
	public final static String RESET_PASSWORD_TYPE_PASSWORD_MODIFY= "3";
	/**
	 * 手机号码校验正则表达式
	 */
	public final static String MOBILE_REGEX= "^1\\d{10}$";
	
	//搜索订单，包含已开具发票的订单
	public final static String ASST_SEARCH_ORDER_HAS_INVOICE_TRUE= "1";
	//搜索订单，不包含已开具发票的订单
	public final static String ASST_SEARCH_ORDER_HAS_INVOICE_FALSE= "0";
	
	//订单状态 ““待付款””
	public static String ASST_ORDER_STATUS_10="10";
	//订单状态 ““待收货””
	public static String ASST_ORDER_STATUS_20="20";
	//订单状态 ““已收货”
	public static String ASST_ORDER_STATUS_25="25";
	//订单状态 ““完成””
	public static String ASST_ORDER_STATUS_40="40";
	//订单状态 ““已评价””
	public static String ASST_ORDER_STATUS_30="30";
	//订单状态 ““已取消””
	public static String ASST_ORDER_STATUS_90="90";
	//订单状态 ““已退款””
	public static String ASST_ORDER_STATUS_50="50";
	//订单状态 ““已取消””
	public static String ASST_ORDER_STATUS_92="92";
	
	//发票状态-待开票
	public static String ASST_INVOICE_STATUS_10="10";
	//发票状态-已开票
	public static String ASST_INVOICE_STATUS_20="20";
	//发票状态-待打印
	public static String ASST_INVOICE_STATUS_30="30";
	//发票状态-无法开票
	public static String ASST_INVOICE_STATUS_90="90";

}
