/*
 * Serializable detail of one visit. It holds the start, end, pre-visit and approval times as
 * longs, the visitor and approver names, summary text, and flags for push, order and inventory.
 */
package com.dordanix.yuerduo.bean;

import java.io.Serializable;

public class VisitDataDetailBean implements Serializable{
    public long visitDate;
    public long visitEndDate;
    public long visitPreDate;
    public long approveTime;
    public String visitorName;
    public String approverName;
    public String remark;
    public boolean isPush;
    public boolean haveOrder;
    public boolean haveInventory;
    public String visitPreSummary;
    public int approveType;
}
