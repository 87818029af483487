/*
 * Stateless layout-params callback that sets a RelativeLayout child's width and height to match
 * its parent.
 */
package com.dordanix.yuerduo.activity.common

import android.widget.RelativeLayout

import org.jetbrains.anko.matchParent

object CommonListMatchParentRelativeLayout : (RelativeLayout.LayoutParams) -> Unit {
	override fun invoke(params: RelativeLayout.LayoutParams) {
		params.width = matchParent
		params.height = matchParent
	}
}
