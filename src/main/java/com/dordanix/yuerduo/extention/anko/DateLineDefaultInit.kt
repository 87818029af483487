/*
 * Singleton default initializer for a TextView and a BillLine; its empty body changes nothing.
 */
package com.dordanix.yuerduo.extention.anko

import android.widget.TextView

import com.dordanix.yuerduo.widget.BillLine

object DateLineDefaultInit : (TextView, BillLine) -> Unit {
    override fun invoke(view: TextView, line: BillLine) {

    }
}
