/*
 * Sign records for one day: a type code and an entry for each of two sign-in/sign-out pairs.
 */
package com.dordanix.yuerduo.bean;

/**
 *  打卡详情 打卡的具体信息，包含记录地址，操作描述等
 */

public class SignInOutDayInfoBean {
    public int type;
    public SignInOutDayInfoType signIn1;
    public SignInOutDayInfoType signOut1;
    public SignInOutDayInfoType signIn2;
    public SignInOutDayInfoType signOut2;
}
