package com.dordanix.yuerduo.util

import android.content.Context
import com.google.gson.Gson

/** Objects kept as JSON in SharedPreferences, each under its class name and a key. */
object PreferenceUtil {
    private val gson = Gson()

    private fun prefs(ctx: Context) = ctx.getSharedPreferences("preference", Context.MODE_PRIVATE)

    private fun name(cls: Class<*>, key: String?) = "${cls.name}:$key"

    /** Does nothing when obj is null. */
    fun save(ctx: Context, obj: Any?, key: String?) {
        if (obj == null) return
        prefs(ctx).edit().putString(name(obj.javaClass, key), gson.toJson(obj)).apply()
    }

    fun <T> find(ctx: Context, key: String?, cls: Class<T>): T? =
        prefs(ctx).getString(name(cls, key), null)?.let { gson.fromJson(it, cls) }

    fun delete(ctx: Context, key: String?, cls: Class<*>) {
        prefs(ctx).edit().remove(name(cls, key)).apply()
    }

    fun saveStringValue(ctx: Context, key: String, value: String?) {
        prefs(ctx).edit().putString(key, value).apply()
    }
}
