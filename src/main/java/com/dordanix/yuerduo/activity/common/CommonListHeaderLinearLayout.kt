/*
 * Layout-params callback giving a view full parent width and a 40 dip height, converted to pixels
 * through the captured layout's context.
 */
package com.dordanix.yuerduo.activity.common

import android.widget.LinearLayout

import org.jetbrains.anko._LinearLayout
import org.jetbrains.anko.dip
import org.jetbrains.anko.matchParent

class CommonListHeaderLinearLayout(private val layout: _LinearLayout) :
	(LinearLayout.LayoutParams) -> Unit {
	override fun invoke(params: LinearLayout.LayoutParams) {
		params.width = matchParent
		params.height = layout.context.dip(40)
	}
}
