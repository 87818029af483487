/*
 * Initializer for input lines using BillLineX; accepts a null BillLineX and changes nothing.
 */
package com.dordanix.yuerduo.extention.anko

import android.widget.TextView
import com.dordanix.yuerduo.widget.BillLineX

object InputBillLineXInit : (TextView, BillLineX?) -> Unit {
    override fun invoke(receiver: TextView, it: BillLineX?) {
    }
}
