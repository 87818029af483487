/*
 * Gives a LinearLayout child weight 1, so it shares the leftover space with weighted siblings.
 */
package com.dordanix.yuerduo.activity.task

import android.widget.LinearLayout

object LinearWeight : (LinearLayout.LayoutParams) -> Unit {
    override fun invoke(receiver: LinearLayout.LayoutParams) {
        receiver.weight = 1f
    }
}
