/*
 * Layout-params callback that centers a LinearLayout child horizontally; as an object, one shared
 * instance holds no state.
 */
package com.dordanix.yuerduo.activity.task

import android.view.Gravity
import android.widget.LinearLayout

internal object TaskCommonListCenterGravity : (LinearLayout.LayoutParams) -> Unit {
    override fun invoke(params: LinearLayout.LayoutParams) {
        params.gravity = Gravity.CENTER_HORIZONTAL
    }
}
