/*
 * Gives a LinearLayout child width 0 and weight 1, so it splits a horizontal row's spare width by
 * weight, and aligns it to the top.
 */
package com.dordanix.yuerduo.extention.anko

import android.view.Gravity
import android.widget.LinearLayout

object BillCompetLineParamsAltAction : ((@ParameterName(name = "_this") LinearLayout.LayoutParams) -> Unit) {
    override fun invoke(p: LinearLayout.LayoutParams) {
        with(p) {
            weight = 1f
            width = 0
            // This is the child's layout gravity within the row, not the gravity of its own
            // content.
            gravity = Gravity.TOP
        }
    }
}
