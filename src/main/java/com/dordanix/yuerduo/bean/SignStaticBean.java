package com.dordanix.yuerduo.bean;

/**
 *  员工手机端实体 签到基本设置 已经保存在了本地存储
 */

public class SignStaticBean {

    /**
     * The suffixes 1 and 2 mark the first and second work periods of the day.
     */
    public String workingTime1;//上班时间1
    public String closingTime1;//下班时间1
    public String workingTime2;//上班时间2
    public String closingTime2;//下班时间2
    public String signInState1;//打卡上班时间1
    public String signOutState1;//打卡下班时间1
    public String signInState2;//打卡上班时间2
    public String signOutState2;//打卡下班时间2
    public String signInStateStr1;//描述 打卡上班时间1
    /**
     * Named signOutStateStr, without the 1 that the other first-period fields carry.
     */
    public String signOutStateStr;//描述 打卡下班时间1
    public String signInStateStr2;//描述 打卡上班时间2
    public String signOutStateStr2;//描述 打卡下班时间2
    public int dayStateType;//1出勤，2缺卡，3迟到，4早退，5旷工
    public String dayStateStr;//出勤状态描述
    public int workingSystem;//工作制度
    public String signInLateTime1;//迟到时间1 描述
    public String signInLateTime2;//迟到时间2 描述
    public String signOutleaveTime1;//早退时间1 描述
    public String signOutleaveTime2;//早退时间2 描述

}
