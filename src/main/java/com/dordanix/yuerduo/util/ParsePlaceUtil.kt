package com.dordanix.yuerduo.util

import android.content.Context
import android.widget.Toast
import com.amap.api.services.core.LatLonPoint
import com.amap.api.services.geocoder.GeocodeAddress
import com.amap.api.services.geocoder.GeocodeQuery
import com.amap.api.services.geocoder.GeocodeResult
import com.amap.api.services.geocoder.GeocodeSearch
import com.amap.api.services.geocoder.RegeocodeAddress
import com.amap.api.services.geocoder.RegeocodeQuery
import com.amap.api.services.geocoder.RegeocodeResult

// AMap geocoding for screens: GCJ-02 point to address and address to point. The listener gets the
// result, or null (after a toast) when the search failed or found nothing, with AMap's result code.
class ParsePlaceUtil(private val context: Context) {
    interface OnParseLatLonListener {
        fun callback(result: RegeocodeAddress?, code: Int)
    }

    interface OnParseAddressListener {
        fun callback(result: GeocodeAddress?, code: Int)
    }

    private fun search(onRegeocode: (RegeocodeResult?, Int) -> Unit = { _, _ -> },
                       onGeocode: (GeocodeResult?, Int) -> Unit = { _, _ -> }) = GeocodeSearch(context).apply {
        setOnGeocodeSearchListener(object : GeocodeSearch.OnGeocodeSearchListener {
            override fun onRegeocodeSearched(result: RegeocodeResult?, resultCode: Int) = onRegeocode(result, resultCode)
            override fun onGeocodeSearched(result: GeocodeResult?, resultCode: Int) = onGeocode(result, resultCode)
        })
    }

    private fun <T> report(found: T?, code: Int): T? {
        if (found == null) Toast.makeText(context, "地址解析失败($code)", Toast.LENGTH_SHORT).show()
        return found
    }

    fun getAddress(point: LatLonPoint, listener: OnParseLatLonListener) =
        search(onRegeocode = { result, code ->
            listener.callback(report(if (code == SUCCESS) result?.regeocodeAddress else null, code), code)
        }).getFromLocationAsyn(RegeocodeQuery(point, 200f, GeocodeSearch.AMAP))

    fun getLatlon(location: String, listener: OnParseAddressListener) =
        search(onGeocode = { result, code ->
            listener.callback(report(if (code == SUCCESS) result?.geocodeAddressList?.firstOrNull() else null, code), code)
        }).getFromLocationNameAsyn(GeocodeQuery(location, ""))

    companion object {
        const val SUCCESS = 1000
    }
}
