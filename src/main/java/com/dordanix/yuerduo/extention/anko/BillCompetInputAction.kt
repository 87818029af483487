/*
 * Singleton no-op callback typed (TextView, BillLineX?) -> Unit; a null BillLineX is accepted and
 * ignored.
 */
package com.dordanix.yuerduo.extention.anko

import android.widget.TextView
import com.dordanix.yuerduo.widget.BillLineX

object BillCompetInputAction : ((@ParameterName(name = "_this") TextView, BillLineX?) -> Unit) {
    override fun invoke(p1: TextView, p2: BillLineX?) {
        // Default initializer: leaves the view unchanged
    }
}
