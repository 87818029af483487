package com.dordanix.yuerduo.activity.facility

import android.graphics.Color
import android.widget.TextView

import com.dordanix.yuerduo.widget.BillLine

import org.jetbrains.anko.hintTextColor
import org.jetbrains.anko.textColor

// Styles a bill line's text view and remembers it as the last styled view in tvBak
object BillTitleStyler : (TextView, BillLine) -> Unit {

    override fun invoke(view: TextView, bean: BillLine) {
        // tvBak always ends up holding the most recently styled view; each call overwrites it.
        tvBak = view
        view.textColor = Color.parseColor("#333333")
        view.hintTextColor = Color.parseColor("#999999")
        // With no titleView, only the text view gets styled.
        bean.titleView?.textColor = Color.parseColor("#333333")
    }
}
