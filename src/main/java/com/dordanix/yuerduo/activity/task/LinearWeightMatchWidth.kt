/*
 * Sets weight 1 and full parent width on a LinearLayout child, leaving the height as the caller
 * set it.
 */
package com.dordanix.yuerduo.activity.task

import android.widget.LinearLayout
import org.jetbrains.anko.matchParent

object LinearWeightMatchWidth : (LinearLayout.LayoutParams) -> Unit {
    override fun invoke(receiver: LinearLayout.LayoutParams) {
        receiver.weight = 1f
        receiver.width = matchParent
    }
}
