/*
 * Layout-params callback for LinearLayout children: full parent width, and a height sized to the
 * child's own content.
 */
package com.dordanix.yuerduo.activity.common

import android.widget.LinearLayout

import org.jetbrains.anko.matchParent
import org.jetbrains.anko.wrapContent

object CommonListMatchWrapLinearLayout : (LinearLayout.LayoutParams) -> Unit {
	override fun invoke(params: LinearLayout.LayoutParams) {
		params.width = matchParent
		params.height = wrapContent
	}
}
