package com.dordanix.yuerduo.extention.anko

import android.widget.TextView
import com.dordanix.yuerduo.widget.BillLineX

/**
 * Input default for BillLineX; accepts null, so dereference p2 only after checking.
 */
object BillInputAction: ((@ParameterName(name = "_this") TextView,BillLineX?) -> Unit) {
    override fun invoke(p1: TextView, p2: BillLineX?) {
        // Default initializer: leaves the view unchanged
    }
}
