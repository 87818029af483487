/*
 * Layout-params callback that gives a LinearLayout child weight 1 and stretches its width to the
 * parent.
 */
package com.dordanix.yuerduo.activity.common

import android.widget.LinearLayout

import org.jetbrains.anko.matchParent

object CommonListWeightMatchWidthLinearLayout : (LinearLayout.LayoutParams) -> Unit {
	override fun invoke(params: LinearLayout.LayoutParams) {
		params.weight = 1F
		params.width = matchParent
	}
}
