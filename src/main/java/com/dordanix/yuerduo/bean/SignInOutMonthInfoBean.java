/*
 * One month of sign data: per-day records and the month's summary messages.
 */
package com.dordanix.yuerduo.bean;

import java.util.List;

/**
 *  月打卡数据 该月中的日打卡列表信息，该月中的上月的记录
 */

public class SignInOutMonthInfoBean {
    public List<SignInOutDayInfoBean> signDayInfoList;
    public List<SignMonthMessageBean> signMonthMessageList;
}
