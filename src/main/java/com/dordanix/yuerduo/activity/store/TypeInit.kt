/*
 * Sets up the channel type row: it stores and styles the text view, then on click opens
 * ChannelTypeTreeActivity for a result with request code CHANNEL_TYPE.
 */
package com.dordanix.yuerduo.activity.store

import android.graphics.Color
import android.widget.TextView
import com.dordanix.yuerduo.widget.BillLine
import org.jetbrains.anko.hintTextColor
import org.jetbrains.anko.onClick
import org.jetbrains.anko.startActivityForResult
import org.jetbrains.anko.textColor

class TypeInit(private val parent: StoreViewLambda) : (TextView, BillLine)->Unit{
    override fun invoke(view: TextView, line: BillLine) {
        parent.ui.activity.tvType = view
        view.textColor = Color.parseColor("#333333")
        view.hintTextColor = Color.parseColor("#999999")
        line.titleView?.textColor = Color.parseColor("#333333")

        view.onClick {
            // typeSelectId falls back to an empty string when null, and style is passed as a
            // string.
            parent.ui.activity.startActivityForResult<ChannelTypeTreeActivity>(StoreAddInfoActivity.CHANNEL_TYPE,
                    "selectId" to (parent.ui.activity.typeSelectId ?: ""), "style" to parent.ui.activity.style.toString())
        }
    }
}
