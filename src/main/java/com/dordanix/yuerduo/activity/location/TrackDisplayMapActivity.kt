/*
 * Plots the shared track list on an AMap 2D map. Only entries marked successful with non-zero
 * coordinates are kept. Each point goes through MapUtil.bd09_To_Gcj02, the camera jumps to the
 * first one and every point gets a marker. With two or more points a polyline joins them and the
 * camera is fitted to their bounds. When opened with type 1 and an out-of-area record, the record
 * is also marked read, both in local preferences and on the server. The activity forwards its
 * lifecycle calls to the map view.
 */
package com.dordanix.yuerduo.activity.location

import android.os.Bundle
import android.text.Html
import android.view.View
import com.amap.api.maps2d.AMap
import com.amap.api.maps2d.CameraUpdateFactory
import com.amap.api.maps2d.model.LatLng
import com.amap.api.maps2d.model.LatLngBounds
import com.amap.api.maps2d.model.MarkerOptions
import com.amap.api.maps2d.model.PolylineOptions
import com.dordanix.yuerduo.R
import com.dordanix.yuerduo.activity.BaseActivity
import com.dordanix.yuerduo.activity.ask.RefreshEvent
import com.dordanix.yuerduo.activity.main.RefreshNumberEvent
import com.dordanix.yuerduo.bean.BaseBean
import com.dordanix.yuerduo.bean.FunctionNumBean
import com.dordanix.yuerduo.bean.OutAreaRecordBean
import com.dordanix.yuerduo.bean.TrackBean
import com.dordanix.yuerduo.constant.FunctionName
import com.dordanix.yuerduo.constant.URLConstant
import com.dordanix.yuerduo.extention.getLogin
import com.dordanix.yuerduo.extention.getMyApp
import com.dordanix.yuerduo.net.GsonDialogHttpCallback
import com.dordanix.yuerduo.net.HttpCall
import com.dordanix.yuerduo.net.ResultHolder
import com.dordanix.yuerduo.util.MapUtil
import com.dordanix.yuerduo.util.PreferenceUtil
import kotlinx.android.synthetic.main.activity_mark_customer_on_map.*
import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.onClick
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.toast
import java.util.ArrayList

/**
 * 轨迹详情
 */
class TrackDisplayMapActivity : BaseActivity() {
    private var aMap: AMap? = null
    var outAreaBean: OutAreaRecordBean? = null
    var type = 0  //type=1 且有出区记录时更新其读取状态
    /**
     * Replaced in onCreate by the application object's shared list.
     */
    var trackList = ArrayList<TrackBean>()
    /**
     * Kept in track-list order, so the first entry sets the initial camera and the order sets how
     * the polyline is drawn.
     */
    var successList = ArrayList<TrackBean>()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_mark_customer_on_map)
        trackList = getMyApp().trackBeanList
        type = intent.getIntExtra("type", 0)
        outAreaBean = intent.getSerializableExtra("outAreaBean") as? OutAreaRecordBean
        topBar_title.text = "轨迹"
        topBar_right_button.visibility = View.VISIBLE
        topBar_right_button.text = "文字"
        topBar_right_button.onClick {
            startActivity<TrackDisplayActivity>()
            finish()
        }
        // The map view must get onCreate with the saved state before its map object is read.
        bmapView.onCreate(savedInstanceState)
        if (aMap == null) {
            aMap = bmapView.map
        }
        // An entry is dropped if either coordinate is exactly 0.0; for example, success 1 with lat
        // 0.0 is excluded.
        trackList.asSequence().filter { it.success == 1 && it.lat != 0.0 && it.lon != 0.0 }
                .toCollection(successList)
        // moveToCenter reads successList[0], so with no usable point the screen closes before any
        // map call.
        if (successList.size < 1) {
            toast("没有成功的轨迹信息")
            finish()
        } else {
            moveToCenter()
            addMarkersToMap()
            // The read-state update runs only after the points are drawn, and only for type 1 with
            // a record present.
            if (type == 1) {
                if (outAreaBean != null) {
                    changeState()
                }
            }
        }
    }

    private fun changeState() {
        // Without a login the id falls back to 0, so the key becomes "functionNumBean0".
        val memberId = getLogin()?.memberId ?: 0
        val functionNumBean = PreferenceUtil.find(this, "functionNumBean${memberId}", FunctionNumBean::class.java)
                ?: FunctionNumBean()
        val outAreaInfoIdList = functionNumBean.outAreaInfoIdList
        if (outAreaInfoIdList.contains("${outAreaBean?.id}")) {
            outAreaInfoIdList.remove("${outAreaBean?.id}")
            // The count is recomputed from the remaining ids; for example, ids [5, 7] minus 7
            // gives 1. The save and the two events happen only when the id was stored locally.
            functionNumBean.outAreaInfoNum = functionNumBean.outAreaInfoIdList.size
            PreferenceUtil.save(this, functionNumBean, "functionNumBean${memberId}")
            EventBus.getDefault().post(RefreshNumberEvent(FunctionName.outAreaList, "0"))
            EventBus.getDefault().post(RefreshEvent("OutAreaRecord"))
        }

        // The server update is sent on every call, even when the id was not in the local list.
        HttpCall.request(this, URLConstant.OUT_AREA_INFO_STATE_UPDATE, mapOf("infoId" to "${outAreaBean?.id}"),
                object : GsonDialogHttpCallback<BaseBean>(this, "请稍后") {
                    override fun onSuccess(result: ResultHolder<BaseBean>) {
                        super.onSuccess(result)
                        //刷新主页数量
                        EventBus.getDefault().post(RefreshNumberEvent(FunctionName.outAreaList))
                    }
                })
    }


    /**
     * 移动到目标点
     */
    fun moveToCenter() {
        val cenpt = LatLng(successList[0].lat, successList[0].lon);
        val latlon = MapUtil.bd09_To_Gcj02(cenpt.latitude, cenpt.longitude)
        // Fixed zoom of 18; with several points, drawLine later animates the camera to their
        // bounds instead.
        aMap?.moveCamera(CameraUpdateFactory.newLatLngZoom(LatLng(latlon.wgLat, latlon.wgLon), 18f))
    }

    /**
     * 添加轨迹点标注及轨迹线
     */
    fun addMarkersToMap() {
        // A single point gets a marker and no line, and the camera stays where moveToCenter put
        // it.
        if (successList.size == 1) {
            successList.forEach {
                val lat = it.lat
                val lon = it.lon
                // The snippet is built with br tags and then passed through
                // Html.fromHtml(...).toString(), which turns it into plain text for the marker.
                var snippets = "手机号码：" + it.tel + "<br>时间：" + it.createtimeStr + "<br>经度：" + lon + "</br>" +
                        "<br>纬度：" + lat + "</br>" + "<br>详情：" + it.content + "</br>"
                val latlon = MapUtil.bd09_To_Gcj02(lat, lon)
                addMarker(LatLng(latlon.wgLat, latlon.wgLon), "目标名称：" + it.staffname, Html.fromHtml(snippets).toString())
            }
        } else {
            val poiList = ArrayList<LatLng>()
            successList.forEach {
                val lon = it.lon
                val lat = it.lat
                val snippets = "手机号码：" + it.tel + "<br>时间：" + it.createtimeStr + "<br>经度：" + lon + "</br>" +
                        "<br>纬度：" + lat + "</br>" + "<br>详情：" + it.content + "</br>"
                val poi = MapUtil.bd09_To_Gcj02(lat, lon)
                // The converted points are collected in list order so the polyline follows the
                // track sequence.
                poiList.add(LatLng(poi.wgLat, poi.wgLon))
                addMarker(LatLng(poi.wgLat, poi.wgLon), "目标名称：" + it.staffname, Html.fromHtml(snippets).toString())
            }
            drawLine(poiList)
        }
    }

    /**
     * 添加标记
     */
    fun addMarker(poi: LatLng, title: String, snippets: String) {
        var marker = MarkerOptions()
        marker.position(poi).title(title).draggable(true).zIndex(9f).snippet(snippets)
        aMap?.addMarker(marker)
    }

    /**
     * 绘制轨迹
     */
    private fun drawLine(poiList: ArrayList<LatLng>) {
        val b = LatLngBounds.Builder()
        // Every point is included so the built bounds cover the whole track.
        poiList.map { b.include(it) }
        // The hex literal is a Long in Kotlin, so toInt() is needed for an ARGB color int
        // (semi-transparent red).
        var ooPolyline = PolylineOptions().width(15f).color(0xAAFF0000.toInt())
        ooPolyline.addAll(poiList)
        aMap?.addPolyline(ooPolyline)
        // The second argument is padding in pixels around the fitted bounds.
        aMap?.animateCamera(CameraUpdateFactory.newLatLngBounds((b.build()), 30))
    }

    /**
     * The map view keeps its own state in the same bundle as the activity.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        bmapView.onSaveInstanceState(outState)
    }

    /**
     * The map view is torn down first, then the map's overlays and cache are cleared.
     */
    override fun onDestroy() {
        super.onDestroy()
        bmapView.removeAllViews()
        bmapView.onDestroy()
        aMap?.clear()
        aMap?.removecache()
    }

    /**
     * The map view must see resume and pause along with the activity.
     */
    override fun onResume() {
        super.onResume()
        bmapView.onResume()
    }

    override fun onPause() {
        super.onPause()
        bmapView.onPause()
    }
}
