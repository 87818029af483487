package com.dordanix.yuerduo.util

import android.content.Context
import java.util.UUID

// The id this install reports as deviceId: a random UUID made once and kept in the app's preferences.
object DevicesUtil {
    fun getUUID(ctx: Context): String {
        val prefs = ctx.getSharedPreferences("device", Context.MODE_PRIVATE)
        return prefs.getString("uuid", null) ?: UUID.randomUUID().toString().also {
            prefs.edit().putString("uuid", it).apply()
        }
    }
}
