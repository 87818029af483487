package com.dordanix.yuerduo.activity.store

import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.Chronometer
import org.jetbrains.anko.toast

// The handlers of the store form's verify-code row (layout_verify_code_item).

/** 获取验证码: sends the code to a valid owner mobile. */
internal fun billVerifyCodeClick(ui: StoreAddInfoActivity.TestActivityUI): (View?) -> Unit = {
    val activity = ui.getActivity()
    val phone = activity.tvStoreOwnerPhone?.text.toString()
    when {
        activity.tvStoreOwnerPhone?.text.isNullOrBlank() -> activity.toast("请输入店主手机号码")
        !activity.isPhoneNum(phone, 0) -> activity.toast("手机号码不合法，请重新输入")
        else -> activity.getVerifyCode()
    }
}

/** A typed code is checked once it has its 5 digits; any change drops an earlier check. */
internal fun billVerifyCodeWatcher(ui: StoreAddInfoActivity.TestActivityUI): TextWatcher = object : TextWatcher {
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

    override fun afterTextChanged(s: Editable?) {
        val activity = ui.getActivity()
        activity.isVerifyCodeCorrect = false
        if (s?.length == 5) {
            if (activity.code.isEmpty()) activity.toast("请先获取验证码") else activity.checkCode()
        }
    }
}

/** Each second of the chronometer counts the resend wait down. */
internal fun billVerifyCodeTick(ui: StoreAddInfoActivity.TestActivityUI) = Chronometer.OnChronometerTickListener { ui.getActivity().countDownTime() }
