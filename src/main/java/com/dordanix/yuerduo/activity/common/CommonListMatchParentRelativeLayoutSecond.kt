/*
 * Stateless callback applied to RelativeLayout params, setting both width and height to fill the
 * parent.
 */
package com.dordanix.yuerduo.activity.common

import android.widget.RelativeLayout

import org.jetbrains.anko.matchParent

object CommonListMatchParentRelativeLayoutSecond : (RelativeLayout.LayoutParams) -> Unit {
	override fun invoke(params: RelativeLayout.LayoutParams) {
		params.width = matchParent
		params.height = matchParent
	}
}
