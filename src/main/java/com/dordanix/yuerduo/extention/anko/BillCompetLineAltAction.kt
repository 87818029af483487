package com.dordanix.yuerduo.extention.anko

import android.widget.LinearLayout

/**
 * Same no-op as BillCompetLineAction, kept as a separate object.
 */
object BillCompetLineAltAction: ((@ParameterName(name = "_this") LinearLayout) -> Unit) {
    override fun invoke(p: LinearLayout) {
        // Default initializer: leaves the layout unchanged
    }
}
