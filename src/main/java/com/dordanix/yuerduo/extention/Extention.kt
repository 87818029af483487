@file:JvmName("Extention")

package com.dordanix.yuerduo.extention

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.support.annotation.ColorRes
import android.support.v4.content.ContextCompat
import android.view.View
import android.widget.TextView
import com.dordanix.yuerduo.MyApplication
import com.dordanix.yuerduo.bean.UserBean
import com.dordanix.yuerduo.util.DevicesUtil
import com.dordanix.yuerduo.util.SystemEnv

/** The signed-in user, or null. */
fun Context.getLogin(): UserBean? = SystemEnv.getLogin(this)

@JvmName("getLoginOf")
fun getLogin(ctx: Context): UserBean? = ctx.getLogin()

fun Context.getMyApp(): MyApplication = applicationContext as MyApplication

fun Context.getDevicesID(): String = DevicesUtil.getUUID(this)

@JvmName("getDevicesIDOf")
fun getDevicesID(ctx: Context): String = ctx.getDevicesID()

val Context.devicesID: String
    @JvmName("devicesID") get() = getDevicesID()

fun Context.getResColor(@ColorRes id: Int): Int = ContextCompat.getColor(this, id)

@JvmName("getResColorOf")
fun getResColor(ctx: Context, @ColorRes id: Int): Int = ctx.getResColor(id)

fun View.find(id: Int): View = findViewById(id)

@JvmName("findTyped")
inline fun <reified T : View> View.find(id: Int): T = findViewById<View>(id) as T

fun <T> Iterable<T>.toArrayList(): ArrayList<T> = toCollection(ArrayList())

fun Boolean?.orFalse(): Boolean = this ?: false

@JvmName("orFalseOf")
fun orFalse(b: Boolean?): Boolean = b.orFalse()

/** A tap opens the dialer with the number shown in the text. */
fun TextView.bindPhoneCall() {
    setOnClickListener {
        val phone = text?.toString()?.trim()
        if (!phone.isNullOrEmpty()) context.startActivity(Intent(Intent.ACTION_DIAL, Uri.parse("tel:$phone")))
    }
}

@JvmName("bindPhoneCallOf")
fun bindPhoneCall(tv: TextView) = tv.bindPhoneCall()
