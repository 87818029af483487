/*
 * Keeps the subscriber of an Int Observable in a shared reference so outside code can emit to it.
 */
package com.dordanix.yuerduo.activity.order

import kotlin.jvm.internal.Ref
import rx.Observable
import rx.Subscriber

/**
 * 把订阅者存进 subscribe，供外部使用
 */
class CashCouponOnSubscribe<T>(private val subscribe: Ref.ObjectRef<Any?>) : Observable.OnSubscribe<Int> {
    override fun call(it: Subscriber<in Int>) {
        // A later subscription overwrites the earlier subscriber.
        subscribe.element = it
    }
}
