/*
 * Matches the child's height to its parent and, as a side effect, centres all content of the
 * captured RelativeLayout.
 */
package com.dordanix.yuerduo.activity.task

import android.view.Gravity
import android.widget.RelativeLayout
import org.jetbrains.anko._RelativeLayout
import org.jetbrains.anko.matchParent

class ToggleButtonGravity(private val layout: _RelativeLayout) : (RelativeLayout.LayoutParams) -> Unit {
    override fun invoke(receiver: RelativeLayout.LayoutParams) {
        // This changes the parent layout itself, not the params, and it runs on every invocation.
        layout.gravity = Gravity.CENTER
        receiver.height = matchParent
    }
}
