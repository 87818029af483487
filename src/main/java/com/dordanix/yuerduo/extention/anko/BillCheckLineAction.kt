package com.dordanix.yuerduo.extention.anko

import com.dordanix.yuerduo.widget.BillLine

/**
 * Single-argument no-op; the BillLine receiver is never null.
 */
object BillCheckLineAction : ((@ParameterName(name = "_this") BillLine) -> Unit) {
    override fun invoke(p: BillLine) {
        // Default initializer: leaves the line unchanged
    }
}
