/*
 * Pairs two counts into one map under cashCouponNum and goodsCouponNum; null inputs stay null
 * values.
 */
package com.dordanix.yuerduo.activity.carsale

import rx.functions.Func2

internal object CouponCombiner : Func2<Int, Int, Map<String, Int?>> {
    override fun call(t1: Int?, t2: Int?): Map<String, Int?> {
        return mapOf("cashCouponNum" to t1, "goodsCouponNum" to t2)
    }
}
