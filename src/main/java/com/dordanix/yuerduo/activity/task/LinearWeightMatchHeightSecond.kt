/*
 * Gives a LinearLayout child weight 1 and matches the parent's height; the width stays untouched.
 */
package com.dordanix.yuerduo.activity.task

import android.widget.LinearLayout
import org.jetbrains.anko.matchParent

object LinearWeightMatchHeightSecond : (LinearLayout.LayoutParams) -> Unit {
    override fun invoke(receiver: LinearLayout.LayoutParams) {
        receiver.weight = 1f
        receiver.height = matchParent
    }
}
