/*
 * Sets a LinearLayout child's params to width 0 and weight 1, so its width comes only from its
 * share of the row's spare space.
 */
package com.dordanix.yuerduo.extention.anko

import android.widget.LinearLayout

object BillCompetLineParamsAction : ((@ParameterName(name = "_this") LinearLayout.LayoutParams) -> Unit) {
    override fun invoke(p: LinearLayout.LayoutParams) {
        with(p) {
            weight = 1f
            // With zero base width, two such siblings in a 300px horizontal row get 150px each.
            width = 0
        }
    }
}
