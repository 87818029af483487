/*
 * Click callback that ignores its view argument and simulates a click on the captured TextView.
 */
package com.dordanix.yuerduo.activity.common

import android.view.View
import android.widget.TextView

class CommonListToggleButtonClick(private val toggleButton: TextView) : (View?) -> Unit {
	override fun invoke(v: View?) {
		toggleButton.performClick()
	}
}
