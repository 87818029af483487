package com.dordanix.yuerduo

import android.app.Application
import android.graphics.Typeface
import com.dordanix.amap.LocationService
import com.dordanix.yuerduo.bean.TrackBean
import com.nostra13.universalimageloader.core.ImageLoader
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration
import com.norbsoft.typefacehelper.TypefaceHelper

class MyApplication : Application() {
    /** The track the track screens hand to the map screen. */
    var trackBeanList = ArrayList<TrackBean>()

    /** The location service shared by the background location reports. */
    lateinit var locationService: LocationService

    override fun onCreate() {
        super.onCreate()
        instance = this
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this))
        TypefaceHelper.init(Typeface.DEFAULT)
        locationService = LocationService(applicationContext)
    }

    companion object {
        @JvmStatic
        lateinit var instance: MyApplication
            private set
    }
}
