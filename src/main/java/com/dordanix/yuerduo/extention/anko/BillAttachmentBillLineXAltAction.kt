/*
 * Module-internal singleton callback typed (AttachmentLayout, BillLineX?) -> Unit; invoking it
 * does nothing, whether the line is null or not.
 */
package com.dordanix.yuerduo.extention.anko

import com.dordanix.yuerduo.widget.BillLineX
import com.dordanix.yuerduo.widget.attachment.AttachmentLayout

internal object BillAttachmentBillLineXAltAction: ((@ParameterName(name = "_this") AttachmentLayout, BillLineX?) -> Unit) {
    override fun invoke(p1: AttachmentLayout, p2: BillLineX?) {
        // Default initializer: leaves the layout unchanged
    }
}
