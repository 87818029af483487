/*
 * Forwards a click on any view, or a null view, to the stored TextView through performClick.
 */
package com.dordanix.yuerduo.activity.common

import android.view.View
import android.widget.TextView

class CommonListToggleButtonClickAlt(private val toggleButton: TextView) : (View?) -> Unit {
	override fun invoke(v: View?) {
		toggleButton.performClick()
	}
}
