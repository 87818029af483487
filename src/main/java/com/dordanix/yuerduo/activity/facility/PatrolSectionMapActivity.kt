/*
 * Runs one patrol of a line on an AMap 2D map: it shows the line's stations, follows the device's
 * GPS fixes, marks a station as reached when a fix comes close enough, and uploads the points and
 * reached stations to the server. onCreate reads the section from the intent, draws it, and asks
 * the server for the patrol record; getStartPatrol then replaces the station list and restores
 * earlier progress. After GPS is confirmed, the location client calls onLocationChanged with each
 * fix, and that method feeds uploadData. A successful upload updates the coverage text, which can
 * end the patrol on its own. Stations and saved points are kept in BD-09 coordinates and converted
 * to GCJ-02 only for drawing and distance checks.
 */
package com.dordanix.yuerduo.activity.facility

import android.app.Activity
import android.content.Intent
import android.graphics.BitmapFactory
import android.graphics.Color
import android.location.LocationManager
import android.os.Bundle
import android.view.KeyEvent
import android.view.View

import com.amap.api.location.AMapLocation
import com.amap.api.location.AMapLocationClient
import com.amap.api.location.AMapLocationClientOption
import com.amap.api.location.AMapLocationListener
import com.amap.api.maps2d.AMap
import com.amap.api.maps2d.CameraUpdateFactory
import com.amap.api.maps2d.model.BitmapDescriptorFactory
import com.amap.api.maps2d.model.Circle
import com.amap.api.maps2d.model.CircleOptions
import com.amap.api.maps2d.model.LatLng
import com.amap.api.maps2d.model.LatLngBounds
import com.amap.api.maps2d.model.Marker
import com.amap.api.maps2d.model.MarkerOptions
import com.amap.api.maps2d.model.PolylineOptions
import com.google.gson.Gson
import com.dordanix.yuerduo.R
import com.dordanix.yuerduo.activity.BaseActivity
import com.dordanix.yuerduo.bean.BaseBean
import com.dordanix.yuerduo.bean.PatrolLineMarkBean
import com.dordanix.yuerduo.bean.PatrolLocationBean
import com.dordanix.yuerduo.bean.PatrolSectionPointBean
import com.dordanix.yuerduo.bean.PatrolSectionStartBean
import com.dordanix.yuerduo.constant.URLConstant
import com.dordanix.yuerduo.extention.alert
import com.dordanix.yuerduo.net.GsonHttpCallback
import com.dordanix.yuerduo.net.HttpCall
import com.dordanix.yuerduo.net.ResultHolder
import com.dordanix.yuerduo.util.MapUtil
import com.dordanix.yuerduo.util.SensorEventHelper
import com.dorbeza.lightdialog.alert.AlertView
import com.dorbeza.lightdialog.common.listener.OnDismissListener
import com.dorbeza.lightdialog.common.listener.OnItemClickListener

import java.text.SimpleDateFormat
import java.util.Date

import kotlinx.android.synthetic.main.activity_mark_section_on_map.*
import org.jetbrains.anko.locationManager
import org.jetbrains.anko.onClick
import org.jetbrains.anko.toast

/**
 * Implements AMapLocationListener so that the client created in startLocation can deliver its
 * fixes to onLocationChanged.
 */
class PatrolSectionMapActivity : BaseActivity(), AMapLocationListener {

    private var aMap: AMap? = null
    /**
     * Current-position marker. It is created once on the first fix and moved on later fixes;
     * SensorEventHelper rotates it.
     */
    var mLocMarker: Marker? = null
    var mSensorHelper: SensorEventHelper? = null
    /**
     * Accuracy circle around the current position. Its radius is set to the fix accuracy in
     * metres.
     */
    var mCircle: Circle? = null
    /**
     * False until the first successful fix, which creates the circle and marker and zooms the
     * camera; later fixes only move them.
     */
    var mFirstFix = false
    var sectionBean: PatrolSectionPointBean? = null
    /**
     * False when resuming a patrol; getStartPatrol then restores the reached stations from the
     * server's child records.
     */
    var isNew = true
    //保存点集合
    var linkMarkList: ArrayList<PatrolLineMarkBean> = ArrayList()
    /**
     * Patrol record from GET_START_PATROL. Its id is sent as saveId on every upload, and automatic
     * ending waits until it is set.
     */
    var startBean: PatrolSectionStartBean? = null
    var mlocationClient: AMapLocationClient? = null
    var mLocationOption: AMapLocationClientOption? = null
    /**
     * Request code for the system location settings screen; onActivityResult checks for it to
     * recheck GPS.
     */
    var REQUEST_CODE_LOCATION_SETTINGS = 10001
    /**
     * Stroke and fill colours of the accuracy circle drawn by addCircle.
     */
    val STROKE_COLOR = Color.argb(180, 3, 145, 255)
    val FILL_COLOR = Color.argb(10, 0, 0, 180)
    //保存定位点列表
    var saveLocationList: ArrayList<PatrolLocationBean> = ArrayList()
    //本地保存的结束标记
    var isAutoOver = false
    var index = 0
    //点集合，用于绘制线段
    var saveAllLocationList: ArrayList<PatrolLocationBean> = ArrayList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_mark_section_on_map)
        // The cast fails if the "data" extra is missing, so callers must always pass a
        // PatrolSectionPointBean.
        sectionBean = intent.getSerializableExtra("data") as PatrolSectionPointBean
        isNew = intent.getBooleanExtra("isNew", true)
        // This list is used only until getStartPatrol replaces it with the server's lineData.
        linkMarkList = sectionBean?.lineMarkList as ArrayList<PatrolLineMarkBean>
        topBar_title.text = if (sectionBean?.cruiseName.isNullOrEmpty()) "" else sectionBean?.cruiseName
        topBar_right_button.setVisibility(View.VISIBLE)
        topBar_right_button.text = "结束"
        topBar_right_button.onClick {
            // Coverage is matched stations / all stations * 100. For example, 3 of 4 matched gives
            // 75; with a targetCoverage of 80 the user is asked to confirm instead of ending at
            // once.
            if (linkMarkList?.filter { it.isMatch == true }!!.size.toDouble() / linkMarkList?.size!!.toDouble() * 100 >= sectionBean?.targetCoverage!!) {
                if (saveLocationList.size > 0) {
                    // Both flags are true, so a successful upload sends isOver=2 and closes the
                    // screen. An empty queue is passed as null so that no noPositionJson is sent.
                    uploadData(saveLocationList, null, null, true, true)
                } else {
                    uploadData(null, null, null, true, true)
                }
            } else {
                // The alert buttons are "暂停" at index 0 and "结束" at index 1. Pause sends isOver=1
                // but still closes, because isClose is true.
                this@PatrolSectionMapActivity.alert("提示", "本次巡线尚未达标，是否确认结束", "暂停", "结束") { a, index, _ ->
                    if (index == 1) {
                        uploadData(saveLocationList, null, null, true, true)
                    } else if (index == 0) {
                        uploadData(saveLocationList, null, null, false, true)
                    }
                }
            }

        }
        // Back is blocked here and in onKeyDown so that a patrol can only be left through the
        // end/pause upload.
        topBar_back.onClick { toast("请手动结束巡检") }
        bmapView.onCreate(savedInstanceState)
        if (aMap == null) {
            aMap = bmapView.map
        }
        tv_coverage.onClick {

        }
        var count = sectionBean?.lineMarkList!!.size
        // With no stations there is nothing to centre on or match against, so the screen closes.
        // The code below still runs during this onCreate call.
        if (count < 1) {
            toast("没有巡检位置信息")
            finish()
        } else {
            // getStartPatrol is asynchronous. The three calls after it draw from the intent's
            // list, and setCoverage cannot auto-end yet because startBean is still null.
            getStartPatrol()
            moveToCenter()
            addMarkersToMap()
            setCoverage()
        }
        val isOPen = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
        if (!isOPen) {
            var alertView: AlertView? = null
            // The item click sets a dismiss listener first and then dismisses. The choice is acted
            // on only after the dialog has closed.
            alertView = AlertView("提示", "使用该功能需要打开GPS，是否前去设置？", "否", null, arrayOf("是"), this, AlertView.Style.Alert, OnItemClickListener { o, position ->
                alertView?.setOnDismissListener(OnDismissListener {
                    // -1 为取消按钮
                    if (position != -1) {
                        val locationIntent = Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS)
                        startActivityForResult(locationIntent, REQUEST_CODE_LOCATION_SETTINGS)
                    } else {
                        finish()
                    }
                })
                alertView?.dismiss()
            })
            // Not cancelable, so the user must answer. Otherwise locating would never start.
            alertView?.setCancelable(false)
            alertView?.show()
        } else {
            startLocation()
        }
        aMap?.uiSettings?.isMyLocationButtonEnabled = true
        aMap?.isMyLocationEnabled = true
        aMap?.setMyLocationType(1)
        // Registered here and again in onResume; onPause unregisters it. The marker is attached on
        // the first fix.
        mSensorHelper = SensorEventHelper(this)
        mSensorHelper?.registerSensorListener()
    }

    /**
     * 移动到中心点
     */
    fun moveToCenter() {
        // Centres on the first station. Stations hold BD-09 coordinates, so they are converted to
        // the map's GCJ-02 before moving the camera, at zoom 18.
        var bean = sectionBean?.lineMarkList!![0]
        var lat = bean?.lat
        var lon = bean?.lon
        if (lat == null || lon == null) {
            throw NullPointerException()
        } else {
            var lng = LatLng(lat.toDouble(), lon.toDouble())
            var latlon = MapUtil.bd09_To_Gcj02(lng.latitude, lng.longitude)
            aMap?.moveCamera(CameraUpdateFactory.newLatLngZoom(LatLng(latlon.wgLat, latlon.wgLon), 18F))
        }
    }

    /**
     * 添加标记到地图
     */
    fun addMarkersToMap() {
        // A single station gets only a marker, with no line and no camera fit. Two or more are
        // split by isMatch, so reached and unreached stations go into separate polylines.
        if (linkMarkList?.size == 1) {
            for (mark in linkMarkList!!) {
                var lat = mark.lat
                var lon = mark.lon
                var latlon = MapUtil.bd09_To_Gcj02(lat.toDouble(), lon.toDouble())
                addMarker(LatLng(latlon.wgLat, latlon.wgLon), "目标名称：" + mark.stationName, "", mark.isMatch)
            }
        } else {
            //点集合，用于绘制线段
            val poiListMatch = ArrayList<LatLng>()
            val poiListNoMatch = ArrayList<LatLng>()
            for (bean in linkMarkList!!) {
                val lon = bean.lon
                val lat = bean.lat
                val poi = MapUtil.bd09_To_Gcj02(lat.toDouble(), lon.toDouble())
                if (bean.isMatch) {
                    poiListMatch.add(LatLng(poi.wgLat, poi.wgLon))
                } else {
                    poiListNoMatch.add(LatLng(poi.wgLat, poi.wgLon))
                }

                // Each station gets its own marker whether it is matched or not; the isMatch flag
                // only selects the icon.
                addMarker(LatLng(poi.wgLat, poi.wgLon), "目标名称：" + bean.stationName, "", bean.isMatch)
            }
            drawLine(poiListMatch, poiListNoMatch)
        }

    }

    /**
     * 绘制用户轨迹
     */
    fun setUserTrack() {
        // Needs at least two fixes to form a line. The stored points are BD-09, so each is
        // converted back to GCJ-02 before drawing.
        if (saveAllLocationList.size > 1) {
            val poiListMatch = ArrayList<LatLng>()
            for (bean in saveAllLocationList!!) {
                val lon = bean.lon
                val lat = bean.lat
                val poi = MapUtil.bd09_To_Gcj02(lat, lon)
                poiListMatch.add(LatLng(poi.wgLat, poi.wgLon))
            }
            drawUserLine(poiListMatch)
        }
    }

    /**
     * 添加中心点
     *
     * @param latlng
     */
    fun addMarker(latlng: LatLng) {
        // Only the first call creates the marker; later positions move it through setPosition in
        // onLocationChanged.
        if (mLocMarker != null) {
            return
        }
        val options = MarkerOptions()
        options.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(resources, R.mipmap.navi_map_gps_locked)))
        // Anchoring at the centre puts the icon's middle on the fix rather than its bottom edge.
        options.anchor(0.5f, 0.5f)
        options.position(latlng)
        mLocMarker = aMap?.addMarker(options)
    }

    /**
     * 添加标记到地图
     *
     * @param poi
     * @param title
     * @param snippets
     */
    fun addMarker(poi: LatLng, title: String, snippets: String, isMatch: Boolean) {
        var bitmap = BitmapDescriptorFactory
                .fromResource(R.drawable.red_dot1)
        // red_dot2 marks a reached station and red_dot1 an unreached one.
        if (isMatch) {
            bitmap = BitmapDescriptorFactory
                    .fromResource(R.drawable.red_dot2)
        }
        val ooA = MarkerOptions()
        ooA.icon(bitmap)
        ooA.position(poi)
        ooA.anchor(0.5f, 0.5f)
        ooA.draggable(true)
        val marker = ooA
                .position(poi)
                .draggable(true).zIndex(9f)
        aMap?.addMarker(marker)
    }

    /**
     * 绘制用户轨迹
     *
     * @param poiListMatch
     */
    private fun drawUserLine(poiListMatch: ArrayList<LatLng>) {
        // The camera is fitted to the whole track with 30 px padding, so each new fix re-frames
        // the full path walked so far.
        val builder = LatLngBounds.Builder()

        for (latLng in poiListMatch) {
            builder.include(latLng)
        }

        if (poiListMatch.size > 0) {
            val ooPolylineMatch = PolylineOptions().width(10f).color(Color.BLUE)
            ooPolylineMatch.addAll(poiListMatch)
            aMap?.addPolyline(ooPolylineMatch)
        }
        aMap?.animateCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), 30))
    }

    /**
     * 划线
     *
     * @param poiListMatch
     * @param poiListNoMatch
     */
    private fun drawLine(poiListMatch: ArrayList<LatLng>, poiListNoMatch: ArrayList<LatLng>) {
        // Bounds take in both matched and unmatched points so that the camera shows the whole
        // line.
        val builder = LatLngBounds.Builder()

        for (latLng in poiListMatch) {
            builder.include(latLng)
        }

        for (latLng in poiListNoMatch) {
            builder.include(latLng)
        }

        if (poiListMatch.size > 0) {
            val ooPolylineMatch = PolylineOptions().width(10f).color(Color.argb(255, 162, 162, 159))
            ooPolylineMatch.addAll(poiListMatch)
            aMap?.addPolyline(ooPolylineMatch)
        }
        if (poiListNoMatch.size > 0) {
            val ooPolyline = PolylineOptions().width(10f).color(Color.argb(255, 162, 162, 159))
            ooPolyline.addAll(poiListNoMatch)
            aMap?.addPolyline(ooPolyline)
        }
        aMap?.animateCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), 30))

    }

    /**
     * 设置定位信息实体类
     */
    fun setLocationData(aMapLocation: AMapLocation): PatrolLocationBean {
        val lon = aMapLocation.longitude
        val lat = aMapLocation.latitude
        // AMap reports GCJ-02, and points are converted to BD-09 before storing so that they match
        // the station coordinates the server uses.
        val gcj02_To_Bd09 = MapUtil.gcj02_To_Bd09(lat, lon)
        var locationBean = PatrolLocationBean(gcj02_To_Bd09.wgLon, gcj02_To_Bd09.wgLat, aMapLocation?.accuracy!!)
        locationBean.provice = aMapLocation.province
        locationBean.city = aMapLocation.city
        locationBean.district = aMapLocation.district
        locationBean.content = aMapLocation.address
        locationBean.lbstype = aMapLocation.locationType
        locationBean.errorCode = aMapLocation.errorCode
        locationBean.address = aMapLocation.address
        // createTime is the fix's own timestamp rather than the upload time, so queued points keep
        // their real times.
        val df = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")//设置日期格式
        locationBean.createTime = df.format(Date(aMapLocation.time))
        // A fix without an address is flagged with errorCode 101, replacing the client's own code,
        // even when the position itself was valid.
        if (locationBean.address.isNullOrEmpty()) {
            locationBean.errorCode = 101
        }
        return locationBean
    }

    /**
     * 位置定位信息
     *
     * @param amapLocation
     */
    override fun onLocationChanged(amapLocation: AMapLocation?) {
        // The diagnostic text is built for both success and failure.
        val sb = StringBuffer()
        if (amapLocation?.errorCode == 0) {
            sb.append("定位成功" + "\n")
            sb.append("定位类型: " + amapLocation.locationType + "\n")
            sb.append("经    度    : " + amapLocation.longitude + "\n")
            sb.append("纬    度    : " + amapLocation.latitude + "\n")
            sb.append("精    度    : " + amapLocation.accuracy + "米" + "\n")
            sb.append("提供者    : " + amapLocation.provider + "\n")

            sb.append("速    度    : " + amapLocation.speed + "米/秒" + "\n")
            sb.append("角    度    : " + amapLocation.bearing + "\n")
            // 获取当前提供定位服务的卫星个数
            sb.append("星    数    : " + amapLocation.satellites + "\n")
            sb.append("国    家    : " + amapLocation.country + "\n")
            sb.append("省            : " + amapLocation.province + "\n")
            sb.append("市            : " + amapLocation.city + "\n")
            sb.append("城市编码 : " + amapLocation.cityCode + "\n")
            sb.append("区            : " + amapLocation.district + "\n")
            sb.append("区域 码   : " + amapLocation.adCode + "\n")
            sb.append("地    址    : " + amapLocation.address + "\n")
            sb.append("兴趣点    : " + amapLocation.poiName + "\n")
        } else {
            //定位失败
            sb.append("定位失败" + "\n")
            sb.append("错误码:" + amapLocation?.errorCode + "\n")
            sb.append("错误信息:" + amapLocation?.errorInfo + "\n")
            sb.append("错误描述:" + amapLocation?.locationDetail + "\n")
        }
        //获取定位质量报告
        sb.append("***定位质量报告***").append("\n")
        sb.append("* WIFI开关：").append(if (amapLocation?.locationQualityReport?.isWifiAble!!) "开启" else "关闭").append("\n")
        //获取GPS的当前状态
        sb.append("* GPS星数：").append(amapLocation?.locationQualityReport!!.gpsSatellites).append("\n")
        sb.append("* 网络类型：" + amapLocation!!.locationQualityReport.gpsStatus).append("\n")
        sb.append("****************").append("\n")
        sb.toString()
        // Only successful fixes (errorCode 0) move the map, queue points or match stations.
        if (amapLocation?.errorCode == 0) {
            val location = LatLng(amapLocation!!.latitude, amapLocation!!.longitude)
            if (!mFirstFix) {
                mFirstFix = true
                addCircle(location, amapLocation!!.accuracy.toDouble())//添加定位精度圆
                addMarker(location)//添加定位图标
                mSensorHelper?.setCurrentMarker(mLocMarker)//定位图标旋转
                aMap?.moveCamera(CameraUpdateFactory.newLatLngZoom(location, 18f))
            } else {
                mCircle?.setCenter(location)
                mCircle?.setRadius(amapLocation!!.accuracy.toDouble())
                mLocMarker?.setPosition(location)
                aMap?.moveCamera(CameraUpdateFactory.changeLatLng(location))
            }
            //记录是否需要保存，距上一个保存点较远或者尚无保存点
            var isOverMillion = false
            //判断是否需要上传到达标记
            var isMatched = false
            // Compares the new fix with the last queued point, converted back to GCJ-02. The code
            // treats GetDistance as kilometres, so *1000 gives metres: 0.12 km becomes 120 m,
            // which is over 100, so the point is kept.
            if (saveLocationList.size > 0) {
                var last = saveLocationList[saveLocationList.size - 1] as PatrolLocationBean
                var gcj = MapUtil.bd09_To_Gcj02(last.lat, last.lon)
                var distance = MapUtil.GetDistance(location.latitude, location.longitude, gcj.wgLat, gcj.wgLon)
                if (distance * 1000 > 100) {
                    isOverMillion = true
                }
            } else {
                // An empty queue always accepts the fix, so the first point after each successful
                // upload is kept.
                isOverMillion = true
            }
            //保存到达标记点列表
            var ref1 = ArrayList<PatrolLineMarkBean>()
            // Checks only stations not yet matched. A station is reached when the fix is closer
            // than its miss radius in metres, measured against its gcj02 coordinates.
            for (mark in linkMarkList!!) {
                if (!mark.isMatch) {
                    val d = MapUtil.GetDistance(mark.gcj02lat.toDouble(), mark.gcj02lon.toDouble(), location.latitude, location.longitude)
                    if (d * 1000 < mark.miss) {
                        mark.isMatch = true
                        isMatched = true
                        // Stations already uploaded, such as those restored by getStartPatrol, are
                        // marked but not sent again.
                        if (!mark.isUpload!!) {
                            ref1.add(mark)
                        }
                    }
                }
            }
            var loc = setLocationData(amapLocation)
            if (isOverMillion || isMatched) {
                // On a match the fix goes out immediately as "position" together with the queued
                // points and new stations. It is not queued here; requeueFailed adds it if the
                // upload fails.
                if (isMatched) {
                    uploadData(saveLocationList, loc, ref1, false, false)
                } else {
                    saveLocationList.add(loc!!)
                }
            }
            // Every successful fix goes into the full track regardless of distance; only
            // saveLocationList is thinned to 100 m steps.
            saveAllLocationList.add(loc!!)
            setUserTrack()//绘制用户轨迹
        }

    }


    fun setCoverage() {
        tv_reachTheStandard.setText("达标率：" + sectionBean?.targetCoverage + "%")
        // For example, 2 of 3 matched gives 66.67, which toInt shows as 66%.
        val double = linkMarkList?.filter { it.isMatch == true }!!.size.toDouble() / linkMarkList?.size!!.toDouble() * 100
        tv_coverage.setText("覆盖率：" + double.toInt() + "%")
        // Automatic ending needs every station matched and the start record loaded. isAutoOver
        // makes the success handler show the completion alert instead of a toast.
        if (double == 100.toDouble() && startBean != null) {
            isAutoOver = true
            uploadData(saveLocationList, null, null, true, true)
        }
    }

    /**
     * 保存到达位置信息
     */
    fun uploadData(noPositionList: List<PatrolLocationBean>?, position: PatrolLocationBean?, stationList: List<PatrolLineMarkBean>?, isEnd: Boolean, isClose: Boolean) {
        var params = HashMap<String, String>()
        params.put("saveId", startBean?.id.toString())
        //isOver为1，本次巡线未巡完，isOver为2，该巡线完全完成巡检
        params.put("isOver", if (isEnd) "2" else "1")
        if (noPositionList != null && noPositionList.isNotEmpty()) {
            params.put("noPositionJson", Gson().toJson(noPositionList))
        }
        if (stationList != null && stationList.isNotEmpty()) {
            params.put("stationJson", Gson().toJson(stationList))
        }
        if (position != null) {
            params.put("position", Gson().toJson(position))
        }
        // A snapshot of the queue taken before the request. On success only these exact objects
        // (compared by identity) are removed, so points added while the request is in flight stay
        // queued.
        val sentPoints = noPositionList?.toList()
        HttpCall.request(this, URLConstant.GET_SAVE_POINT_PATROL, params, object : GsonHttpCallback<BaseBean>() {
            override fun onSuccess(result: ResultHolder<BaseBean>) {
                // The sent points are removed from saveLocationList and stations marked uploaded
                // only when result is 1.
                // On failure the points stay queued and are sent with the next upload.
                if (result.result == 1) {
                    sentPoints?.let { sent -> saveLocationList.removeAll { p -> sent.any { it === p } } }
                    stationList?.forEach { it.isUpload = true }
                    // Ending closes with RESULT_OK: after the completion alert when isAutoOver is
                    // set, or after a toast otherwise.
                    if (isEnd) {
                        if (isAutoOver) {
                            this@PatrolSectionMapActivity.alert("提示", "达标率已达100%，本次巡线已结束", "确定", null) { o, i, result ->
                                if (i == 0) {

                                    o.setResult(Activity.RESULT_OK)
                                    o.finish()
                                }
                            }
                        } else {
                            toast("巡检结束")
                            setResult(Activity.RESULT_OK)
                            finish()
                        }
                    } else {
                        // Not ending: the map and coverage are redrawn. setCoverage may reach 100%
                        // here and start a final upload. A pause (isClose) then closes the screen.
                        addMarkersToMap()
                        setCoverage()
                        setUserTrack()
                        if(isClose){
                            toast("暂停巡检")
                            setResult(Activity.RESULT_OK)
                            finish()
                        }
                    }
                } else {
                    // A reply other than 1 is handled like a network failure.
                    requeueFailed(position, stationList)
                }
            }

            override fun onFailure(msg: String, errorCode: Int) {
                toast(msg)
                requeueFailed(position, stationList)
            }

        })
    }

    private fun requeueFailed(position: PatrolLocationBean?, stationList: List<PatrolLineMarkBean>?) {
        // The matched fix joins the queue so that the next upload sends it in noPositionJson.
        // Stations are reset to unmatched, so a later fix inside their radius matches them again
        // and resends them.
        position?.let { saveLocationList.add(it) }
        stationList?.forEach { it.isMatch = false }
    }

    /**
     * 获取巡检及巡检线段记录信息
     */
    private fun getStartPatrol() {
        var params = HashMap<String, String>()
        if (sectionBean != null) {
            // Without a section no lineId is sent, and the request goes out with empty parameters.
            params.put("lineId", sectionBean?.id.toString())
        }
        HttpCall.request(this, URLConstant.GET_START_PATROL, params, object : GsonHttpCallback<PatrolSectionStartBean>() {
            override fun onSuccess(result: ResultHolder<PatrolSectionStartBean>) {
                startBean = result.getData()
                // From here on, matching and coverage use the server's lineData instead of the
                // intent's list.
                linkMarkList = startBean?.lineData as ArrayList<PatrolLineMarkBean>
                // When resuming, each child record's stationIds is one id or a comma-separated
                // list, for example "3,7". Those stations are set both matched and uploaded so
                // that they are not sent again.
                if (!isNew && !startBean?.childList?.isEmpty()!!) {
                    startBean?.childList?.forEach {
                        if (it.stationIds != null) {
                            if (it.stationIds.contains(",")) {
                                var strings = it.stationIds.split(",")
                                strings.forEach {
                                    linkMarkList?.forEach {mark->
                                        if(it == mark.stationId.toString()){
                                            mark.isMatch = true
                                            mark.isUpload =true
                                        }

                                    }
                                }
                            } else {
                                linkMarkList?.forEach {mark->
                                    if(it.stationIds.equals(mark.stationId.toString())){
                                        mark.isMatch = true
                                        mark.isUpload =true
                                    }

                                }
                            }
                        }
                    }
                    // Redraws only on this resume path, using the restored match state.
                    addMarkersToMap()
                    setCoverage()
                    setUserTrack()
                }
            }

            override fun onFailure(msg: String, errorCode: Int) {
                toast(msg)
                // Without a start record there is no saveId to upload to, so the screen closes.
                finish()
            }

        })
    }

    /**
     * 添加定位搜索圈
     *
     * @param latlng
     * @param radius
     */
    fun addCircle(latlng: LatLng, radius: Double) {
        val options = CircleOptions()
        options.strokeWidth(1f)
        options.fillColor(FILL_COLOR)
        options.strokeColor(STROKE_COLOR)
        options.center(latlng)
        options.radius(radius)
        // The circle is kept in mCircle so that later fixes can move it and resize it to the new
        // accuracy.
        mCircle = aMap?.addCircle(options)
    }

    /**
     * 开启定位
     */
    fun startLocation() {
        //初始化定位
        mlocationClient = AMapLocationClient(getApplicationContext())
        //初始化定位参数
        mLocationOption = AMapLocationClientOption()
        // Device_Sensors uses the device's GPS alone, GPS first and without the cache, with a fix
        // every 10 000 ms.
        mLocationOption?.locationMode = AMapLocationClientOption.AMapLocationMode.Device_Sensors
        mLocationOption?.interval = (1000 * 10).toLong()
        //设置定位结果包含地址
        mLocationOption?.setNeedAddress(true)
        mLocationOption?.isGpsFirst = true
        mLocationOption?.setLocationCacheEnable(false)
        //设置定位参数及监听
        mlocationClient?.setLocationOption(mLocationOption);
        mlocationClient?.setLocationListener(this);
        mlocationClient?.startLocation()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_CODE_LOCATION_SETTINGS) {
            // GPS is checked again on return from settings, because the user may have left it off.
            if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                startLocation()
            } else {
                this.toast("需打开GPS才能开始巡检")
                finish()
            }
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // The map view needs the saved state forwarded to it, along with onCreate, onResume,
        // onPause and onDestroy.
        bmapView.onSaveInstanceState(outState)
    }

    override fun onDestroy() {
        super.onDestroy()
        if (mLocMarker != null) {
            // Frees the marker, the map cache and the location client so that no further fixes
            // reach the destroyed activity.
            mLocMarker?.destroy()
        }
        aMap?.clear()
        aMap?.removecache()
        bmapView.removeAllViews()
        bmapView.onDestroy()
        if (mlocationClient != null) {
            mlocationClient?.onDestroy()
            mlocationClient = null
            mLocationOption = null
        }

    }

    override fun onResume() {
        super.onResume()
        // Sensor rotation resumes with the current marker, which onPause detached.
        if (mSensorHelper != null) {
            mSensorHelper?.registerSensorListener()
            mSensorHelper?.setCurrentMarker(mLocMarker)
        }
        bmapView.onResume()
    }

    override fun onPause() {
        super.onPause()
        if (mSensorHelper != null) {
            mSensorHelper?.unRegisterSensorListener()
            mSensorHelper?.setCurrentMarker(null)
        }
        bmapView.onPause()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Returning true consumes the back key so that the patrol cannot be left without the
        // end/pause upload.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            toast("请手动结束巡检")
            return true
        }
        return super.onKeyDown(keyCode, event)
    }
}
