/*
 * Seven string login codes, "1001" through "1007", kept as public static final constants for
 * comparing login results.
 */
package com.braretor.asst.utils;

public class AsstConstants {
	public static final String LOGIN_CODE_1001 = "1001";
	public static final String LOGIN_CODE_1002 = "1002";
	public static final String LOGIN_CODE_1003 = "1003";
	public static final String LOGIN_CODE_1004 = "1004";
	public static final String LOGIN_CODE_1005 = "1005";
	public static final String LOGIN_CODE_1006 = "1006";
	public static final String LOGIN_CODE_1007 = "1007";
	
	
	
}
