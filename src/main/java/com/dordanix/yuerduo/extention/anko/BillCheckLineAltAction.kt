package com.dordanix.yuerduo.extention.anko

import com.dordanix.yuerduo.widget.BillLine

/**
 * Same shape as BillCheckLineAction but a distinct object, so each default can change separately.
 */
object BillCheckLineAltAction : ((@ParameterName(name = "_this") BillLine) -> Unit) {
    override fun invoke(p: BillLine) {
        // Default initializer: leaves the line unchanged
    }
}
