/*
 * Singleton callback typed (AttachmentLayout, BillLine) -> Unit whose empty body makes invoking it
 * a no-op on both arguments.
 */
package com.dordanix.yuerduo.extention.anko

import com.dordanix.yuerduo.widget.BillLine
import com.dordanix.yuerduo.widget.attachment.AttachmentLayout

object BillAttachmentBillLineAction: ((@ParameterName(name = "_this")AttachmentLayout, BillLine) -> Unit) {
    override fun invoke(p1: AttachmentLayout, p2: BillLine) {
        // Default initializer: leaves the layout unchanged
    }
}
