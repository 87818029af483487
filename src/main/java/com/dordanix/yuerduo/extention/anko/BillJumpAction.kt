package com.dordanix.yuerduo.extention.anko

import android.widget.TextView
import com.dordanix.yuerduo.widget.BillLine

/**
 * Jump text view default; shared object, so invoke keeps no state.
 */
object BillJumpAction: ((@ParameterName(name = "_this") TextView, BillLine) -> Unit){
    override fun invoke(p1: TextView, p2: BillLine) {
        // Default initializer: leaves the view unchanged
    }
}
