/*
 * Layout-params callback that gives a child a 30dp margin on all four sides, turned into pixels
 * with the layout context's density.
 */
package com.dordanix.yuerduo.activity.task

import android.widget.LinearLayout
import org.jetbrains.anko._LinearLayout
import org.jetbrains.anko.dip
import org.jetbrains.anko.setMargin

internal class TaskCommonListMargin(private val layout: _LinearLayout) : (LinearLayout.LayoutParams) -> Unit {
    override fun invoke(params: LinearLayout.LayoutParams) {
        params.setMargin(layout.context.dip(30))
    }
}
