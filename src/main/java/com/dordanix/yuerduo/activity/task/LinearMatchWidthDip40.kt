/*
 * A LayoutParams setup for LinearLayout children that fills the parent's width and fixes the
 * height at 40dp.
 */
package com.dordanix.yuerduo.activity.task

import android.widget.LinearLayout
import org.jetbrains.anko._LinearLayout
import org.jetbrains.anko.dip
import org.jetbrains.anko.matchParent

class LinearMatchWidthDip40(val layout: _LinearLayout) : (LinearLayout.LayoutParams) -> Unit {
    override fun invoke(receiver: LinearLayout.LayoutParams) {
        receiver.width = matchParent
        // dip() scales by the context's display density, so at density 2.0 this is 80 px.
        receiver.height = layout.context.dip(40)
    }
}
