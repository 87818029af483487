package com.dordanix.yuerduo.extention.anko

import org.jetbrains.anko._LinearLayout

/**
 * Internal, so usable as a default only within this module.
 */
internal object BillLinearLayoutAction : ((@ParameterName(name = "_this") _LinearLayout) -> Unit) {
    override fun invoke(p: _LinearLayout) {
        // Default initializer: leaves the layout unchanged
    }
}
