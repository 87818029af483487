/*
 * Sets up the store owner's phone row the same way as the contacts phone row. The view is kept as
 * tvStoreOwnerPhone, styled, limited to 11 numeric characters, and checked with isPhoneNum in mode
 * 0 when it loses focus.
 */
package com.dordanix.yuerduo.activity.store

import android.graphics.Color
import android.text.InputFilter
import android.text.InputType
import android.view.View
import android.widget.TextView
import com.dordanix.yuerduo.widget.BillLine
import org.jetbrains.anko.hintTextColor
import org.jetbrains.anko.textColor
import org.jetbrains.anko.toast

class OwnerPhoneInit(private val parent: StoreViewLambda) : (TextView, BillLine)->Unit{
    override fun invoke(view: TextView, line: BillLine) {
        parent.ui.activity.tvStoreOwnerPhone = view
        view.textColor = Color.parseColor("#333333")
        view.hintTextColor = Color.parseColor("#999999")
        line.titleView?.textColor = Color.parseColor("#333333")

        view.inputType = InputType.TYPE_CLASS_NUMBER
        view.filters = arrayOf(InputFilter.LengthFilter(11))
        view.onFocusChangeListener = object : View.OnFocusChangeListener{
            override fun onFocusChange(v: View?, hasFocus: Boolean) {
                if (!hasFocus){
                    // The check reads the view back through the activity field, and blank text is
                    // skipped, so an empty field raises no toast. A failing number stays in the
                    // field; only the message appears.
                    if (!parent.ui.activity.tvStoreOwnerPhone?.text.isNullOrBlank()){
                        if (!parent.ui.activity.isPhoneNum(parent.ui.activity.tvStoreOwnerPhone?.text.toString(), 0)) {
                            parent.context.ctx.toast("手机号码不合法，请重新输入")
                        }
                    }
                }
            }
        }
    }

}
