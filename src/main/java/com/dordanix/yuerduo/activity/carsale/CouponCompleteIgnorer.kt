/*
 * Completion callback with an empty body, so completion of the stream triggers no action.
 */
package com.dordanix.yuerduo.activity.carsale

import rx.functions.Action0

internal object CouponCompleteIgnorer : Action0 {
    override fun call() {
    }
}
