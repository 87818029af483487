/*
 * Wires the defect-category row: it stores its TextView as tvSort, sets text, hint and title
 * colours, and hands taps to the activity's selectType. Unlike the other rows, it keeps no
 * BillLine reference on the activity.
 */
package com.dordanix.yuerduo.activity.facility

import android.graphics.Color
import android.widget.TextView
import com.dordanix.yuerduo.widget.BillLine
import org.jetbrains.anko.hintTextColor
import org.jetbrains.anko.onClick
import org.jetbrains.anko.textColor

class TestActivityUISortInit(private val form: DefectFormScope) : (TextView, BillLine) -> Unit {
    override fun invoke(tv: TextView, line: BillLine) {
        form.ui.activity.tvSort = tv
        tv.textColor = Color.parseColor("#333333")
        tv.hintTextColor = Color.parseColor("#999999")
        line.titleView?.textColor = Color.parseColor("#333333")

        tv.onClick {
            form.ui.activity.selectType()
        }
    }

}
