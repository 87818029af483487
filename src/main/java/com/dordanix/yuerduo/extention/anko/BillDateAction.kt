package com.dordanix.yuerduo.extention.anko

import android.widget.TextView
import com.dordanix.yuerduo.widget.BillLineX

/**
 * Date text view default; the line may be null, so check before use.
 */
object BillDateAction: ((@ParameterName(name = "_this") TextView, BillLineX?) -> Unit) {
    override fun invoke(p1: TextView, p2: BillLineX?) {
        // Default initializer: leaves the view unchanged
    }
}
