/*
 * Styles a map row's text and title, and makes tapping the text open the map screen through
 * MapClickAction.
 */
package com.dordanix.yuerduo.activity.facility

import android.graphics.Color
import android.widget.TextView
import com.dordanix.yuerduo.widget.BillLine
import org.jetbrains.anko.hintTextColor
import org.jetbrains.anko.onClick
import org.jetbrains.anko.textColor

class MapFieldBinder(val activity: BollardAddActivity) : (TextView, BillLine) -> Unit {
    override fun invoke(tv: TextView, item: BillLine) {
        // Hands the view to the activity's tvMap field.
        activity.tvMap = tv
        tv.textColor = Color.parseColor("#333333")
        tv.hintTextColor = Color.parseColor("#999999")
        // Skipped when titleView is null.
        item.titleView?.textColor = Color.parseColor("#333333")
        tv.onClick(MapClickAction(this))
    }
}
