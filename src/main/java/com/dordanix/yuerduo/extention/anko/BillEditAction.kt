package com.dordanix.yuerduo.extention.anko

import android.widget.TextView
import com.dordanix.yuerduo.widget.BillLine

/**
 * Edit text view default with a non-null BillLine; shared singleton, so it stays stateless.
 */
object BillEditAction: ((@ParameterName(name = "_this") TextView,BillLine) -> Unit) {
    override fun invoke(p1: TextView, p2: BillLine) {
        // Default initializer: leaves the view unchanged
    }
}
