/*
 * Layout-params callback that adds the center-in-parent rule, so a RelativeLayout child sits
 * centered both ways.
 */
package com.dordanix.yuerduo.activity.task

import android.widget.RelativeLayout

internal object TaskCommonListCenterInParent : (RelativeLayout.LayoutParams) -> Unit {
    override fun invoke(params: RelativeLayout.LayoutParams) {
        params.addRule(RelativeLayout.CENTER_IN_PARENT)
    }
}
