/*
 * Shows a map centred on the coordinates passed in the launching intent as "lat" and "lon",
 * converted with MapUtil.bd09_To_Gcj02 first, or on a fixed point when either extra is absent.
 * onCreate sets up the map view and AreaUtil.Character, then moveToCenter moves the camera to zoom
 * 18 and calls locationMarker. locationMarker reverse-geocodes the point through ParsePlaceUtil,
 * and its callback adds a draggable marker. The marker's title is the place name and its snippet
 * is the rest of the address, both mapped through F2J, with the snippet wrapped by subString.
 */
package com.dordanix.yuerduo.activity.infofeedback

import android.graphics.BitmapFactory
import android.os.Bundle
import android.view.View
import com.amap.api.maps2d.AMap
import com.amap.api.maps2d.CameraUpdateFactory
import com.amap.api.maps2d.model.BitmapDescriptorFactory
import com.amap.api.maps2d.model.LatLng
import com.amap.api.maps2d.model.MarkerOptions
import com.amap.api.services.core.LatLonPoint
import com.amap.api.services.geocoder.RegeocodeAddress
import com.dordanix.yuerduo.R
import com.dordanix.yuerduo.activity.BaseActivity
import com.dordanix.yuerduo.util.AreaUtil
import com.dordanix.yuerduo.util.MapUtil
import com.dordanix.yuerduo.util.ParsePlaceUtil
import kotlinx.android.synthetic.main.activity_amap.*

class MapActivity : BaseActivity() {
    var lon: Double = -1.toDouble()
    var lat: Double = -1.toDouble()
    var aMap: AMap? = null
    private var amap: String? = null
    private var province: String? = null
    private var city: String? = null
    private var district: String? = null
    private var address: String? = null
    private var location: String? = null

    lateinit var character: AreaUtil.Character

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_amap)
        // Must be set before any geocode callback runs, because F2J reads it and a lateinit
        // property throws if it is read while unset.
        character = AreaUtil.convert(this)
        // The map view gets the saved state before its AMap is read on the next lines.
        map.onCreate(savedInstanceState)
        if (aMap == null) {
            aMap = map.map
        }
        initTopbar()
        moveToCenter()
    }

    private fun initTopbar() {
        topBar_title.text = "地图"
        topBar_right_button.visibility = View.GONE
    }

    fun moveToCenter() {
        val mLat = intent.getDoubleExtra("lat", -1.0)
        val mLon = intent.getDoubleExtra("lon", -1.0)
        map_icon.visibility = View.GONE
        // -1.0 is the default used for a missing extra, so lacking either coordinate selects the
        // fallback branch.
        if (mLat != -1.0 && mLon != -1.0) {
            val position = MapUtil.bd09_To_Gcj02(mLat, mLon)
            aMap?.apply {
                moveCamera(CameraUpdateFactory.newLatLngZoom(LatLng(position.wgLat, position.wgLon), 18f))
            }
            locationMarker(position.wgLat, position.wgLon)
        } else {
            // The fallback point is passed on as is, without the conversion applied in the other
            // branch.
            val lat = 39.908731
            val lon = 116.397532
            aMap?.apply {
                moveCamera(CameraUpdateFactory.newLatLngZoom(LatLng(lat, lon), 18f))
            }
            locationMarker(lat, lon)
        }
    }

    fun locationMarker(lat: Double, lon: Double) {
        val mIcon = BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(resources, R.drawable.map_image_zbcx_iconb))
        ParsePlaceUtil(this).getAddress(LatLonPoint(lat, lon), object : ParsePlaceUtil.OnParseLatLonListener {
            override fun callback(result: RegeocodeAddress?, code: Int) {
                result?.let {
                    val province = it.province
                    var address = it.formatAddress
                    // Counts the characters of the non-blank province, city and district so they
                    // can be cut from the front of the address. For example, 3 + 3 + 3 drops the
                    // first 9 characters.
                    val length = getLength(province ?: "", it.city ?: "", it.district ?: "")
                    address = address.substring(length)
                    // For any province other than the four listed, the title is city plus
                    // district. For those four, it is province, city and district.
                    val location = if (province != "北京市" && province != "天津市" && province != "上海市" && province != "重庆市") {
                        getLocationInfo(it.city, it.district)
                    } else {
                        getLocationInfo(it.province, it.city, it.district)
                    }
                    aMap?.apply {
                        val latLng = LatLng(lat, lon)
                        addMarker(MarkerOptions().position(latLng).title(F2J(location ?: "")).snippet(F2J(subString(address))).icon(mIcon).draggable(true)
                                .period(50)
                        )?.showInfoWindow()
                    }
                }
            }

        })
    }

    // Inserts a newline after every leng characters. The index advances by leng + 1 to step past
    // the newline just inserted. With 45 characters and leng 20, newlines go in at 20 and 41,
    // giving lines of 20, 20 and 5.
    fun subString(s: String?, leng: Int = 20): String {
        var st: StringBuilder = StringBuilder(s)
        var index = leng

        while (index < st.length) {
            st.insert(index, '\n')
            index += leng + 1

        }
        return st.toString()
    }

    // Blank or null parts add nothing, so all-blank input gives 0.
    fun getLength(vararg string: String?): Int {
        var size = 0
        string.forEach {
            if (!it.isNullOrBlank())
                size += it.length
        }
        return size
    }

    // Joins the non-blank parts with no separator, giving "" when every part is blank.
    fun getLocationInfo(vararg string: String?): String {
        var info = ""
        string.forEach {
            if (!it.isNullOrBlank())
                info += it
        }

        return info
    }

    // Each character found in complex is replaced by the character at the same index in simple.
    // Characters not found are kept.
    fun F2J(s: String): String {
        var complex = character.complex;
        var simple = character.simple;
        var sb = ""
        s.forEach {
            val index = complex.indexOf(it)
            if (index != -1) {
                sb += simple[index]
            } else
                sb += it
        }
        return sb;
    }

    // This and the following overrides pass each lifecycle event on to the map view after the
    // activity handles it.
    override fun onDestroy() {
        super.onDestroy()
        map.onDestroy()
    }

    override fun onResume() {
        super.onResume()
        map.onResume()
    }

    override fun onPause() {
        super.onPause()
        map.onPause()
    }


    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        map.onSaveInstanceState(outState)
    }
}
