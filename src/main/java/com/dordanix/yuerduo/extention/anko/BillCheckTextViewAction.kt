/*
 * Singleton no-op callback typed (TextView, BillLine) -> Unit; calling it leaves both arguments
 * untouched.
 */
package com.dordanix.yuerduo.extention.anko

import android.widget.TextView
import com.dordanix.yuerduo.widget.BillLine

object BillCheckTextViewAction : ((@ParameterName(name = "_this") TextView, BillLine) -> Unit) {
    override fun invoke(p1: TextView, p2: BillLine) {
        // Default initializer: leaves the view unchanged
    }
}
