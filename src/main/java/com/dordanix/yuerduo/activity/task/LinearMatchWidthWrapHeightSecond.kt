/*
 * Applies full parent width and content-sized height to a LinearLayout child; as an object, one
 * shared instance serves every call.
 */
package com.dordanix.yuerduo.activity.task

import android.widget.LinearLayout
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.wrapContent

object LinearMatchWidthWrapHeightSecond : (LinearLayout.LayoutParams) -> Unit {
    override fun invoke(receiver: LinearLayout.LayoutParams) {
        receiver.width = matchParent
        receiver.height = wrapContent
    }
}
