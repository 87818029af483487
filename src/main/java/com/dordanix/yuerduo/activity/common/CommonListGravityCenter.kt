/*
 * A layout-params callback that sets horizontal-center gravity on a view placed in a LinearLayout.
 */
package com.dordanix.yuerduo.activity.common

import android.view.Gravity
import android.widget.LinearLayout

object CommonListGravityCenter : (LinearLayout.LayoutParams) -> Unit {
    override fun invoke(params: LinearLayout.LayoutParams) {
        params.gravity = Gravity.CENTER_HORIZONTAL
    }

}
