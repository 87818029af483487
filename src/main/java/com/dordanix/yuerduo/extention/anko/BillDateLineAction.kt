package com.dordanix.yuerduo.extention.anko

import android.widget.TextView
import com.dordanix.yuerduo.widget.BillLine

/**
 * Date text view default taking a non-null BillLine.
 */
object BillDateLineAction: ((@ParameterName(name = "_this") TextView, BillLine) -> Unit) {
    override fun invoke(p1: TextView, p2: BillLine) {
        // Default initializer: leaves the view unchanged
    }
}
