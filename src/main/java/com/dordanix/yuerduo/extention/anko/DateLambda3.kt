package com.dordanix.yuerduo.extention.anko

import android.widget.TextView

import com.dordanix.yuerduo.widget.BillLine

object DateLambda3 : (TextView, BillLine) -> Unit {
    override fun invoke(view: TextView, line: BillLine) {

    }
}
