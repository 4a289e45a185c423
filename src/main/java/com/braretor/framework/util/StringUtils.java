/*
 * Static helpers that convert loose objects and strings to numbers or text, format amounts as
 * currency in the Chinese locale, read server ReturnData results and zero-pad numeric codes.
 * Empty, null or sentinel input mostly gives zero or an empty string instead of failing.
 */
package com.braretor.framework.util;

import android.content.Context;
import android.widget.Toast;

import com.braretor.framework.common.model.ReturnData;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Locale;

public class StringUtils {

	/**
	 * A String is parsed into a BigDecimal first so no precision is lost, and a Number is
	 * formatted as it is; null, any other type or an unparsable string gives "".
	 */
	public static String formatCurrency(Object val) {
		try {
			NumberFormat format = DecimalFormat.getCurrencyInstance(Locale.CHINA);
			if (val instanceof String) {
				BigDecimal decimal = new BigDecimal((String) val);
				return format.format(decimal);
			} else if (val instanceof Number) {
				return format.format(val);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";

	}

	public static String formatCurrencyForOrder(BigDecimal val){
		// The result carries both the locale currency sign and the suffix; null gives only the
		// suffix.
		return formatCurrency(val) + "元";
	}

	public static int getInteger(Object s) {
		// null, "" or a boxed Integer.MIN_VALUE gives 0; anything else goes through
		// String.valueOf, so "1.5" or "abc" throws NumberFormatException.
		if ((s != null) && !"".equals(s) && !s.equals(Integer.MIN_VALUE))
			return Integer.valueOf(String.valueOf(s));
		return 0;
	}

	public static Float getFloat(Object s) {
		// Float.MIN_VALUE is the smallest positive float, not the lowest value, and only a boxed
		// Float equal to it is treated as empty.
		if ((s != null) && !"".equals(s) && !s.equals(Float.MIN_VALUE))
			return Float.valueOf(String.valueOf(s));
		return Float.valueOf(0);
	}

	public static double getDouble(Object s) {
		if ((s != null) && !"".equals(s) && !s.equals(Double.MIN_VALUE))
			return Double.valueOf(String.valueOf(s));
		return 0d;
	}

	public static String getString(Object s) {
		if (s == null) {
			return "";
		}
		return String.valueOf(s);

	}

	public static BigDecimal getBigDecimal(String s, int smallCount) {
		BigDecimal ret = new BigDecimal(0);
		if (!StringUtils.isEmpty(s)) {
			// Whitespace is removed everywhere, not only at the ends: " 1 234.5 " parses as
			// 1234.5. With smallCount 2, "2.345" rounds half up to 2.35; a negative smallCount
			// keeps the parsed scale.
			ret = new BigDecimal(s.replaceAll("\\s*", ""));
			if (smallCount >= 0)
				ret = ret.setScale(smallCount, BigDecimal.ROUND_HALF_UP);
		}
		return ret;
	}

	public static BigDecimal getBigDecimal(BigDecimal s, int smallCount) {
		if (s != null) {
			// Goes through toString, whose scientific form such as "1E+3" parses back to the same
			// value.
			return getBigDecimal(s.toString(), smallCount);
		}
		return new BigDecimal(0);
	}

	public static String getTipsMsg(ReturnData t, String okMsg, String errMsg) {
		// Order matters: success gives okMsg, then the server's own message if present, and only
		// then errMsg.
		if (t != null && t.isOk()) {
			return okMsg;
		} else if (t != null && t.getMsg() != null) {
			return t.getMsg();
		}
		return errMsg;
	}

	/**
	 * Unlike the other helpers this one is an instance method, so callers need a StringUtils
	 * object.
	 */
	public void tips(Context context, String message) {
		Toast toast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
		toast.show();
	}

	public static Boolean isEmpty(String s) {
		// null, "" and whitespace-only strings all return true, the same answers isBlank gives.
		if ((s != null) && !"".equals(s)) {
			if ("".equals(s.trim())) {
				return true;
			} else {
				return false;
			}
		}
		return true;
	}

	/**
	 * 判断给定字符串是否空白串。 空白串是指由空格、制表符、回车符、换行符组成的字符串 若输入字符串为null或空字符串，返回true
	 * @param input
	 * @return boolean
	 */
	public static Boolean isBlank(String input) {
		return input == null || input.trim().length() == 0;
	}

	/**
	 * 根据要求检查ReturnData内容是否正确
	 *
	 * @return
	 */
	public static Boolean checkReturnData(ReturnData returnData) {

		// The status must be exactly "ok", case included.
		return returnData != null && returnData.getStatus() != null && "ok".equals(returnData.getStatus());
	}

	/**
	 * Pads maxId with leading zeros to codeLength digits, and restarts at "1" when it has more
	 * digits than that: codeLength 4 turns 37 into "0037" and 12345 into "0001".
	 */
	public static String getPadCode(int codeLength, int maxId) {
		String nextId = String.valueOf(maxId);
		if (nextId.length() > codeLength) {
			nextId = "1";
		}
		int len = codeLength - nextId.length();
		for (int i = 0; i < len; i++) {
			nextId = "0" + nextId;
		}
		return nextId;
	}
}
