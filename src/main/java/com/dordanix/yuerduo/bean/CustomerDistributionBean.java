/*
 * Holds one customer's name, address and area, whether it is selected, and the channel chosen for
 * it.
 */
package com.dordanix.yuerduo.bean;

/**
 * 获取的客户分布
 */
public class CustomerDistributionBean extends BaseBean{
    public String customerName;
    public String customerAddress;
    public String areaID;
    /**
     * Starts false, so a new entry is unselected.
     */
    public boolean checked=false;
    public ChannelRelationBean channelRelation;//用户选择的渠道
    public int state;
    public String customerID;
    public String areaName;
}
