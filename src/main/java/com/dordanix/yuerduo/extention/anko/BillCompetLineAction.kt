package com.dordanix.yuerduo.extention.anko

import android.widget.LinearLayout

/**
 * Receives the row itself; the empty body keeps whatever the caller configured.
 */
object BillCompetLineAction : ((@ParameterName(name = "_this") LinearLayout) -> Unit) {
    override fun invoke(p: LinearLayout) {
        // Default initializer: leaves the layout unchanged
    }
}
