package com.dordanix.yuerduo.util

import android.content.Context

// Screen size and dp conversion.
object UIUtils {
    fun getWidth(ctx: Context): Int = ctx.resources.displayMetrics.widthPixels

    fun getHeight(ctx: Context): Int = ctx.resources.displayMetrics.heightPixels

    fun dip2px(ctx: Context, dp: Float): Int = (dp * ctx.resources.displayMetrics.density + 0.5f).toInt()
}
