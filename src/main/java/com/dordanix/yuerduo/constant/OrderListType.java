package com.dordanix.yuerduo.constant;

/**
 * 订单列表
 */

public class OrderListType {
    /**
     * Numbers differ from OrderAddType: Business is 2 here but 1 there.
     */
    public static final int All =0;

    public static final int Customer=1;//客户  的订单

    public static final int Business =2;//业务单

    public static final int Replenishment=3;//补货单

    public static final int Shipping = 4;//配送单

    public static final int MyOrder=5;//我的
}
