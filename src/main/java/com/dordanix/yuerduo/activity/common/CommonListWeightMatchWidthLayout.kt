/*
 * Stateless callback assigning weight 1 and a parent-matching width to a LinearLayout child's
 * params.
 */
package com.dordanix.yuerduo.activity.common

import android.widget.LinearLayout

import org.jetbrains.anko.matchParent

object CommonListWeightMatchWidthLayout : (LinearLayout.LayoutParams) -> Unit {
	override fun invoke(params: LinearLayout.LayoutParams) {
		params.weight = 1F
		params.width = matchParent
	}
}
