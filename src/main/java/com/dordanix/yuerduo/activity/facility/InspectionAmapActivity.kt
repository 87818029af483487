package com.dordanix.yuerduo.activity.facility

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.EditText
import android.widget.TextView
import com.amap.api.maps2d.CameraUpdateFactory
import com.amap.api.maps2d.MapView
import com.amap.api.maps2d.model.LatLng
import com.amap.api.maps2d.model.MarkerOptions
import com.amap.api.services.core.LatLonPoint
import com.amap.api.services.geocoder.GeocodeAddress
import com.amap.api.services.geocoder.RegeocodeAddress
import com.dordanix.yuerduo.activity.BaseActivity
import com.dordanix.yuerduo.extention.anko.topBar
import com.dordanix.yuerduo.util.MapUtil
import com.dordanix.yuerduo.util.ParsePlaceUtil
import org.jetbrains.anko.*

/**
 * 地图标记: shows the facility's point (BD-09 extras lat/lon, else the fix locLat/locLon) on the map; an address typed and
 * searched, or "定位点", moves it. 确定 returns the point (lat/lon BD-09) with its address: amap (full), location
 * (province+city+district), address (the rest), province, city, district.
 */
open class InspectionAmapActivity : BaseActivity() {
    private lateinit var mapView: MapView
    private lateinit var tvAddress: TextView
    private var point: LatLng? = null   // GCJ-02, as the map and the geocoder take it
    private var found: RegeocodeAddress? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val lat = intent.getDoubleExtra("lat", -1.0)
        val lon = intent.getDoubleExtra("lon", -1.0)
        val locLat = intent.getDoubleExtra("locLat", -1.0)
        val locLon = intent.getDoubleExtra("locLon", -1.0)
        verticalLayout {
            topBar(titleStr ?: "地图标记") {
                find<TextView>(com.dordanix.yuerduo.R.id.topBar_right_button).apply {
                    text = "确定"
                    onClick { confirm() }
                }
            }
            linearLayout {
                val etSearch = ankoView(::EditText) { hint = "输入地址搜索"; isSingleLine = true }.lparams(0, wrapContent) { weight = 1f }
                button("搜索") { onClick { search(etSearch.text.toString().trim()) } }
                button("定位点") { onClick { if (locLat > 0) moveTo(locLat, locLon) else toast("没有定位点") } }
            }
            tvAddress = textView { padding = dip(10) }
            mapView = ankoView(::MapView) {}.lparams(matchParent, 0) { weight = 1f }
        }
        mapView.onCreate(savedInstanceState)
        when {
            lat > 0 && lon > 0 -> moveTo(lat, lon)
            locLat > 0 && locLon > 0 -> moveTo(locLat, locLon)
        }
    }

    /** Moves the mark to a BD-09 point and looks up its address. */
    private fun moveTo(bdLat: Double, bdLon: Double) {
        val gps = MapUtil.bd09_To_Gcj02(bdLat, bdLon)
        show(LatLng(gps.wgLat, gps.wgLon))
    }

    private fun show(gcj: LatLng) {
        point = gcj
        found = null
        tvAddress.text = "正在解析地址..."
        val map = mapView.map
        map.clear()
        map.addMarker(MarkerOptions().position(gcj))
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(gcj, 17f))
        ParsePlaceUtil(this).getAddress(LatLonPoint(gcj.latitude, gcj.longitude), object : ParsePlaceUtil.OnParseLatLonListener {
            override fun callback(result: RegeocodeAddress?, code: Int) {
                if (point != gcj) return
                found = result
                tvAddress.text = result?.formatAddress ?: "未能解析该位置的地址"
            }
        })
    }

    private fun search(text: String) {
        if (text.isEmpty()) {
            toast("请输入地址")
            return
        }
        ParsePlaceUtil(this).getLatlon(text, object : ParsePlaceUtil.OnParseAddressListener {
            override fun callback(result: GeocodeAddress?, code: Int) {
                val p = result?.latLonPoint
                if (p == null) toast("没有找到该地址") else show(LatLng(p.latitude, p.longitude))
            }
        })
    }

    private fun confirm() {
        val gcj = point
        val address = found
        if (gcj == null || address == null) {
            toast("请先标记一个能解析出地址的位置")
            return
        }
        val bd = MapUtil.gcj02_To_Bd09(gcj.latitude, gcj.longitude)
        val region = listOf(address.province, address.city, address.district).filterNot { it.isNullOrBlank() }.joinToString("")
        val full = address.formatAddress ?: region
        setResult(Activity.RESULT_OK, Intent()
                .putExtra("amap", full)
                .putExtra("location", region)
                .putExtra("address", if (full.startsWith(region)) full.substring(region.length) else full)
                .putExtra("lat", bd.wgLat)
                .putExtra("lon", bd.wgLon)
                .putExtra("province", address.province)
                .putExtra("city", if (address.city.isNullOrBlank()) address.province else address.city)
                .putExtra("district", if (address.district.isNullOrBlank()) address.city else address.district))
        finish()
    }

    override fun onResume() {
        super.onResume()
        mapView.onResume()
    }

    override fun onPause() {
        super.onPause()
        mapView.onPause()
    }

    override fun onDestroy() {
        mapView.onDestroy()
        super.onDestroy()
    }
}
