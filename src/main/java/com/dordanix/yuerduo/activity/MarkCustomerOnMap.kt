package com.dordanix.yuerduo.activity

import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.amap.api.maps2d.CameraUpdateFactory
import com.amap.api.maps2d.MapView
import com.amap.api.maps2d.model.LatLng
import com.amap.api.maps2d.model.MarkerOptions
import com.dordanix.yuerduo.R
import com.dordanix.yuerduo.util.MapUtil
import org.jetbrains.anko.onClick

/** A customer's place on the map (extras lat, lon in BD-09, district, address): one marker, centred. */
open class MarkCustomerOnMap : BaseActivity() {
    open val defaultTitle = "客户位置"
    private val mapView by lazy { findViewById<MapView>(R.id.bmapView) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_mark_customer_on_map)
        mapView.onCreate(savedInstanceState)
        findViewById<TextView>(R.id.topBar_title).text = titleStr ?: defaultTitle
        findViewById<View>(R.id.topBar_back).onClick { finish() }
        val lat = intent.getDoubleExtra("lat", 0.0)
        val lon = intent.getDoubleExtra("lon", 0.0)
        val address = listOf(intent.getStringExtra("district"), intent.getStringExtra("address")).filter { !it.isNullOrBlank() }.distinct().joinToString(" ")
        if (lat == 0.0 && lon == 0.0) {
            findViewById<TextView>(R.id.topBar_title).text = "没有位置信息"
            return
        }
        val gps = MapUtil.bd09_To_Gcj02(lat, lon)
        val latLng = LatLng(gps.wgLat, gps.wgLon)
        mapView.map.addMarker(MarkerOptions().position(latLng).title(address))
        mapView.map.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 16f))
    }

    override fun onResume() {
        super.onResume()
        mapView.onResume()
    }

    override fun onPause() {
        mapView.onPause()
        super.onPause()
    }

    override fun onDestroy() {
        mapView.onDestroy()
        super.onDestroy()
    }
}

/** A facility's place on the map. */
class MarkInspectionCustomerOnMap : MarkCustomerOnMap() {
    override val defaultTitle = "设施位置"
}
