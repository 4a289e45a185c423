/*
 * Maps the order-status codes of an order list to display names, descriptions and tab numbers, and
 * back again. Each constant holds a code string, a short name, a longer description and a tab
 * number. The static lookups scan values() in declaration order and return the first match. When
 * nothing matches they return "" or -1.
 */
package com.braretor.asst.common.enums;

import java.util.ArrayList;
import java.util.List;

public enum OrderTabCode {

    /**
     * Only STATUS_ALL (3), STATUS_25 (1) and STATUS_40 (2) have a positive tab number. Every other
     * status shares -1, which getCodeList and getCode(int) treat as having no tab.
     */
    STATUS_ALL("-1", "全　部", "全部订单",3), STATUS_10("10", "待审核", "待审核", -1), STATUS_20("20", "待经销商确认", "审核通过，待经销商确认", -1), STATUS_25("25", "待上传票据", "经销商已确认，待上传票据", 1), STATUS_30(
            "30", "已发货", "经销商已发货", -1), STATUS_40("40", "已上传票据", "已上传票据，待审核", 2), STATUS_50("50", "票据已审核通过", "票据已审核通过", -1), STATUS_90("90", "审核不通过", "审核不通过",
            -1), STATUS_92("92", "票据审核不通过", "票据审核不通过", -1);

    private String code;
    private String name;
    private String description;
    private int tabNo;

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    /**
     * This is the only mutator. Because enum constants are singletons, a new description is seen
     * by every later caller for the rest of the process.
     */
    public void setDescription(String description) {
        this.description = description;
    }

    public int getTabNo() {
        return tabNo;
    }

    private OrderTabCode( String code, String name ,String description,int tabNo) {
        this.code = code;
        this.name = name;
        this.description = description;
        this.tabNo = tabNo;
    }


    /**
     * code must not be null, because code.equals would throw NullPointerException. An unknown
     * code, such as "99", gives "".
     */
    public static String getStatusName(String code) {
        for (OrderTabCode tc : OrderTabCode.values()) {
            if (code.equals(tc.getCode())) {
                return tc.getName();
            }
        }
        return "";
    }

    /**
     * -1 means either that the code is unknown or that the status has no tab. For example, "10"
     * and "99" both give -1.
     */
    public static int getTabNo(String code) {
        for (OrderTabCode tc : OrderTabCode.values()) {
            if (code.equals(tc.getCode())) {
                return tc.getTabNo();
            }
        }
        return -1;
    }

    /**
     * The first constant in declaration order wins. getCode(-1) therefore gives "10", and
     * getCode(1) gives "25".
     */
    public static String getCode(int tabNo) {
        for (OrderTabCode tc : OrderTabCode.values()) {
            if (tabNo == tc.getTabNo()) {
                return tc.getCode();
            }
        }
        return "";
    }

    /**
     * Collects only the codes that have a positive tab number, in declaration order. The result is
     * ["-1", "25", "40"].
     */
    public static List<String> getCodeList() {
        List<String> codeList = new ArrayList<String>();
        for (OrderTabCode tc : OrderTabCode.values()) {
            if (tc.getTabNo()>0) {
                codeList.add(tc.getCode());
            }
        }
        return codeList;
    }
}
