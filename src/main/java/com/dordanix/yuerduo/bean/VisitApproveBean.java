/*
 * One visit awaiting approval, with its store, visitor, start time and state.
 */
package com.dordanix.yuerduo.bean;

public class VisitApproveBean extends BaseBean {
    public int id;
    public long visitStartTime;
    public String storeName;
    public String visitorName;
    public int state;
}
