/*
 * Gives a LinearLayout child weight 1 for a share of spare space, and a height matching its
 * parent.
 */
package com.dordanix.yuerduo.activity.common

import android.widget.LinearLayout

import org.jetbrains.anko.matchParent

object CommonListWeightMatchHeightLinearLayout : (LinearLayout.LayoutParams) -> Unit {
	override fun invoke(params: LinearLayout.LayoutParams) {
		params.weight = 1F
		params.height = matchParent
	}
}
