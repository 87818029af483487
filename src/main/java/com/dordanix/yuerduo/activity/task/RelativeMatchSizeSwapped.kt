/*
 * Fills the parent with a RelativeLayout child; the order of the two assignments has no effect on
 * the result.
 */
package com.dordanix.yuerduo.activity.task

import android.widget.RelativeLayout
import org.jetbrains.anko.matchParent

object RelativeMatchSizeSwapped : (RelativeLayout.LayoutParams) -> Unit {
    override fun invoke(receiver: RelativeLayout.LayoutParams) {
        receiver.height = matchParent
        receiver.width = matchParent
    }
}
