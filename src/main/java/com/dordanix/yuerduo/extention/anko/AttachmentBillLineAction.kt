/*
 * Singleton no-op callback typed (AttachmentLayout, BillLine) -> Unit; passing it where such a
 * lambda is expected changes nothing.
 */
package com.dordanix.yuerduo.extention.anko

import com.dordanix.yuerduo.widget.BillLine
import com.dordanix.yuerduo.widget.attachment.AttachmentLayout

object AttachmentBillLineAction: ((@ParameterName(name = "_this")AttachmentLayout, BillLine) -> Unit) {
    override fun invoke(p1: AttachmentLayout, p2: BillLine) {
        // Default initializer: leaves the layout unchanged
    }
}
