/*
 * A click listener that ignores the clicked view and forwards the click to the given TextView.
 */
package com.dordanix.yuerduo.activity.task

import android.view.View
import android.widget.TextView

/**
 * The View argument may be null and is never read.
 */
class ToggleClick(private val toggleButton: TextView) : (View?) -> Unit {
    override fun invoke(it: View?) {
        toggleButton.performClick()
    }
}
