/*
 * Holds a user's sign-in flag and point totals as BigDecimal. The point fields start at
 * BigDecimal.ZERO, so the getters do not return null by default. The used amount is not read from
 * its field: it is derived from the total and the balance.
 */
package com.braretor.asst.common.model;

import java.math.BigDecimal;

public class SignInfoEntity {

    /**
     * 是否签到
     */
    private Boolean signFlag;

    /**
     * 本月赠送积分
     */
    private BigDecimal currentDatePoint = BigDecimal.ZERO;

    /**
     * 有效积分
     */
    private BigDecimal totalPoint = BigDecimal.ZERO;

    /**
     * 积分余额
     */
    private BigDecimal balancePoint = BigDecimal.ZERO;

    /**
     * 已使用的积分
     */
    private BigDecimal usedPoint = BigDecimal.ZERO;

    /**
     * Ignores the usedPoint field and returns totalPoint minus balancePoint. For example, 100 - 30
     * gives 70. If either value was set to null, subtract throws NullPointerException.
     */
    public BigDecimal getUsedPoint() {
        return totalPoint.subtract(balancePoint);
    }

    public Boolean getSignFlag() {
        return signFlag;
    }

    /**
     * Boolean, not boolean, so it can stay null until it is set.
     */
    public void setSignFlag(Boolean signFlag) {
        this.signFlag = signFlag;
    }

    public BigDecimal getCurrentDatePoint() {
        return currentDatePoint;
    }

    public void setCurrentDatePoint(BigDecimal currentDatePoint) {
        this.currentDatePoint = currentDatePoint;
    }

    public BigDecimal getTotalPoint() {
        return totalPoint;
    }

    public void setTotalPoint(BigDecimal totalPoint) {
        this.totalPoint = totalPoint;
    }

    public BigDecimal getBalancePoint() {
        return balancePoint;
    }

    public void setBalancePoint(BigDecimal balancePoint) {
        this.balancePoint = balancePoint;
    }

}
