/*
 * Two independent checks: whether a string uses only the allowed alias characters, and whether the
 * active network is connected.
 */
package com.braretor.framework.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.regex.Pattern;

/**
 * 推送别名相关的工具方法
 */
public class ExampleUtil {

	/**
	 * 别名只允许汉字、字母、数字和 _!@#$&*+=.|
	 */
	public static boolean isValidTagAndAlias(String s) {
		// The whole string must match, and the + needs at least one character, so an empty string
		// fails.
		return Pattern.matches("^[\u4E00-\u9FA50-9a-zA-Z_!@#$&*+=.|]+$", s);
	}

	public static boolean isConnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}
