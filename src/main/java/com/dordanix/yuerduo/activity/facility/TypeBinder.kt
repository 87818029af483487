/*
 * Binds the base-station type row of a form: it stores the TextView as tvType, sets the text, hint
 * and title colors, and chooses the click handler by the activity's type.
 */
package com.dordanix.yuerduo.activity.facility

import android.graphics.Color
import android.widget.TextView
import com.dordanix.yuerduo.widget.BillLine
import org.jetbrains.anko.hintTextColor
import org.jetbrains.anko.onClick
import org.jetbrains.anko.textColor

class TypeBinder(val owner: CreateViewScope) : Function2<TextView, BillLine, Unit> {
    val creator get() = owner

    override fun invoke(p1: TextView, p2: BillLine) {
        owner.owner.activity.tvType = p1
        p1.textColor = Color.parseColor("#333333")
        p1.hintTextColor = Color.parseColor("#999999")
        p2.titleView?.textColor = Color.parseColor("#333333")
        // A TowerAddActivity gets TypeSelectClick; any other activity gets TypeClick, which opens
        // the type list.
        p1.onClick(if (owner.owner.activity is TowerAddActivity) TypeSelectClick(this) else TypeClick(this))
    }
}
