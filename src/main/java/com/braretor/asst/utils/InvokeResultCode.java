/*
 * Result code strings returned by services, such as "0" for success, "99" for an expired auth code
 * and "98" for unregistered.
 */
package com.braretor.asst.utils;

public class InvokeResultCode {
	public static final String SUCCESS="0"; //成功
	public static final String ERROR="90"; //失败
	public static final String DATA_VALIDATE_FAIL="10"; //失败
	public static final String AUTH_FAIL="99";//认证失败（认证码失效）
	public static final String UN_REGISTER="98";//未注册用户
}
