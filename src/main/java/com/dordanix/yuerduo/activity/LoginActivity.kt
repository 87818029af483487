package com.dordanix.yuerduo.activity

import android.os.Bundle
import com.dordanix.yuerduo.R
import com.dordanix.yuerduo.activity.main.MainActivity
import com.dordanix.yuerduo.bean.UserBean
import com.dordanix.yuerduo.constant.URLConstant
import com.dordanix.yuerduo.net.GsonDialogHttpCallback
import com.dordanix.yuerduo.net.HttpCall
import com.dordanix.yuerduo.net.ResultHolder
import com.dordanix.yuerduo.util.SystemEnv
import com.dordanix.yuerduo.util.UnCheckLogin
import kotlinx.android.synthetic.main.activity_login.*
import org.jetbrains.anko.onClick
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.toast

/**
 * The app's start: signs in with login name and password, stores the user through SystemEnv and
 * opens the home screen.
 */
@UnCheckLogin
class LoginActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (SystemEnv.getLogin(this) != null) {
            startActivity<MainActivity>()
            finish()
            return
        }
        setContentView(R.layout.activity_login)
        btn_login.onClick { signIn() }
    }

    private fun signIn() {
        val loginName = et_login_name.text.toString().trim()
        val password = et_password.text.toString()
        if (loginName.isEmpty()) {
            toast("请输入用户名")
            return
        }
        if (password.isEmpty()) {
            toast("请输入密码")
            return
        }
        HttpCall.request(this, URLConstant.LOGIN, hashMapOf("loginName" to loginName, "password" to password),
                object : GsonDialogHttpCallback<UserBean>(this, "正在登录") {
                    override fun onSuccess(result: ResultHolder<UserBean>) {
                        SystemEnv.saveLogin(this@LoginActivity, result.data)
                        startActivity<MainActivity>()
                        finish()
                    }

                    override fun onFailure(msg: String, errorCode: Int) {
                        toast(msg)
                    }
                })
    }
}
