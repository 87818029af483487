/*
 * A stateless block that stretches a RelativeLayout child to the parent's full width and height.
 */
package com.dordanix.yuerduo.activity.task

import android.widget.RelativeLayout
import org.jetbrains.anko.matchParent

object RelativeMatchSizeOther : (RelativeLayout.LayoutParams) -> Unit {
    override fun invoke(receiver: RelativeLayout.LayoutParams) {
        receiver.width = matchParent
        receiver.height = matchParent
    }
}
