/*
 * Singleton callback over a BillLineX whose empty body has no effect.
 */
package com.dordanix.yuerduo.extention.anko

import com.dordanix.yuerduo.widget.BillLineX

object BillLineXAction : (BillLineX) -> Unit {
    override fun invoke(line: BillLineX) {

    }
}
