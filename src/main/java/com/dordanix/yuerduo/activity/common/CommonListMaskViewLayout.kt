/*
 * Layout-params callback that makes a view fill its RelativeLayout parent in both height and
 * width.
 */
package com.dordanix.yuerduo.activity.common

import android.widget.RelativeLayout

import org.jetbrains.anko.matchParent

object CommonListMaskViewLayout : (RelativeLayout.LayoutParams) -> Unit {
	override fun invoke(params: RelativeLayout.LayoutParams) {
		params.height = matchParent
		params.width = matchParent
	}
}
