/*
 * One sign entry's type code, operation time and record time.
 */
package com.dordanix.yuerduo.bean;

/**
 *  打卡详情  类型有：-1迟到，1早退，2打卡记录
 */

public class SignInOutDayInfoType {
    public int type;
    public String operationTime;
    public String recordAddtime;
}
