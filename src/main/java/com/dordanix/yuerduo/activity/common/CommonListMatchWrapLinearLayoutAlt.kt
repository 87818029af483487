/*
 * Stateless callback that sizes a LinearLayout child to its parent's full width and its content's
 * height.
 */
package com.dordanix.yuerduo.activity.common

import android.widget.LinearLayout

import org.jetbrains.anko.matchParent
import org.jetbrains.anko.wrapContent

object CommonListMatchWrapLinearLayoutAlt : (LinearLayout.LayoutParams) -> Unit {
	override fun invoke(params: LinearLayout.LayoutParams) {
		params.width = matchParent
		params.height = wrapContent
	}
}
