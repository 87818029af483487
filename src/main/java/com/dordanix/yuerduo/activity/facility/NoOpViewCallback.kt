/*
 * A view callback that ignores its argument, for places that need a (View) -> Unit.
 */
package com.dordanix.yuerduo.activity.facility

import android.view.View

class NoOpViewCallback
    : Function1<View, Unit> {
    override fun invoke(p1: View) {
        // no-op
    }
}
