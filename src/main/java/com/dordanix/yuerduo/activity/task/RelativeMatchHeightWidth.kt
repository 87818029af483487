/*
 * Makes a RelativeLayout child fill its parent in both dimensions, setting height first and then
 * width.
 */
package com.dordanix.yuerduo.activity.task

import android.widget.RelativeLayout
import org.jetbrains.anko.matchParent

object RelativeMatchHeightWidth : (RelativeLayout.LayoutParams) -> Unit {
    override fun invoke(receiver: RelativeLayout.LayoutParams) {
        receiver.height = matchParent
        receiver.width = matchParent
    }
}
