/*
 * Sets up a DataTextView from a parameter map: it shows params["text"], opens the selection sheet
 * on click, and gets a shared select-line id.
 */
package com.dordanix.yuerduo.extention.anko

import com.dordanix.yuerduo.widget.BillLineX
import org.jetbrains.anko.onClick

class SelectDataInit(val params: HashMap<String, Any?>) : (DataTextView, BillLineX?) -> Unit {

    override fun invoke(receiver: DataTextView, it: BillLineX?) {
        receiver.text = getText(params, "text")
        receiver.onClick(SelectDataClickHandler(this, receiver))
        // Every line set up here and by SelectTextInit gets this same id.
        receiver.id = ID_BILL_LINE_SELECT
    }
}
