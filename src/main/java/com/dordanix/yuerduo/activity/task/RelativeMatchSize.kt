/*
 * Sizes a RelativeLayout child to match its parent in width and height; the two assignments are
 * independent.
 */
package com.dordanix.yuerduo.activity.task

import android.widget.RelativeLayout
import org.jetbrains.anko.matchParent

object RelativeMatchSize : (RelativeLayout.LayoutParams) -> Unit {
    override fun invoke(receiver: RelativeLayout.LayoutParams) {
        receiver.width = matchParent
        receiver.height = matchParent
    }
}
