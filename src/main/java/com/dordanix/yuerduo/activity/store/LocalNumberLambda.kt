/*
 * Sets up the landline field of the store form and validates it when it loses focus. invoke stores
 * the field on the activity as tvLocalNumber, styles it, and restricts its keys and length. It
 * then attaches the listener, which reads the field back through that stored reference.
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

internal class LocalNumberLambda(private val createViewLambda: CreateViewLambda) : (TextView, BillLine) -> Unit {
    override fun invoke(tv: TextView, line: BillLine) {
        createViewLambda.testActivityUI.activity.tvLocalNumber = tv
        tv.textColor = Color.parseColor("#333333")
        tv.hintTextColor = Color.parseColor("#999999")
        line.titleView?.textColor = Color.parseColor("#333333")
        //设置固定电话输入样式
        val digits = "0123456789-"
        // Only digits and the hyphen are accepted, so a value such as 010-12345678 (12 characters)
        // can be typed within the 18-character limit.
        tv.keyListener = DigitsKeyListener.getInstance(digits)
        //设置固定电话最大长度18
        tv.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(18))
        tv.onFocusChangeListener = LocalNumberFocusListener(this)
    }

    internal class LocalNumberFocusListener(private val localNumberLambda: LocalNumberLambda) : View.OnFocusChangeListener {
        override fun onFocusChange(view: View, hasFocus: Boolean) {

            if (!hasFocus) {
                if ((localNumberLambda.createViewLambda.testActivityUI.activity.tvLocalNumber?.text != null)
                        && !(localNumberLambda.createViewLambda.testActivityUI.activity.tvLocalNumber?.text.isNullOrBlank())) {
                    // This runs only for non-blank text after focus is lost. Unlike the two
                    // mobile-phone fields, isPhoneNum gets 1 here.
                    if (!localNumberLambda.createViewLambda.testActivityUI.activity.isPhoneNum(localNumberLambda.createViewLambda.testActivityUI.activity.tvLocalNumber?.text.toString(), 1)) {
                        localNumberLambda.createViewLambda.ankoContext.ctx.toast("固定电话不合法，请重新输入")
                    }
                }
            }
        }
    }
}
