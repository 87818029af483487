package com.dordanix.yuerduo.extention.anko

import android.widget.TextView
import com.dordanix.yuerduo.widget.BillLine

/**
 * Counterpart of BillInputAction that takes a non-null BillLine.
 */
object BillInputLineAction: ((@ParameterName(name = "_this") TextView,BillLine) -> Unit) {
    override fun invoke(p1: TextView, p2: BillLine) {
        // Default initializer: leaves the view unchanged
    }
}
