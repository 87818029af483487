/*
 * Sets up the contacts-phone field of the store form and validates it when it loses focus. invoke
 * stores the field on the activity as tvContactsPhone, styles it, and limits it to 11 numeric
 * characters. It then attaches the focus listener, which reads the field back through that stored
 * reference.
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

internal class ContactsPhoneLambda(private val createViewLambda: CreateViewLambda) : (TextView, BillLine) -> Unit {
    override fun invoke(tv: TextView, line: BillLine) {
        createViewLambda.testActivityUI.activity.tvContactsPhone = tv
        tv.textColor = Color.parseColor("#333333")
        tv.hintTextColor = Color.parseColor("#999999")
        line.titleView?.textColor = Color.parseColor("#333333")
        //设置手机可输入样式
        tv.inputType = InputType.TYPE_CLASS_NUMBER
        //设置手机输入最大长度 11
        tv.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(11))
        tv.onFocusChangeListener = ContactsPhoneFocusListener(this)
    }

    internal class ContactsPhoneFocusListener(private val contactsPhoneLambda: ContactsPhoneLambda) : View.OnFocusChangeListener {
        override fun onFocusChange(view: View, hasFocus: Boolean) {
            if (!hasFocus) {
                // The check runs only on focus loss and only for non-blank text, so leaving the
                // field empty or all spaces shows no toast. isPhoneNum gets 0 here, the same
                // argument the owner-phone field passes.
                if ((contactsPhoneLambda.createViewLambda.testActivityUI.activity.tvContactsPhone?.text != null)
                        && !(contactsPhoneLambda.createViewLambda.testActivityUI.activity.tvContactsPhone?.text.isNullOrBlank())) {
                    if (!contactsPhoneLambda.createViewLambda.testActivityUI.activity.isPhoneNum(contactsPhoneLambda.createViewLambda.testActivityUI.activity.tvContactsPhone?.text.toString(), 0)) {
                        contactsPhoneLambda.createViewLambda.ankoContext.ctx.toast("手机号码不合法，请重新输入")
                    }
                }
            }
        }
    }
}
