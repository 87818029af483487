/*
 * Sets the captured RelativeLayout's gravity to center as a side effect, then makes the given
 * params fill the parent's height.
 */
package com.dordanix.yuerduo.activity.common

import android.view.Gravity
import android.widget.RelativeLayout

import org.jetbrains.anko._RelativeLayout
import org.jetbrains.anko.matchParent

class CommonListToggleButtonLayout(private val layout: _RelativeLayout) :
	(RelativeLayout.LayoutParams) -> Unit {
	override fun invoke(params: RelativeLayout.LayoutParams) {
		layout.gravity = Gravity.CENTER
		params.height = matchParent
	}
}
