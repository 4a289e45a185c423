/*
 * One point-history record. point stays a string that PersonalScoreItemAdapter prefixes with "+"
 * or "-" from isDeposit, and createTime is a long timestamp it formats for display.
 */
package com.braretor.asst.common.model;

/**
 * 积分明细；isDeposit "1" 收入 / "0" 支出
 */
public class BasUserPointEntity {

    private String point;
    private String isDeposit;
    private String description;
    private long createTime;

    public String getPoint() {
        return point;
    }

    public String getIsDeposit() {
        return isDeposit;
    }

    public String getDescription() {
        return description;
    }

    public long getCreateTime() {
        return createTime;
    }
}
