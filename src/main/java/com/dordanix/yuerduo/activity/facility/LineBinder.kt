/*
 * Styles the line field's TextView and its title with fixed colours, stores the view on the
 * activity as tvLine, and attaches a LineSelectClick that opens the line picker.
 */
package com.dordanix.yuerduo.activity.facility

import android.graphics.Color
import android.widget.TextView

import com.dordanix.yuerduo.widget.BillLine

import org.jetbrains.anko.onClick
import org.jetbrains.anko.hintTextColor
import org.jetbrains.anko.textColor

class LineBinder(val creator: ViewCreator) : (TextView, BillLine) -> Unit {

    override fun invoke(it: TextView, binder: BillLine) {
        // Each invoke replaces the activity's tvLine reference with this view.
        creator.testUi.activity.tvLine = it
        it.textColor = Color.parseColor("#333333")
        it.hintTextColor = Color.parseColor("#999999")
        val titleView = binder.titleView
        // If titleView is null, the safe call skips the title colour.
        titleView?.textColor = Color.parseColor("#333333")

        // The handler reaches the activity through this binder's creator.
        it.onClick(LineSelectClick(this))

    }
}
