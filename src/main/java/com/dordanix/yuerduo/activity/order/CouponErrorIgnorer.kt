/*
 * A no-op error action: any Throwable passed in is silently dropped.
 */
package com.dordanix.yuerduo.activity.order

import rx.functions.Action1

object CouponErrorIgnorer : Action1<Throwable> {
    override fun call(it: Throwable?) {}
}
