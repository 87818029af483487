/*
 * Holds string keys that name app functions and record or notification types. The fields are
 * static but not final, so their values are mutable rather than fixed constants.
 */
package com.dordanix.yuerduo.constant;

/**
 * Description: 功能名称
 */
public class FunctionName {
    public static String All = "All";//所有

    //访销
    public static String VisitApprove = "VisitApprove";//访销审批

    public static String LeaveList = "LeaveList";
    public static String TravelList = "TravelList";
    public static String AskList = "AskList";

    //通讯录
    public static String MessageList = "MessageList";//通讯录

    public static String VisitRecord = "VisitRecord";//所有访销记录

    public static String notice = "notice";
    public static String order = "order";
    public static String leave = "leave";
    public static String travel = "travel";
    public static String ask = "ask";
    public static String visit = "visit";
    /**
     * The value differs from the field name: outAreaList holds the string outAreaRecord.
     */
    public static String outAreaList = "outAreaRecord";

}
