package com.dordanix.yuerduo.activity.img

import android.graphics.Bitmap
import android.support.annotation.DrawableRes
import com.nostra13.universalimageloader.core.DisplayImageOptions

// Universal-Image-Loader display options that show one drawable while loading, for an empty uri and on failure.
object ImgUtil {
    fun getOption(@DrawableRes id: Int): DisplayImageOptions = DisplayImageOptions.Builder()
        .showImageOnLoading(id)
        .showImageForEmptyUri(id)
        .showImageOnFail(id)
        .cacheInMemory(true)
        .cacheOnDisk(true)
        .considerExifParams(true)
        .bitmapConfig(Bitmap.Config.RGB_565)
        .build()
}
