/*
 * A no-op completion action, so completing a subscription triggers nothing.
 */
package com.dordanix.yuerduo.activity.order

import rx.functions.Action0

object CouponDoneIgnorer : Action0 {
    override fun call() {}
}
