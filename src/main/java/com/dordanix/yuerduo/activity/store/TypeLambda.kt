/*
 * Wires the type field of the store form to a picker. invoke stores the field on the activity as
 * tvType and sets the colours of its value, hint and title. It then makes a click open
 * ChannelTypeTreeActivity for a result.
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

internal class TypeLambda(private val createViewLambda: CreateViewLambda) : (TextView, BillLine) -> Unit {
    override fun invoke(tv: TextView, line: BillLine) {
        createViewLambda.testActivityUI.activity.tvType = tv
        tv.textColor = Color.parseColor("#333333")
        tv.hintTextColor = Color.parseColor("#999999")
        line.titleView?.textColor = Color.parseColor("#333333")
        tv.onClick(TypeClickAction(this))
    }

    internal class TypeClickAction(private val typeLambda: TypeLambda) : (View?) -> Unit {
        override fun invoke(view: View?) {
            // CHANNEL_TYPE marks this request as the type pick. A null typeSelectId is sent as an
            // empty selectId, alongside style as a string.
            typeLambda.createViewLambda.testActivityUI.activity.startActivityForResult<ChannelTypeTreeActivity>(StoreAddInfoActivity.CHANNEL_TYPE,
                    "selectId" to (typeLambda.createViewLambda.testActivityUI.activity.typeSelectId ?: ""),
                    "style" to typeLambda.createViewLambda.testActivityUI.activity.style.toString()
            )
        }

    }
}
