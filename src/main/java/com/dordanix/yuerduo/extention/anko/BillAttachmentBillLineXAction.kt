/*
 * Singleton callback typed (AttachmentLayout, BillLineX?) -> Unit; the empty body means a null or
 * non-null line is ignored alike.
 */
package com.dordanix.yuerduo.extention.anko

import com.dordanix.yuerduo.widget.BillLineX
import com.dordanix.yuerduo.widget.attachment.AttachmentLayout

object BillAttachmentBillLineXAction: ((@ParameterName(name = "_this") AttachmentLayout, BillLineX?) -> Unit) {
    override fun invoke(p1: AttachmentLayout, p2: BillLineX?) {
        // Default initializer: leaves the layout unchanged
    }
}
