/*
 * Sets up the store owner's phone field and validates it when it loses focus, in the same way as
 * the contacts-phone field. invoke stores the field on the activity as tvStoreOwnerPhone, styles
 * it, and limits it to 11 numeric characters. It then attaches PhoneFocusListener, which reads
 * that stored field back.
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

internal class OwnerPhoneLambda(private val createViewLambda: CreateViewLambda) : (TextView, BillLine) -> Unit {
    override fun invoke(tv: TextView, line: BillLine) {
        createViewLambda.testActivityUI.activity.tvStoreOwnerPhone = tv
        tv.textColor = Color.parseColor("#333333")
        tv.hintTextColor = Color.parseColor("#999999")
        line.titleView?.textColor = Color.parseColor("#333333")
        //设置手机可输入样式
        tv.inputType = InputType.TYPE_CLASS_NUMBER
        //设置手机输入最大长度 11
        tv.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(11))
        tv.onFocusChangeListener = PhoneFocusListener(this)

    }

    internal class PhoneFocusListener(private val phoneLambda: OwnerPhoneLambda) : View.OnFocusChangeListener {
        override fun onFocusChange(view: View, hasFocus: Boolean) {
            if (!hasFocus) {
                // A blank field skips the check and shows no toast. isPhoneNum gets 0 here.
                if ((phoneLambda.createViewLambda.testActivityUI.activity.tvStoreOwnerPhone?.text != null)
                        && !(phoneLambda.createViewLambda.testActivityUI.activity.tvStoreOwnerPhone?.text.isNullOrBlank())) {
                    if (!phoneLambda.createViewLambda.testActivityUI.activity.isPhoneNum(phoneLambda.createViewLambda.testActivityUI.activity.tvStoreOwnerPhone?.text.toString(), 0)) {
                        phoneLambda.createViewLambda.ankoContext.ctx.toast("手机号码不合法，请重新输入")
                    }
                }
            }
        }

    }
}
