/*
 * Forwards any click, whatever view or null is passed, to the wrapped TextView through
 * performClick.
 */
package com.dordanix.yuerduo.activity.task

import android.view.View
import android.widget.TextView

class ToggleClickSecond(private val toggleButton: TextView) : (View?) -> Unit {
    override fun invoke(it: View?) {
        toggleButton.performClick()
    }
}
