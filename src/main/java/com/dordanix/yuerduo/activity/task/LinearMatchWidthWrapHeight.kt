/*
 * A stateless LayoutParams block for LinearLayout children that takes the full parent width and
 * sizes the height to the content.
 */
package com.dordanix.yuerduo.activity.task

import android.widget.LinearLayout
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.wrapContent

object LinearMatchWidthWrapHeight : (LinearLayout.LayoutParams) -> Unit {
    override fun invoke(receiver: LinearLayout.LayoutParams) {
        receiver.width = matchParent
        receiver.height = wrapContent
    }
}
