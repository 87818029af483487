/*
 * Error callback that takes any Throwable, including null, and returns without effect.
 */
package com.dordanix.yuerduo.activity.carsale

import rx.functions.Action1

internal object CouponErrorIgnorer : Action1<Throwable> {
    override fun call(p0: Throwable?) {
        //系统异常时，不作任何赋值处理
    }
}
