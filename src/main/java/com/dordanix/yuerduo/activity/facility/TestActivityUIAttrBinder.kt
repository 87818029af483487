/*
 * Sets up one form row: stores the row's text view on the host activity as tvAttr, colors its
 * text, hint and the row title, then wires clicks to a property picker.
 */
package com.dordanix.yuerduo.activity.facility

import android.graphics.Color
import android.widget.TextView

import com.dordanix.yuerduo.widget.BillLine

import org.jetbrains.anko.hintTextColor
import org.jetbrains.anko.onClick
import org.jetbrains.anko.textColor

class TestActivityUIAttrBinder(val form: TestActivityUIFormBinder) : (TextView, BillLine) -> Unit {
    override fun invoke(p1: TextView, p2: BillLine) {
        form.ui.activity.tvAttr = p1
        p1.textColor = Color.parseColor("#333333")
        p1.hintTextColor = Color.parseColor("#999999")
        p2.titleView?.textColor = Color.parseColor("#333333")
        // Passing this binder lets the listener reach form.ui.activity when the click happens.
        p1.onClick(TestActivityUIAttrClickListener(this))
    }
}
