/*
 * Drives an AMap screen for an inspection: location fixes arrive every ten seconds and move an
 * accuracy circle and a marker, and while the start/stop button has set isRunning, each fix is
 * also checked against the facility points and the route's table polygons. On startup, request
 * loads the server route, draws the earlier track in gray and each table outline in green, and
 * getFacilityListInfo loads the facility points and marks them. A fix inside any table polygon is
 * added to latLngList, drawn in blue, uploaded and fed to calculate, which combines the server and
 * local points into mileage and minutes. Facility uploads share uploadingPoints, which holds each
 * point until its post returns.
 */
package com.dordanix.yuerduo.activity.Inspection

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.BitmapFactory
import android.graphics.Color
import android.location.LocationManager
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.provider.Settings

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
import com.amap.api.maps2d.model.Marker
import com.amap.api.maps2d.model.MarkerOptions
import com.amap.api.maps2d.model.PolylineOptions
import com.google.gson.Gson
import com.dordanix.yuerduo.R
import com.dordanix.yuerduo.activity.BaseActivity
import com.dordanix.yuerduo.activity.infofeedback.InfoFeedbackAddActivity
import com.dordanix.yuerduo.activity.visit.FacilityInspectionClockActivity
import com.dordanix.yuerduo.bean.BaseBean
import com.dordanix.yuerduo.bean.ChannelRelationBean
import com.dordanix.yuerduo.bean.LocationBean
import com.dordanix.yuerduo.bean.RouteBean
import com.dordanix.yuerduo.bean.VisitPointAllBean
import com.dordanix.yuerduo.constant.URLConstant
import com.dordanix.yuerduo.extention.getDevicesID
import com.dordanix.yuerduo.net.GsonDialogHttpCallback
import com.dordanix.yuerduo.net.GsonHttpCallback
import com.dordanix.yuerduo.net.HttpCall
import com.dordanix.yuerduo.net.ResultHolder
import com.dordanix.yuerduo.util.MapUtil
import com.dordanix.yuerduo.util.SensorEventHelper
import com.dordanix.yuerduo.util.SystemEnv
import com.dorbeza.lightdialog.alert.AlertView
import com.dorbeza.lightdialog.common.listener.OnItemClickListener

import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date
import java.util.HashMap

import kotlinx.android.synthetic.main.activity_mark_customer_mileage_random_on_map.*

import org.jetbrains.anko.locationManager
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.toast

/**
 * 说明：主动标记自由行检
 */
class InspectMileageRandomActivity : BaseActivity(), AMapLocationListener {
    /**
     * Set from bmapView.map in onCreate, after bmapView.onCreate; every drawing method reaches the
     * map only through this field with safe calls.
     */
    private var aMap: AMap? = null
    var mlocationClient: AMapLocationClient? = null
    var mLocationOption: AMapLocationClientOption? = null
    /**
     * False until the first good fix creates the circle and marker and zooms to level 18; later
     * fixes only move them.
     */
    var mFirstFix: Boolean = false
    var mLocMarker: Marker? = null
    var mSensorHelper: SensorEventHelper? = null
    var mCircle: Circle? = null
    val STROKE_COLOR = Color.argb(180, 3, 145, 255)
    val FILL_COLOR = Color.argb(10, 0, 0, 180)
    /**
     * Flipped by the start/stop button; only while true are fixes checked against facilities and
     * tables, drawn as a track and uploaded.
     */
    var isRunning: Boolean = false
    /**
     * Epoch milliseconds; calculate takes the start from the first server position, or from
     * endTime when there is none.
     */
    var startTime: Long = 0
    var endTime: Long = 0
    var REQUEST_CODE_LOCATION_SETTINGS = 10001
    /**
     * Points from this session that fell inside a table polygon, in the AMap coordinates the fixes
     * arrive in.
     */
    var latLngList = ArrayList<LatLng>()
    /**
     * Server route positions converted from BD-09 to GCJ-02 so they line up with the fixes on the
     * map.
     */
    var historyLatLngList = ArrayList<LatLng>()
    /**
     * Scratch list reused for each table in request; it is copied into tablePolygons before its
     * closing point is appended.
     */
    var tableLatLngList = ArrayList<LatLng>()
    private var tablePolygons = ArrayList<Array<LatLng>>()
    /**
     * Points whose upload is still pending, compared by identity so the same object is not posted
     * twice while waiting.
     */
    private val uploadingPoints = ArrayList<ChannelRelationBean>()
    var routeBean: RouteBean? = null
    /**
     * Replaced by each GET_ALL_VISIT_POINT response; isMatch and isUpload are kept on these
     * objects.
     */
    var facilityPointList: List<ChannelRelationBean> = ArrayList()

    override fun onLocationChanged(amapLocation: AMapLocation?) {
        if (amapLocation != null) {
            // Fixes with a nonzero error code are dropped and change neither the map nor the
            // timing.
            if (amapLocation.errorCode == 0) {
                val location = LatLng(amapLocation.latitude, amapLocation.longitude)
                // Updated on every good fix, even when not running, so calculate uses the newest
                // fix time as the end of the duration.
                endTime = amapLocation.getTime()

                if (!isRunning) {
                    if (!mFirstFix) {
                        mFirstFix = true
                        addCircle(location, amapLocation.accuracy.toDouble())//添加定位精度圆
                        addMarker(location)//添加定位图标
                        mSensorHelper?.setCurrentMarker(mLocMarker)//定位图标旋转
                        aMap?.moveCamera(CameraUpdateFactory.newLatLngZoom(location, 18f))
                    } else {
                        mCircle?.setCenter(location)
                        mCircle?.setRadius(amapLocation.accuracy.toDouble())
                        mLocMarker?.setPosition(location)
                        aMap?.moveCamera(CameraUpdateFactory.changeLatLng(location))
                    }
                } else {
                    // Facility matching runs on every fix while running, whether or not the fix
                    // lies inside a table.
                    uploadFacilityCheck(amapLocation, setLocationData(amapLocation))

                    val latitude = location.latitude
                    val longitude = location.longitude
                    // isPtInPoly takes longitude before latitude. Each table is tested as its own
                    // polygon.
                    if (tablePolygons.any { MapUtil.isPtInPoly(longitude, latitude, it) }) {
                        // Only points inside a table are kept, so the blue track and the local
                        // mileage count just the parts walked inside the tables.
                        latLngList.add(location)
                        if (!mFirstFix) {
                            mFirstFix = true
                            addCircle(location, amapLocation.accuracy.toDouble())//添加定位精度圆
                            addMarker(location)//添加定位图标
                            mSensorHelper?.setCurrentMarker(mLocMarker)//定位图标旋转
                            aMap?.moveCamera(CameraUpdateFactory.newLatLngZoom(location, 18f))
                        } else {
                            mCircle?.setCenter(location)
                            mCircle?.setRadius(amapLocation.accuracy.toDouble())
                            mLocMarker?.setPosition(location)
                            aMap?.moveCamera(CameraUpdateFactory.changeLatLng(location))
                        }

                        // Each call adds a new polyline holding all points so far; earlier
                        // polylines stay on the map beneath it.
                        setTrack(latLngList)
                        // setLocationData is called a second time here, so the saved last location
                        // is written again before the track point is posted.
                        uploadLocation(setLocationData(amapLocation))
                        // Runs after the new point is added so the distance and end time include
                        // this fix.
                        calculate()
                    } else {
                        // Outside every table the fix only moves the marker and camera; nothing is
                        // recorded or uploaded.
                        if (!mFirstFix) {
                            mFirstFix = true
                            addCircle(location, amapLocation.accuracy.toDouble())//添加定位精度圆
                            addMarker(location)//添加定位图标
                            mSensorHelper?.setCurrentMarker(mLocMarker)//定位图标旋转
                            aMap?.moveCamera(CameraUpdateFactory.newLatLngZoom(location, 18f))
                        } else {
                            mCircle?.setCenter(location)
                            mCircle?.setRadius(amapLocation.accuracy.toDouble())
                            mLocMarker?.setPosition(location)
                            aMap?.moveCamera(CameraUpdateFactory.changeLatLng(location))
                        }
                    }
                }
            }
        }
    }

    /**
     * 描绘实时轨迹
     * @param poiList 坐标点集合
     */
    fun setTrack(poiList: ArrayList<LatLng>) {
        // Blue is the live track; gray is the server history and green the table outlines.
        val ooPolyline = PolylineOptions().width(5f).color(Color.BLUE)
        ooPolyline?.addAll(poiList)
        aMap?.addPolyline(ooPolyline)
    }

    /**
     * 描绘历史轨迹
     * @param poiList 坐标点集合
     */
    fun setHistoryTrack(poiList: ArrayList<LatLng>) {
        val ooPolyline = PolylineOptions().width(5f).color(Color.GRAY)
        ooPolyline?.addAll(poiList)
        aMap?.addPolyline(ooPolyline)
    }

    /**
     * 描绘目标轨迹
     * @param poiList 坐标点集合
     */
    fun setTableTrack(poiList: ArrayList<LatLng>) {
        val ooPolyline = PolylineOptions().width(5f).color(Color.GREEN)
        ooPolyline?.addAll(poiList)
        aMap?.addPolyline(ooPolyline)
    }


    //设置要上传的数据
    fun setLocationData(aMapLocation: AMapLocation): LocationBean {
        //高德坐标转为百度坐标
        val point = MapUtil.gcj02_To_Bd09(aMapLocation.latitude, aMapLocation.longitude)

        // The converted coordinates go into the bean, so uploads carry BD-09 values while the map
        // draws GCJ-02.
        val locationBean = LocationBean(point.wgLon, point.wgLat, aMapLocation.accuracy.toDouble())
        locationBean.provice = aMapLocation.province
        locationBean.city = aMapLocation.city
        locationBean.district = aMapLocation.district
        locationBean.content = aMapLocation.address
        locationBean.lbstype = aMapLocation.locationType
        locationBean.errorCode = aMapLocation.errorCode
        locationBean.address = aMapLocation.address
        // Formats with the device's default time zone; the server time strings are parsed back in
        // calculate with a shorter pattern.
        var df: SimpleDateFormat? = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        val date = Date(aMapLocation.time)
        locationBean.createTime = df?.format(date)
        val address = locationBean.address
        // A fix with no address is marked 101 even when its own error code is 0.
        if (address == null || address.isEmpty()) {
            locationBean.errorCode = 101
        }
        //保存定位成功的信息，用于其他需要定位的地方
        if (aMapLocation.errorCode == 0) {
            // The check reads the fix's code, not the bean's, so a bean marked 101 for a missing
            // address is still saved.
            SystemEnv.saveLatestSuccessLocation(this, locationBean)
        }

        return locationBean
    }

    /**
     * 检查是否在规定范围内然后请求接口
     * @param aMapLocation 高德返回的对象
     * @param locationBean 通用上传的对象
     */
    fun uploadFacilityCheck(aMapLocation: AMapLocation, locationBean: LocationBean) {
        // Every facility is tested on every running fix; a point can match and upload at most once
        // per loaded list, since isUpload stays true.
        for (point in facilityPointList) {
            // Facility coordinates are stored as BD-09 and are converted to GCJ-02 before
            // measuring against the AMap fix.
            val gcj = MapUtil.bd09_To_Gcj02(point.lat, point.lon)

            val distance = MapUtil.GetDistance(aMapLocation.latitude, aMapLocation.longitude, gcj.wgLat, gcj.wgLon)
            // The distance is scaled by 1000 before comparing with range1: a GetDistance result of
            // 0.04 becomes 40 and matches when range1 is 40 or more.
            if (distance * 1000 <= point.range1) {
                point.isMatch = true
                // isUpload turns true only in uploadData's success callback; while a post is
                // pending the point is skipped. isMatch stays true once set.
                if (!point.isUpload && uploadingPoints.none { it === point }) {
                    // Added before the post starts, so fixes that arrive before the reply skip
                    // this point.
                    uploadingPoints.add(point)
                    uploadData(point, locationBean)
                }
            }
        }
    }

    @SuppressLint("ResourceAsColor")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_mark_customer_mileage_random_on_map)

        // Falls back to "自由巡检" when getTitleStr is null or empty.
        topBar_title.text = if (getTitleStr() == null || getTitleStr()!!.isEmpty()) "自由巡检" else getTitleStr()
        // Back only shows a toast; the screen is left through the GPS dialog or the system back
        // key.
        topBar_back.setOnClickListener {
            toast("请手动结束")
        }
        //开始/结束巡检按钮
        lin_start_stop.setOnClickListener {
            // Stopping only clears isRunning and restores the button; the tracks and points
            // already drawn stay, and no end record is sent.
            if (isRunning) {
                tv_start_stop.text = "开始巡检"
                tv_start_stop.setTextColor(ContextCompat.getColor(this, R.color.white))
                lin_start_stop.background = resources.getDrawable(R.drawable.btn_bg_circle)
                isRunning = false
            } else {
                tv_start_stop.text = "结束巡检"
                tv_start_stop.setTextColor(ContextCompat.getColor(this, R.color.primary))
                lin_start_stop.background = resources.getDrawable(R.drawable.btn_bg_circle_white)
                isRunning = true

                // Starting reloads the route and facility list, which replaces facilityPointList
                // and with it the match and upload flags.
                request()
                getFacilityListInfo()
            }
        }
        // The map view must get onCreate before bmapView.map is read, or the map is not ready.
        bmapView.onCreate(savedInstanceState)// 此方法必须重写
        if (aMap == null) {
            aMap = bmapView.map
        }

        // Location starts only once GPS is on; otherwise the dialog decides between the settings
        // screen and leaving.
        val gps = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
        if (!gps) {
            var alertView: AlertView? = null
            // The click handler sets the dismiss listener first and then dismisses, so the chosen
            // action runs after the dialog has closed.
            alertView = AlertView("提示", "使用该功能需要打开GPS，是否前去设置？", "否", null, arrayOf("是"),
                    this, AlertView.Style.Alert,
                    OnItemClickListener { _, position ->
                        alertView?.setOnDismissListener {
                            // -1 为取消按钮
                            if (position != -1) {
                                // The result comes back in onActivityResult under
                                // REQUEST_CODE_LOCATION_SETTINGS, which checks GPS again.
                                val locationIntent = Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)
                                startActivityForResult(locationIntent, REQUEST_CODE_LOCATION_SETTINGS)
                            } else {
                                // Position -1 is the "否" cancel button; declining closes the
                                // screen.
                                finish()
                            }
                        }
                        alertView?.dismiss()
                    })
            // Not cancelable, so the dialog can only end through one of its buttons.
            alertView?.isCancelable = false
            alertView?.show()
        } else {
            startLocation()
        }

        aMap?.uiSettings?.isMyLocationButtonEnabled = true//设置默认定位按钮是否显示，非必需设置。
        aMap?.isMyLocationEnabled = true// 设置为true表示启动显示定位蓝点，false表示隐藏定位蓝点并不进行定位，默认是false。
        aMap?.myLocationType = AMap.LOCATION_TYPE_LOCATE

        mSensorHelper = SensorEventHelper(this)
        mSensorHelper?.registerSensorListener()

        // Route and facilities load at creation whether or not GPS is on, so markers and tracks
        // appear before the first fix.
        request()
        getFacilityListInfo()
        tv_function1.setOnClickListener {
            startActivity<InfoFeedbackAddActivity>("title" to "信息反馈")
        }
        tv_function2.setOnClickListener {
            startActivity<FacilityInspectionClockActivity>("title" to "打卡巡检")
        }

    }

    /**
     * 将巡检的设施信息上传
     * @param channelDetail 渠道关联的设置数据
     * @param locationBean 上传的位置信息
     */
    fun uploadData(channelDetail: ChannelRelationBean, locationBean: LocationBean) {
        // Builds a form for SAVE_VISIT_DATA recording one facility as visited at the given
        // location.
        val params = HashMap<String, String>()

        params["channelId"] = channelDetail.channelid.toString()
        params["utilityField"] = channelDetail.attributions.toString()      //设施属性
        // Start and end are both the current time in milliseconds, read by two separate calls.
        params["startDate"] = System.currentTimeMillis().toString()
        params["isCheckFrequencyInfo"] = "2"         //主动
        params["endDate"] = System.currentTimeMillis().toString()
        params["strategyId"] = ""
        params["roleType"] = "2"                 //角色类型
        params["checkStrategy"] = "1"                     //策略方式1、2代表自动匹配方式
        params["billDefine"] = "[]"                             //附件保存模块上传失败返回的ID串

        val gson = Gson()
        // The whole bean, including its BD-09 coordinates and error code, goes as one JSON string
        // under "location".
        val json = gson.toJson(locationBean)
        params.put("location", json)

        HttpCall.post(this, URLConstant.SAVE_VISIT_DATA, params, null,
                object : GsonHttpCallback<BaseBean>() {
                    override fun onSuccess(result: ResultHolder<BaseBean>) {
                        // Setting isUpload stops uploadFacilityCheck from posting this point
                        // again; the redraw then paints matched points with the second icon.
                        channelDetail.isUpload = true
                        uploadingPoints.removeAll { it === channelDetail }
                        addMarkersToMap()//重新组织数据添加覆盖物，改变覆盖物图标
                    }

                    override fun onFailure(msg: String, errorCode: Int) {
                        // Removing the point on failure lets the next fix inside range1 post it
                        // again.
                        uploadingPoints.removeAll { it === channelDetail }
                        toast(msg)
                    }

                    override fun onFinish() {
                        super.onFinish()
                    }
                })
    }

    /**
     * 上传轨迹信息
     * @param locationBean 上传的位置信息
     */
    fun uploadLocation(locationBean: LocationBean) {
        val params = HashMap<String, String>()
        // Null text fields are sent as empty strings; numbers go as their toString form.
        params.put("createTime", locationBean.createTime ?: "")
        params.put("lon", locationBean.lon.toString())
        params.put("lat", locationBean.lat.toString())
        params.put("provice", locationBean.provice ?: "")
        params.put("city", locationBean.city ?: "")
        params.put("district", locationBean.district ?: "")
        params.put("content", locationBean.content ?: "")
        params.put("lbstype", locationBean.lbstype.toString())
        params.put("radius", locationBean.radius.toString())

        // operType is a fixed 11 on every track upload.
        params.put("operType", 11.toString())
        params.put("deviceId", this.getDevicesID())
        // Both callbacks are empty, so a failed track upload is neither retried nor reported.
        HttpCall.request(
                applicationContext, URLConstant.UPLOAD_LOCATION, params,
                object : GsonHttpCallback<BaseBean>() {
                    override fun onSuccess(result: ResultHolder<BaseBean>) {
                    }

                    override fun onFailure(msg: String, errorCode: Int) {
                    }
                })
    }


    /*** 开始定位 */
    fun startLocation() {
        //初始化定位
        mlocationClient = AMapLocationClient(applicationContext)
        // Each call builds a new client, so it runs once from onCreate or once from
        // onActivityResult after the settings screen.
        mLocationOption = AMapLocationClientOption()
        //设置定位模式为高精度模式
        mLocationOption?.locationMode = AMapLocationClientOption.AMapLocationMode.Hight_Accuracy
        //设置定位间隔,单位毫秒,默认为2000ms
        mLocationOption?.interval = 1000L * 10
        // 设置是否返回地址信息（默认返回地址信息）
        mLocationOption?.setNeedAddress(true)//顯示地址
        // GPS first with the cache off favours fresh fixes; the address request feeds
        // setLocationData's missing-address check.
        mLocationOption?.setGpsFirst(true)//gps優先
        mLocationOption?.isLocationCacheEnable = false
        mlocationClient?.setLocationOption(mLocationOption)
        mlocationClient?.setLocationListener(this)
        mlocationClient?.startLocation();
    }

    /**
     * The circle's radius is the fix accuracy, so a fix accurate to 30 gets a 30-unit ring.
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

    /**
     * Returns early once a marker exists, so later calls never add a second location marker.
     */
    fun addMarker(latlng: LatLng) {
        if (mLocMarker != null) {
            return
        }
        val options = MarkerOptions()
        options.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(
                resources, R.mipmap.navi_map_gps_locked)))
        // The centred anchor keeps the icon over the fix when the sensor helper rotates it.
        options.anchor(0.5f, 0.5f)
        options.position(latlng)
        mLocMarker = aMap?.addMarker(options)
    }

    /**
     * 开始巡检时开始计算数据
     */
    fun calculate() {
        //新建列表用于计算总公里数
        var allist = ArrayList<LatLng>()
        //将后台返回的坐标数据和巡检后生成的坐标数据添加
        allist.addAll(historyLatLngList)
        // Server history comes first, then this session's points, so the mileage counts both parts
        // as one path.
        allist.addAll(latLngList)
        //算出当前里程数
        val tempMile: String = MapUtil.getCuriseDis(allist).toString()
        //根据有无后台数据算出巡检开始时间
        val length = routeBean?.positions?.size
        // The server times are parsed without seconds; parse throws ParseException if a string
        // does not match this pattern.
        val year = SimpleDateFormat("yyyy-MM-dd HH:mm")
        if (length != null && length > 0) {
            // Runs only when the route has positions, so the !! calls here do not see null.
            startTime = year.parse(routeBean!!.positions!![0].createtimeStr).time
            if (latLngList.size == 0) {
                // With no local points yet, the duration ends at the last server position instead
                // of the last fix time.
                endTime = year.parse(routeBean!!.positions!![routeBean!!.positions!!.size - 1].createtimeStr).time
            }
        }
        //如果服务器和当前巡检没有数据则开始结束时间为同一时间
        if ((routeBean?.positions?.size ?: 0) == 0 && startTime == 0L) {
            // With no server positions, the first call takes the latest fix time as the start, so
            // the duration counts from that fix.
            startTime = endTime
        }
        //总时长（结束时间-开始时间）
        val duringTime = (endTime - startTime) / 1000 / 60
        //格式化文字
        tv_duration.text = "时长：" + routeBean?.duration + "/" + String.format("%s", duringTime) + "分"
        // Each label shows the server value, then the local one; the minutes come from
        // whole-number division, so 08:00 to 08:45:30 is 2 730 000 ms, which gives 45 minutes.
        tv_mileages.text = "里程：" + routeBean?.mail + "/" + tempMile + "千米"
    }

    /**
     * 根据后台返回的值描绘轨迹和添加覆盖物
     */
    fun addMarkersToMap() {

        // Each call adds a new marker per facility on top of earlier ones; the icon depends on
        // isMatch at that moment.
        for (bean in facilityPointList) {
            val tpoi = MapUtil.bd09_To_Gcj02(bean.lat, bean.lon)
            addMarker(LatLng(tpoi.wgLat, tpoi.wgLon), "目标名称：" + bean.channelCompanyName, "", bean.isMatch)
        }
    }

    /**
     * 设置自定义标注
     * @param poi 坐标对象
     */
    fun addMarker(poi: LatLng, title: String, snippets: String, isMatch: Boolean) {
        // red_dot1 means not yet matched; red_dot2 means the fix has come within range1.
        var bitmap = BitmapDescriptorFactory.fromResource(R.drawable.red_dot1)
        if (isMatch) {
            bitmap = BitmapDescriptorFactory.fromResource(R.drawable.red_dot2)
        }

        val marker = MarkerOptions().icon(bitmap).position(poi).anchor(0.5f, 0.5f).draggable(true)

        // zIndex 9 draws facility markers above overlays with a lower z-index.
        marker.position(poi).draggable(true).zIndex(9f)

        aMap?.addMarker(marker)
    }

    /**
     * Sends an empty form; on success the facility list and its markers are replaced.
     */
    private fun getFacilityListInfo() {
        val params = HashMap<String, String>()

        HttpCall.request(this, URLConstant.GET_ALL_VISIT_POINT, params, object : GsonHttpCallback<VisitPointAllBean>() {
            override fun onSuccess(result: ResultHolder<VisitPointAllBean>) {
                val data = result.data
                if (data != null) {
                    // A response with no data keeps the current list and markers.
                    facilityPointList = data.points
                    addMarkersToMap()
                }
            }

            override fun onFailure(msg: String, errorCode: Int) {
                toast(msg)
            }
        })
    }

    private fun request() {
        // The dialog callback shows a "正在查询" progress dialog while the route is loading.
        HttpCall.request(this, URLConstant.QUERY_MY_ROUTE, null, object : GsonDialogHttpCallback<RouteBean>(this, "正在查询") {
            override fun onSuccess(result: ResultHolder<RouteBean>) {
                super.onSuccess(result)
                routeBean = result.data

                if (routeBean != null && routeBean?.positions != null) {
                    // The old gray polyline stays on the map; only the list is replaced.
                    historyLatLngList.clear()
                    routeBean?.positions?.map { item ->
                        val tpoi = MapUtil.bd09_To_Gcj02(item.lat, item.lon)
                        // historyLatLngList is cleared above, so each response replaces the
                        // earlier points.
                        historyLatLngList.add(LatLng(tpoi.wgLat, tpoi.wgLon))
                    }

                    setHistoryTrack(historyLatLngList)
                }

                if (routeBean != null && routeBean?.tables != null) {
                    // Cleared first so repeated requests do not pile up old polygons for the
                    // point-in-polygon test.
                    tablePolygons.clear()
                    routeBean?.tables?.map { item ->
                        tableLatLngList.clear()
                        item.forEach {
                            val tpoi = MapUtil.bd09_To_Gcj02(it.lat, it.lon)
                            tableLatLngList.add(LatLng(tpoi.wgLat, tpoi.wgLon))
                        }
                        // Copied before the closing point is appended and before the next table
                        // clears the scratch list.
                        tablePolygons.add(tableLatLngList.toTypedArray())
                        //将目标轨迹点闭合
                        if (tableLatLngList.size > 0) {
                            // Repeats the first point so the green outline is drawn closed; an
                            // empty table draws nothing.
                            tableLatLngList.add(tableLatLngList[0])
                        }
                        setTableTrack(tableLatLngList)
                    }
                }

                // Runs even when the route has no positions or tables, so the labels always show
                // the server totals.
                calculate()
            }

            override fun onFailure(msg: String, errorCode: Int) {
                super.onFailure(msg, errorCode)
                // Beyond the base callback's handling, only errorCode 5 shows its message here.
                if (errorCode == 5) {
                    toast(msg)
                }
            }
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Other request codes pass through to the base class untouched.
        if (requestCode == REQUEST_CODE_LOCATION_SETTINGS) {
            //检查GPS是否打开
            if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                startLocation()
            } else {
                toast("需打开GPS才能开始巡检")
                finish()
            }
        }
    }


    /**
     * 方法必须重写
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // The map view keeps its own state and must receive this bundle.
        bmapView.onSaveInstanceState(outState)
    }

    override fun onDestroy() {
        super.onDestroy()
        // The marker and map cache go first, then the view, and the location client is stopped and
        // dropped last.
        mLocMarker?.destroy()
        aMap?.clear()
        aMap?.removecache()
        bmapView.removeAllViews()
        bmapView.onDestroy()
        if (null != mlocationClient) {
            mlocationClient?.onDestroy()
            mlocationClient = null
            mLocationOption = null
        }

    }

    override fun onResume() {
        super.onResume()
        // onPause nulls the helper, so resuming builds a new one and reattaches the location
        // marker for rotation.
        if (mSensorHelper == null) {
            mSensorHelper = SensorEventHelper(this)
            mSensorHelper?.setCurrentMarker(mLocMarker)
        }
        mSensorHelper?.registerSensorListener();
        bmapView.onResume()
    }

    override fun onPause() {
        super.onPause()
        // Stops sensor updates while hidden and drops the marker so rotation does not act on a
        // paused map.
        if (mSensorHelper != null) {
            mSensorHelper?.unRegisterSensorListener()
            mSensorHelper?.setCurrentMarker(null)
            mSensorHelper = null
        }
        bmapView.onPause()
    }

    override fun finish() {
        // Only delegates, so finishing behaves as in BaseActivity.
        super.finish()
    }
}
