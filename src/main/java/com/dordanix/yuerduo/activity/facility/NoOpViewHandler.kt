/*
 * A view handler that ignores the view it receives.
 */
package com.dordanix.yuerduo.activity.facility

import android.view.View

object NoOpViewHandler : (View) -> Unit {
    override fun invoke(p: View) {
        // Intentionally does nothing.
    }
}
