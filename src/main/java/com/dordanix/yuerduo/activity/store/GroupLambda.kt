/*
 * Wires the group field of the store form to a picker. invoke stores the field on the activity as
 * tvGroup and styles it. It then makes a click open ChannelGroupTreeActivity for a result.
 */
package com.dordanix.yuerduo.activity.store

import android.graphics.Color
import android.view.View
import android.widget.TextView
import com.dordanix.yuerduo.widget.BillLine
import org.jetbrains.anko.hintTextColor
import org.jetbrains.anko.onClick
import org.jetbrains.anko.startActivityForResult
import org.jetbrains.anko.textColor

internal class GroupLambda(private val createViewLambda: CreateViewLambda) : (TextView, BillLine) -> Unit {
    override fun invoke(tv: TextView, line: BillLine) {
        createViewLambda.testActivityUI.activity.tvGroup = tv
        tv.textColor = Color.parseColor("#333333")
        tv.hintTextColor = Color.parseColor("#999999")
        line.titleView?.textColor = Color.parseColor("#333333")
        tv.onClick(GroupClickAction(this))
    }

    internal class GroupClickAction(private val groupLambda: GroupLambda) : (View?) -> Unit {
        override fun invoke(view: View?) {
            // Request code CHANNEL_GROUP separates this launch from the type picker, which uses
            // CHANNEL_TYPE. selectId falls back to an empty string when nothing is selected yet,
            // and style is sent as its string form.
            groupLambda.createViewLambda.testActivityUI.activity.startActivityForResult<ChannelGroupTreeActivity>(StoreAddInfoActivity.CHANNEL_GROUP,
                    "selectId" to (groupLambda.createViewLambda.testActivityUI.activity.groupSelectId ?: ""),
                    "style" to groupLambda.createViewLambda.testActivityUI.activity.style.toString())
        }
    }
}
