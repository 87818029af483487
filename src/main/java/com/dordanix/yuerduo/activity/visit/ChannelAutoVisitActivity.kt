/*
 * Shows a map screen for automatic channel visits. It draws channel markers, work-area outlines,
 * the latest location with its accuracy circle, and past and ongoing tracks, then totals distance
 * and minutes against the strategy's goals. request fetches route segments once from the server:
 * completed ones go to the history lists and an incomplete one goes to the on-road lists, and then
 * it calls channelVisitStateUpdate. That method also runs on a LocationChangeEvent from the report
 * service; it reloads the strategy and visit info from SystemEnv and hands off to setOveraLay,
 * which clears the map, redraws everything and finally calls calculate. On each redraw setOveraLay
 * either extends the on-road lists or archives them into history, depending on whether the latest
 * location lies in a work area.
 */
package com.dordanix.yuerduo.activity.visit

import android.annotation.SuppressLint
import android.graphics.BitmapFactory
import android.graphics.Color
import android.os.Bundle
import com.amap.api.location.AMapLocationClient
import com.amap.api.location.AMapLocationClientOption
import com.amap.api.maps2d.AMap
import com.amap.api.maps2d.CameraUpdateFactory
import com.amap.api.maps2d.model.BitmapDescriptor
import com.amap.api.maps2d.model.BitmapDescriptorFactory
import com.amap.api.maps2d.model.Circle
import com.amap.api.maps2d.model.CircleOptions
import com.amap.api.maps2d.model.LatLng
import com.amap.api.maps2d.model.Marker
import com.amap.api.maps2d.model.MarkerOptions
import com.amap.api.maps2d.model.PolylineOptions
import com.dordanix.yuerduo.R
import com.dordanix.yuerduo.activity.BaseActivity
import com.dordanix.yuerduo.activity.event.LocationChangeEvent
import com.dordanix.yuerduo.activity.infofeedback.InfoFeedbackAddActivity
import com.dordanix.yuerduo.bean.ChannelRelationBean
import com.dordanix.yuerduo.bean.ChannelVisitLocationBean
import com.dordanix.yuerduo.bean.LocationBean
import com.dordanix.yuerduo.bean.UserLocationStrategy
import com.dordanix.yuerduo.constant.URLConstant
import com.dordanix.yuerduo.net.GsonDialogHttpCallback
import com.dordanix.yuerduo.net.HttpCall
import com.dordanix.yuerduo.net.ResultHolder
import com.dordanix.yuerduo.util.MapUtil
import com.dordanix.yuerduo.util.SensorEventHelper
import com.dordanix.yuerduo.util.SystemEnv
import java.text.DecimalFormat
import java.text.SimpleDateFormat
import java.util.TimeZone
import kotlinx.android.synthetic.main.activity_channel_auto_visit_on_map.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.onClick
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.toast

class ChannelAutoVisitActivity : BaseActivity() {

    /**
     * Loaded from SystemEnv in channelVisitStateUpdate; supplies the channel list, the work-area
     * polygons and the minDuration/minMileage goals shown by calculate.
     */
    var locationStrategy: UserLocationStrategy? = null
    var mCircle: Circle? = null
    private var aMap: AMap? = null
    var lastLocation: LatLng? = null
    var mlocationClient: AMapLocationClient? = null
    var mLocationOption: AMapLocationClientOption? = null
    var mSensorHelper: SensorEventHelper? = null
    /**
     * The single current-location marker; addMarker(LatLng) creates it only while this is null,
     * which is why setOveraLay nulls it after clearing the map.
     */
    var mLocMarker: Marker? = null
    var routeBeanList: List<ChannelVisitLocationBean>? = null

    val STROKE_COLOR = Color.argb(180, 3, 145, 255)
    val FILL_COLOR = Color.argb(10, 0, 0, 180)

    /**
     * Result of the last point-in-polygon test in setOveraLay; it decides whether the newest
     * location extends the on-road track or closes it.
     */
    var isInTheArea = false

    /**
     * Kept in step with historyLatLngLists: the beans carry createTime for durations, and the
     * LatLng lists carry converted points for drawing and distance.
     */
    var historyLocationLists: ArrayList<List<LocationBean>> = ArrayList<List<LocationBean>>()
    /**
     * The same pairing for the segment still in progress; when a location falls outside every work
     * area, copies of both lists are archived into history.
     */
    var onRoadLocationList: ArrayList<LocationBean> = ArrayList<LocationBean>()
    var historyLatLngLists: ArrayList<List<LatLng>> = ArrayList()
    var onRoadLatLngList: ArrayList<LatLng> = ArrayList()
    /**
     * Work-area polygons from the strategy, tested in setOveraLay to decide whether a location
     * counts as on the road.
     */
    var workAreaSubTempList: List<List<LatLng>> = ArrayList()
    /**
     * Channels to mark; replaced only when the strategy has automaticVisit on and at least one
     * channel, otherwise the previous contents stay.
     */
    var channelPointList: List<ChannelRelationBean> = ArrayList()

    /**
     * 轨迹线
     */
    fun setTrack(poiList: ArrayList<LatLng>) {
        // Blue marks the ongoing segment, while setHistoryTrack draws archived segments gray and
        // setTableTrack draws work-area outlines green, all 5 px wide.
        val ooPolyline = PolylineOptions().width(5f).color(Color.BLUE)
        ooPolyline.addAll(poiList)
        aMap?.addPolyline(ooPolyline)
    }

    fun setHistoryTrack(poiList: ArrayList<LatLng>) {
        val ooPolyline = PolylineOptions().width(5f).color(Color.GRAY)
        ooPolyline.addAll(poiList)
        aMap?.addPolyline(ooPolyline)
    }

    fun setTableTrack(poiList: ArrayList<LatLng>) {
        val ooPolyline = PolylineOptions().width(5f).color(Color.GREEN)
        ooPolyline.addAll(poiList)
        aMap?.addPolyline(ooPolyline)
    }

    @SuppressLint("ResourceAsColor")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_channel_auto_visit_on_map)

        topBar_title.text = if (titleStr.isNullOrEmpty()) "无感拜访" else titleStr

        topBar_back.onClick { finish() }
        // The map view needs each lifecycle call forwarded; onResume, onPause, onSaveInstanceState
        // and onDestroy below do the same.
        bmapView.onCreate(savedInstanceState)
        if (aMap == null) {
            aMap = bmapView.map
        }

        // Draws local state right away; request redraws again once server routes arrive.
        channelVisitStateUpdate()
        request()
        aMap?.uiSettings?.isMyLocationButtonEnabled = true
        aMap?.setMyLocationType(1)
        // Registered here; onPause unregisters and discards it, and onResume recreates it.
        mSensorHelper = SensorEventHelper(this)
        if (mSensorHelper != null) {
            mSensorHelper?.registerSensorListener()
        }

        tv_function1.setOnClickListener { startActivity<InfoFeedbackAddActivity>("title" to "信息反馈") }
        tv_function2.setOnClickListener { startActivity<VisitTemporaryListActivityNew>("title" to "客户拜访", "flag" to 1) }
        // Needed for onEvent to receive LocationChangeEvent; balanced by unregister in onDestroy.
        EventBus.getDefault().register(this)
    }

    fun channelVisitStateUpdate() {
        locationStrategy = SystemEnv.getUserLocationStrategy(this)
        // Saved info of the channel being visited, or null; a channel with a matching channelid is
        // flagged isVisiting and drawn with the yellow-green dot.
        val visitInfo = SystemEnv.getChannelVisitInfo(this) as ChannelRelationBean?
        if (locationStrategy != null && locationStrategy!!.automaticVisit && locationStrategy!!.channelList.size > 0) {
            channelPointList = locationStrategy!!.channelList
            if (visitInfo != null) {
                for (bean in channelPointList) {
                    if (visitInfo.channelid == bean.channelid) {
                        bean.isVisiting = true
                    }
                }
            }
        }
        // The redraw runs even when the strategy does not qualify, so work areas and the location
        // still show.
        setOveraLay()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: LocationChangeEvent) {
        val from = event.from
        // Events from any other source are ignored.
        if (from.equals("AutoLocationReportService")) {
            channelVisitStateUpdate()
        }
    }

    fun setOveraLay() {
        // clear removes every overlay, including the location marker, so the reference is dropped
        // to let addMarker create a new one.
        aMap?.clear()
        mLocMarker = null
        addMarkersToMap()
        if (locationStrategy != null && locationStrategy!!.workAreaSubList != null) {
            workAreaSubTempList = locationStrategy!!.workAreaSubList
            for (points in locationStrategy!!.workAreaSubList) {
                setTableTrack(points as ArrayList<LatLng>)
            }
        }
        val lastLocationBean = SystemEnv.getLatestSuccessLocation(this)
        if (lastLocationBean != null) {
            // Stored coordinates pass through MapUtil.bd09_To_Gcj02, as channel points and server
            // routes do, so all overlays use the same conversion.
            val bean = MapUtil.bd09_To_Gcj02(lastLocationBean.lat, lastLocationBean.lon)
            lastLocation = LatLng(bean.wgLat, bean.wgLon)

            if (lastLocation != null) {
                // The circle radius comes from the stored location's radius field, in meters as
                // CircleOptions takes it.
                addCircle(lastLocation!!, lastLocationBean.radius.toDouble())
                addMarker(lastLocation!!)
                mSensorHelper?.setCurrentMarker(mLocMarker)
                aMap?.moveCamera(CameraUpdateFactory.newLatLngZoom(lastLocation, 18f))
            }
            if (lastLocation != null) {
                // Re-evaluated for every location so that leaving the area is detected
                isInTheArea = false
                for (worklist in workAreaSubTempList) {
                    // isPtInPoly takes longitude first, then latitude, then the polygon as an
                    // array; one matching work area is enough.
                    if (MapUtil.isPtInPoly(lastLocation!!.longitude, lastLocation!!.latitude, worklist.toTypedArray())) {
                        isInTheArea = true
                        break
                    }
                }

                // Example: if points A and B fall inside and then C falls outside, A and B form
                // the on-road track, and C archives [A, B] as a history segment and empties the
                // on-road lists; C itself joins no track.
                if (isInTheArea) {
                    onRoadLatLngList.add(lastLocation!!)
                    onRoadLocationList.add(lastLocationBean)
                } else {
                    // Copies are archived because the on-road lists are cleared below
                    if (onRoadLatLngList.size > 0) {
                        historyLatLngLists.add(ArrayList(onRoadLatLngList))
                    }
                    if (onRoadLocationList.size > 0) {
                        historyLocationLists.add(ArrayList(onRoadLocationList))
                    }
                    onRoadLatLngList.clear()
                    onRoadLocationList.clear()
                }
            }
        }

        // Archived segments are drawn in gray, then the ongoing one in blue.
        for (list in historyLatLngLists) {
            setHistoryTrack(list as ArrayList<LatLng>)
        }

        setTrack(onRoadLatLngList)

        calculate()
    }

    /**
     * Stored in mCircle; earlier circles are removed by aMap.clear in setOveraLay, not here.
     */
    fun addCircle(latlng: LatLng, radius: Double) {
        val options = CircleOptions()
        options.strokeWidth(1f)
        options.fillColor(FILL_COLOR)
        options.strokeColor(STROKE_COLOR)
        options.center(latlng)
        options.radius(radius)
        mCircle = aMap?.addCircle(options)
    }

    fun addMarker(latlng: LatLng) {
        if (mLocMarker != null) {
            return
        }
        val ooA = MarkerOptions()
        ooA.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(resources,
                R.mipmap.navi_map_gps_locked)))
        ooA.anchor(0.5f, 0.5f)
        ooA.position(latlng)
        mLocMarker = aMap?.addMarker(ooA)
    }

    fun calculate() {
        var tempMile = 0.0
        for (tempList in historyLatLngLists) {
            // Distance is MapUtil.getCuriseDis summed over each history segment plus the ongoing
            // one; the label shows the result as kilometers.
            tempMile += MapUtil.getCuriseDis(tempList)
        }
        if (onRoadLatLngList.isNotEmpty()) {
            tempMile += MapUtil.getCuriseDis(onRoadLatLngList)
        }
        var tempMinutes: Long = 0
        // Timestamps have minute precision, and each segment counts from its first to its last
        // createTime, so gaps between segments are not counted. Example: segments 09:00–09:45 and
        // 10:10–10:20 add 2,700,000 and 600,000 ms, which gives 55 minutes below.
        val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm")
        for (tempList in historyLocationLists) {
            if (tempList.isNotEmpty()) {
                val stTime = sdf.parse(tempList[0].createTime).time
                val endTime = sdf.parse(tempList[tempList.size - 1].createTime).time
                tempMinutes = tempMinutes + (endTime - stTime)
            }
        }
        if (onRoadLocationList.isNotEmpty()) {
            val stTime = sdf.parse(onRoadLocationList[0].createTime).time
            val endTime = sdf.parse(onRoadLocationList[onRoadLocationList.size - 1].createTime).time
            tempMinutes = tempMinutes + (endTime - stTime)
        }
        // Converts milliseconds to whole minutes, truncating.
        tempMinutes = tempMinutes / 1000 / 60
        val goalTime = locationStrategy?.minDuration
        val goalMile: String? = locationStrategy?.minMileage
        tv_duration.text = "时长：" + goalTime + "/" + String.format("%s", tempMinutes) + "分"
        tv_mileages.text = "里程：" + goalMile + "/" + DecimalFormat("#0.00").format(tempMile) + "千米"
    }

    /**
     * 在地图上添加标注点
     */
    fun addMarkersToMap() {
        for (bean in channelPointList) {
            val d1 = bean.lon
            val d2 = bean.lat
            // Channel beans keep lat and lon separately; the conversion takes latitude first.
            val wgLatLon = MapUtil.bd09_To_Gcj02(d2, d1)
            val ll = LatLng(wgLatLon.wgLat, wgLatLon.wgLon)
            addMarker(ll, "目标名称：" + bean.channelCompanyName, "", bean)
        }
    }

    /**
     * 在地图上添加标注点方法
     */
    fun addMarker(ll: LatLng, title: String, snippets: String, bean: ChannelRelationBean) {

        // Icons follow precedence, and the last assignment wins. The default is red. Finish state
        // 1 or 2 with bill state 1 gives yellow, or yellow-blue if the last visit was today;
        // otherwise a visit today gives red-blue. A visiting channel gets yellow-green, and finish
        // state 3 overrides all with solid red. Example: state 2, bill 1, visited today and
        // visiting gives yellow-green.
        var bitMap: BitmapDescriptor? = BitmapDescriptorFactory.fromResource(R.drawable.dot_red)

        if ((bean.visitFinishState == 1 || bean.visitFinishState == 2) && bean.visitBillState == 1) {
            bitMap = BitmapDescriptorFactory.fromResource(R.drawable.dot_yellow)
            if (isSameDay(bean.lastVisitTime, System.currentTimeMillis())) {
                bitMap = BitmapDescriptorFactory.fromResource(R.drawable.dot_yellow_blue)
            }
        } else {
            if (isSameDay(bean.lastVisitTime, System.currentTimeMillis())) {
                bitMap = BitmapDescriptorFactory.fromResource(R.drawable.dot_red_blue)
            }
        }
        if (bean.isVisiting) {
            bitMap = BitmapDescriptorFactory.fromResource(R.drawable.dot_yellow_green)
        }
        if (bean.visitFinishState == 3) {
            bitMap = BitmapDescriptorFactory.fromResource(R.drawable.dot_red_solid)
        }

        val options = MarkerOptions().icon(bitMap).position(ll).anchor(.5f, .5f).draggable(true)

        options.position(ll).draggable(true).zIndex(9f)
        aMap?.addMarker(options)
    }

    private fun request() {
        val url = URLConstant.VISIT_TRACK_LIST_MY_ROUTE
        HttpCall.request(this, url, null, object : GsonDialogHttpCallback<ChannelVisitLocationBean>(this, "正在查询") {

            override fun onSuccess(result: ResultHolder<ChannelVisitLocationBean>) {
                super.onSuccess(result)
                // Each segment with completeFlag goes to history; an incomplete one replaces the
                // on-road lists, so if several are incomplete the last one wins.
                routeBeanList = result.dataList
                if (routeBeanList != null) {
                    for (routeBean in routeBeanList!!) {
                        val positionList = routeBean?.positionList
                        if (positionList != null) {
                            val latLngTempList = ArrayList<LatLng>()
                            val temLocationList = ArrayList<LocationBean>()
                            // map is used only for its side effects; the list it returns is
                            // discarded.
                            positionList.map {
                                val latLng = MapUtil.bd09_To_Gcj02(it.lat, it.lon)
                                latLngTempList.add(LatLng(latLng.wgLat, latLng.wgLon))
                                // LocationBean keeps the raw coordinates while the LatLng list
                                // holds converted ones; calculate reads only createTime from these
                                // beans.
                                val locBean = LocationBean(it.lat, it.lon, it.radius.toFloat())
                                locBean.createTime = it.createtimeStr
                                temLocationList.add(locBean)
                            }
                            if (routeBean.completeFlag) {
                                historyLocationLists.add(temLocationList)
                                historyLatLngLists.add(latLngTempList)
                            } else {
                                onRoadLatLngList = latLngTempList
                                onRoadLocationList = temLocationList
                            }
                        }
                    }
                    // Redraws with the fetched tracks; this is skipped when dataList is null.
                    channelVisitStateUpdate()
                }

            }

            override fun onFailure(msg: String, errorCode: Int) {
                super.onFailure(msg, errorCode)
                // Only error code 5 shows a toast; other failures are left to the base callback.
                if (errorCode == 5) {

                    toast(msg)
                }
            }
        })
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        bmapView.onSaveInstanceState(outState)
    }

    override fun onDestroy() {
        super.onDestroy()
        // The marker is destroyed, then the cache and child views are removed before the map
        // view's own onDestroy.
        if (mLocMarker != null) {
            mLocMarker?.destroy()
        }

        aMap?.removecache()
        bmapView.removeAllViews()
        bmapView.onDestroy()
        if (mlocationClient != null) {
            mlocationClient?.onDestroy()
            mlocationClient = null
            mLocationOption = null
        }
        EventBus.getDefault().unregister(this)
    }

    /**
     * Day index is epoch milliseconds shifted by the local zone offset and divided by 86,400,000,
     * so days are counted as local calendar days.
     */
    private fun isSameDay(time1: Long, time2: Long): Boolean {
        // Example at UTC+8: 15:30 and 16:30 UTC share a UTC day but are 23:30 and 00:30 local, so
        // their day indexes differ and the result is false.
        val day1 = (time1 + TimeZone.getDefault().getOffset(time1)) / (1000 * 60 * 60 * 24)
        val day2 = (time2 + TimeZone.getDefault().getOffset(time2)) / (1000 * 60 * 60 * 24)
        return if (day1 == day2) {
            true
        } else {
            false
        }
    }

    override fun onResume() {
        super.onResume()
        // onPause discards the helper, so a new one is created and pointed at the current marker.
        if (mSensorHelper == null) {
            mSensorHelper = SensorEventHelper(this)
            mSensorHelper?.setCurrentMarker(mLocMarker)
        }
        if (mSensorHelper != null) {
            mSensorHelper?.registerSensorListener()
        }
        bmapView.onResume()
    }

    override fun onPause() {
        super.onPause()
        if (mSensorHelper != null) {
            mSensorHelper?.unRegisterSensorListener()
            // Detaches the marker so the paused helper holds no reference to it.
            mSensorHelper?.setCurrentMarker(null)
            mSensorHelper = null
        }
        bmapView.onPause()
    }
}
