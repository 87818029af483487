/*
 * Hands each new subscriber to a shared reference, so code holding that reference can push Int
 * values to it.
 */
package com.dordanix.yuerduo.activity.carsale

import kotlin.jvm.internal.Ref
import rx.Observable
import rx.Subscriber

internal class CashCouponOnSubscribe(private val subscribe: Ref.ObjectRef<Subscriber<in Int>?>) : Observable.OnSubscribe<Int> {
    override fun call(t: Subscriber<in Int>?) {
        // Replaces any earlier subscriber; only the latest one is kept.
        subscribe.element = t
    }
}
