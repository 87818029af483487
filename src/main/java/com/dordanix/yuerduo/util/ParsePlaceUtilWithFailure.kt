package com.dordanix.yuerduo.util

import android.content.Context
import com.amap.api.services.core.LatLonPoint
import com.amap.api.services.geocoder.GeocodeResult
import com.amap.api.services.geocoder.GeocodeSearch
import com.amap.api.services.geocoder.RegeocodeAddress
import com.amap.api.services.geocoder.RegeocodeQuery
import com.amap.api.services.geocoder.RegeocodeResult

// Reverse geocoding for background callers: the listener always gets AMap's result code (1000 =
// success, 1804/1806 = network trouble, ...) and decides itself; nothing is shown.
class ParsePlaceUtilWithFailure(private val context: Context) {
    interface OnParseLatLonListener {
        fun callback(address: RegeocodeAddress?, resultCode: Int)
    }

    fun getAddress(point: LatLonPoint, listener: OnParseLatLonListener) = GeocodeSearch(context).run {
        setOnGeocodeSearchListener(object : GeocodeSearch.OnGeocodeSearchListener {
            override fun onRegeocodeSearched(result: RegeocodeResult?, resultCode: Int) =
                listener.callback(result?.regeocodeAddress, resultCode)

            override fun onGeocodeSearched(result: GeocodeResult?, resultCode: Int) {}
        })
        getFromLocationAsyn(RegeocodeQuery(point, 200f, GeocodeSearch.AMAP))
    }
}
