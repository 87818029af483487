/*
 * Sets weight 1 and full parent height on a LinearLayout child, leaving the width as the caller
 * set it.
 */
package com.dordanix.yuerduo.activity.task

import android.widget.LinearLayout
import org.jetbrains.anko.matchParent

object LinearWeightMatchHeight : (LinearLayout.LayoutParams) -> Unit {
    override fun invoke(receiver: LinearLayout.LayoutParams) {
        receiver.weight = 1f
        receiver.height = matchParent
    }
}
