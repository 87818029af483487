/*
 * Initializer for select lines using a non-null BillLineX; invoke changes nothing.
 */
package com.dordanix.yuerduo.extention.anko

import android.widget.TextView
import com.dordanix.yuerduo.widget.BillLineX

object SelectBillLineXInit : (TextView, BillLineX) -> Unit {
    override fun invoke(receiver: TextView, it: BillLineX) {

    }
}
