package com.dordanix.yuerduo.activity.order

import rx.functions.Func2

/**
 * 从两个源接收的数字合并进一个map。
 */
object CouponCountsCombiner : Func2<Int?, Int?, Map<String, Int?>> {
    /**
     * @param t1 第一个源，代金券张数
     * @param t2 第二个源，商品券张数
     */
    override fun call(t1: Int?, t2: Int?): Map<String,  Int?> {
        // Null counts stay null in the map and are not turned into zero.
        return mapOf("cashCouponNum" to t1, "goodsCouponNum" to t2)
    }
}
