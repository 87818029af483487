/*
 * Sets up the landline row. It stores the text view on the activity as tvLocalNumber and styles
 * it. Input is limited to digits and hyphens, up to 18 characters. On losing focus, any non-blank
 * value is checked with isPhoneNum in mode 1, and a toast appears when the check fails.
 */
package com.dordanix.yuerduo.activity.store

import android.graphics.Color
import android.text.InputFilter
import android.text.method.DigitsKeyListener
import android.view.View
import android.widget.TextView
import com.dordanix.yuerduo.widget.BillLine
import org.jetbrains.anko.hintTextColor
import org.jetbrains.anko.textColor
import org.jetbrains.anko.toast

class LocalNumberInit(private val parent: StoreViewLambda) : (TextView, BillLine)->Unit{
    override fun invoke(view: TextView, line: BillLine) {
        parent.ui.activity.tvLocalNumber = view
        view.textColor = Color.parseColor("#333333")
        view.hintTextColor = Color.parseColor("#999999")
        line.titleView?.textColor = Color.parseColor("#333333")

        val digists = "0123456789-"
        // The key listener accepts only the characters in digists, so a number like 010-12345678
        // can be typed but letters and spaces are refused.
        view.keyListener = DigitsKeyListener.getInstance(digists)
        view.filters = arrayOf(InputFilter.LengthFilter(18))
        view.onFocusChangeListener = object : View.OnFocusChangeListener{
            override fun onFocusChange(v: View?, hasFocus: Boolean) {
                if (!hasFocus){
                    if (!parent.ui.activity.tvLocalNumber?.text.isNullOrBlank()){
                        if (!parent.ui.activity.isPhoneNum(parent.ui.activity.tvLocalNumber?.text.toString(), 1)) {
                            parent.context.ctx.toast("固定电话不合法，请重新输入")
                        }
                    }
                }
            }
        }
    }
}
