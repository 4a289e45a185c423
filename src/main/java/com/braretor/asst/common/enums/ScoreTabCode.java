/*
 * Maps the three codes of a score list to their display names. "-1" stands for all entries, "1"
 * for income and "0" for spending. Lookups scan values() in declaration order.
 */
package com.braretor.asst.common.enums;

import java.util.ArrayList;
import java.util.List;

public enum ScoreTabCode {

    STATUS_ALL("-1", "全部"), STATUS_IN("1", "收入"), STATUS_OUT("0", "支出");

    private String code;
    private String name;

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    private ScoreTabCode( String code, String name ) {
        this.code = code;
        this.name = name;
    }

    /**
     * code must not be null, because code.equals would throw NullPointerException. An unknown code
     * gives "".
     */
    public static String getStatusName(String code) {
        for (ScoreTabCode tc : ScoreTabCode.values()) {
            if (code.equals(tc.getCode())) {
                return tc.getName();
            }
        }
        return "";
    }

    /**
     * Unlike OrderTabCode.getCodeList, this does not filter, so the result is ["-1", "1", "0"].
     */
    public static List<String> getCodeList() {
        List<String> codeList = new ArrayList<String>();
        for (ScoreTabCode tc : ScoreTabCode.values()) {
            codeList.add(tc.getCode());
        }
        return codeList;
    }
}
