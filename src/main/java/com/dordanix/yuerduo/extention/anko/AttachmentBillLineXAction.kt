/*
 * Singleton no-op callback typed (AttachmentLayout, BillLineX?) -> Unit; it ignores both
 * arguments, including a null BillLineX.
 */
package com.dordanix.yuerduo.extention.anko

import com.dordanix.yuerduo.widget.BillLineX
import com.dordanix.yuerduo.widget.attachment.AttachmentLayout

object AttachmentBillLineXAction: ((@ParameterName(name = "_this") AttachmentLayout, BillLineX?) -> Unit) {
    override fun invoke(p1: AttachmentLayout, p2: BillLineX?) {
        // Default initializer: leaves the layout unchanged
    }
}
