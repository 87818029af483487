/*
 * Singleton callback over a BillLine; its empty body does nothing when invoked.
 */
package com.dordanix.yuerduo.extention.anko

import com.dordanix.yuerduo.widget.BillLine

object BillLineAction : (BillLine) -> Unit {
    override fun invoke(line: BillLine) {

    }
}
