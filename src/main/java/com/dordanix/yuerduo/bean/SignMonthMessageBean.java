/*
 * Monthly count of one sign outcome type, with its unit text.
 */
package com.dordanix.yuerduo.bean;

/**
 *  月记录，打卡情况  1-迟到，2-早退，3-漏卡，4-未打卡
 */

public class SignMonthMessageBean {
    public int type;
    public int num;
    public String unit;
}
