/*
 * Binds the map-location row of a form: it stores the TextView on the activity as tvMap, sets the
 * text, hint and title colors, and attaches a MapClick that points back to this binder.
 */
package com.dordanix.yuerduo.activity.facility

import android.graphics.Color
import android.widget.TextView
import com.dordanix.yuerduo.widget.BillLine
import org.jetbrains.anko.hintTextColor
import org.jetbrains.anko.onClick
import org.jetbrains.anko.textColor

class MapBinder(val owner: CreateViewScope) : Function2<TextView, BillLine, Unit> {
    val creator get() = owner

    override fun invoke(p1: TextView, p2: BillLine) {
        owner.owner.activity.tvMap = p1
        p1.textColor = Color.parseColor("#333333")
        p1.hintTextColor = Color.parseColor("#999999")
        p2.titleView?.textColor = Color.parseColor("#333333")
        // MapClick reaches the activity through this binder's owner chain.
        p1.onClick(MapClick(this))
    }
}
