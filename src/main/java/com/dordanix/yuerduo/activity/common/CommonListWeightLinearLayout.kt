/*
 * Layout-params callback giving a LinearLayout child weight 1, so it shares leftover space with
 * weighted siblings.
 */
package com.dordanix.yuerduo.activity.common

import android.widget.LinearLayout

object CommonListWeightLinearLayout : (LinearLayout.LayoutParams) -> Unit {
	override fun invoke(params: LinearLayout.LayoutParams) {
		params.weight = 1F
	}
}
