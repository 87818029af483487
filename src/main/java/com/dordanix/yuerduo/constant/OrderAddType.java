package com.dordanix.yuerduo.constant;

/**
 * 添加新订单 时 传入的type参数
 */

public class OrderAddType {
    /**
     * Only 0, 1 and 2 are defined as type values.
     */
    public static final int Store = 0;//门店订单

    public static final int Business = 1;//业务订单

    public static final int Replenishment = 2;//补货订单
}
