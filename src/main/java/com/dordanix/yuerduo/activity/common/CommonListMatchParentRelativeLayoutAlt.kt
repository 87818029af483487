/*
 * Stateless layout-params callback that makes a RelativeLayout child match its parent in height
 * and width.
 */
package com.dordanix.yuerduo.activity.common

import android.widget.RelativeLayout

import org.jetbrains.anko.matchParent

object CommonListMatchParentRelativeLayoutAlt : (RelativeLayout.LayoutParams) -> Unit {
	override fun invoke(params: RelativeLayout.LayoutParams) {
		params.height = matchParent
		params.width = matchParent
	}
}
