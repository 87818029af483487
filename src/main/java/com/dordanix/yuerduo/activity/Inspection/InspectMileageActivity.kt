/*
 * Records an inspection walk on an AMap map. A location client delivers a fix about once a minute
 * to onLocationChanged, which moves the position marker and accuracy circle. When the fix lies
 * inside one of the inspection tables, it also appends the fix to the current track, uploads it
 * and recomputes the totals. request() loads the user's route from the server, draws earlier
 * positions as a grey track and each table outline in green, and fills tablePolygons, so fixes
 * that arrive before it succeeds are never counted. calculate() combines the history and the
 * current track into the distance and duration labels. Location starts only once GPS is on, and
 * the screen can only be left through the top-right button.
 */
package com.dordanix.yuerduo.activity.Inspection

import android.content.Intent
import android.graphics.BitmapFactory
import android.graphics.Color
import android.location.LocationManager
import android.os.Bundle
import android.provider.Settings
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
import com.amap.api.maps2d.model.Marker
import com.amap.api.maps2d.model.MarkerOptions
import com.amap.api.maps2d.model.PolylineOptions
import com.dordanix.yuerduo.R
import com.dordanix.yuerduo.activity.BaseActivity
import com.dordanix.yuerduo.activity.infofeedback.InfoFeedbackListActivity
import com.dordanix.yuerduo.bean.BaseBean
import com.dordanix.yuerduo.bean.LocationBean
import com.dordanix.yuerduo.bean.RouteBean
import com.dordanix.yuerduo.constant.URLConstant
import com.dordanix.yuerduo.extention.devicesID
import com.dordanix.yuerduo.net.GsonDialogHttpCallback
import com.dordanix.yuerduo.net.GsonHttpCallback
import com.dordanix.yuerduo.net.HttpCall
import com.dordanix.yuerduo.net.ResultHolder
import com.dordanix.yuerduo.util.MapUtil
import com.dordanix.yuerduo.util.SensorEventHelper
import com.dordanix.yuerduo.util.SystemEnv
import com.dorbeza.lightdialog.alert.AlertView
import com.dorbeza.lightdialog.common.listener.OnDismissListener
import com.dorbeza.lightdialog.common.listener.OnItemClickListener

import java.text.SimpleDateFormat
import java.util.Date

import kotlinx.android.synthetic.main.activity_mark_customer_mileage_on_map.*
import org.jetbrains.anko.locationManager
import org.jetbrains.anko.onClick
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.toast

/**
 * The activity registers itself as the location listener in startLocation, so onLocationChanged
 * runs on every fix from mlocationClient.
 */
class InspectMileageActivity : BaseActivity(), AMapLocationListener {
    var mlocationClient: AMapLocationClient? = null
    var mLocationOption: AMapLocationClientOption? = null
    var mLocMarker: Marker? = null
    var mSensorHelper: SensorEventHelper? = null
    var mCircle: Circle? = null
    /**
     * Set by the first successful fix, whether inside a table or not; until then a fix creates the
     * circle and marker and zooms to level 18 instead of just moving them.
     */
    var mFirstFix = false
    private var aMap: AMap? = null
    /**
     * The accuracy circle's outline is mostly opaque, while the fill below has alpha 10, so the
     * map stays visible under it.
     */
    val STROKE_COLOR = Color.argb(180, 3, 145, 255)
    val FILL_COLOR = Color.argb(10, 0, 0, 180)
    /**
     * Both are in milliseconds; calculate turns their difference into whole minutes.
     */
    var startTime: Long = 0
    var endTime: Long = 0
    /**
     * Matched in onActivityResult to recognise the return from the location settings screen.
     */
    var REQUEST_CODE_LOCATION_SETTINGS = 10001
    var routeBean: RouteBean? = null

    /**
     * Fixes from this session that fell inside a table, in arrival order; it only grows, and each
     * counted fix redraws all of it.
     */
    var latLngList: ArrayList<LatLng> = ArrayList()

    /**
     * Server positions converted with bd09_To_Gcj02, filled by request; calculate places them
     * before latLngList when measuring distance.
     */
    var historyLatLngList: ArrayList<LatLng> = ArrayList()
    var tableLatLngList: ArrayList<LatLng> = ArrayList()

    /**
     * One closed vertex array per table, tested in onLocationChanged; it is empty until request
     * succeeds.
     */
    private var tablePolygons: ArrayList<Array<LatLng>> = ArrayList()

    /**
     * 定位成功后回调函数
     */
    override fun onLocationChanged(amapLocation: AMapLocation?) {
        // Error code 0 marks a successful fix; any other code is ignored, so failed fixes neither
        // move the marker nor change endTime.
        if (amapLocation != null && amapLocation!!.errorCode == 0) {
            val location = LatLng(amapLocation!!.latitude, amapLocation!!.longitude)
            // calculate reads this as the end of the walk when it computes the duration.
            endTime = amapLocation!!.time
            // Each table is tested as its own polygon. Only fixes inside one of them are kept in
            // the track, uploaded and counted;
            // fixes outside only move the marker and circle.
            if (tablePolygons.any { MapUtil.isPtInPoly(location.longitude, location.latitude, it) }) {
                latLngList.add(location)
                if (!mFirstFix) {
                    mFirstFix = true
                    addCircle(location, amapLocation!!.accuracy.toDouble())//添加定位精度圆
                    addMarker(location)//添加定位图标
                    mSensorHelper?.setCurrentMarker(mLocMarker)//定位图标旋转
                    aMap?.moveCamera(CameraUpdateFactory.newLatLngZoom(location, 18f))
                } else {
                    // Later fixes reuse the circle and marker, only moving them and resizing the
                    // circle to the new accuracy.
                    mCircle?.setCenter(location)
                    mCircle?.setRadius(amapLocation!!.accuracy.toDouble())
                    mLocMarker?.position = location
                    aMap?.moveCamera(CameraUpdateFactory.changeLatLng(location))
                }
                // Each counted fix adds another polyline holding the whole current track, rather
                // than extending the previous one.
                setTrack(latLngList)
                setLocationData(amapLocation!!)
                calculate()
            } else {
                // This is the same marker handling as above, but without recording, uploading or
                // recomputing.
                if (!mFirstFix) {
                    mFirstFix = true
                    addCircle(location, amapLocation!!.accuracy.toDouble())//添加定位精度圆
                    addMarker(location)//添加定位图标
                    mSensorHelper?.setCurrentMarker(mLocMarker)//定位图标旋转
                    aMap?.moveCamera(CameraUpdateFactory.newLatLngZoom(location, 18f))
                } else {
                    mCircle?.setCenter(location)
                    mCircle?.setRadius(amapLocation!!.accuracy.toDouble())
                    mLocMarker?.position = location
                    aMap?.moveCamera(CameraUpdateFactory.changeLatLng(location))
                }
            }
        }
    }

    /**
     * Blue polyline for this session's counted track.
     */
    fun setTrack(poiList: ArrayList<LatLng>) {
        val ooPolyline = PolylineOptions().width(5f).color(Color.BLUE)
        ooPolyline.addAll(poiList)
        aMap?.addPolyline(ooPolyline)
    }


    /**
     * Grey polyline for positions loaded from the server.
     */
    fun setHistoryTrack(poiList: ArrayList<LatLng>) {
        val ooPolyline = PolylineOptions().width(5f).color(Color.GRAY)
        ooPolyline.addAll(poiList)
        aMap?.addPolyline(ooPolyline)
    }


    /**
     * Green polyline for one table outline, already closed by request.
     */
    fun setTableTrack(poiList: ArrayList<LatLng>) {
        val ooPolyline = PolylineOptions().width(5f).color(Color.GREEN)
        ooPolyline.addAll(poiList)
        aMap?.addPolyline(ooPolyline)
    }

    fun setLocationData(aMapLocation: AMapLocation) {
        val lon = aMapLocation!!.longitude
        val lat = aMapLocation!!.latitude
        // The GCJ-02 fix is passed through MapUtil.gcj02_To_Bd09 before upload, while request
        // converts stored positions the other way when loading history.
        val gps = MapUtil.gcj02_To_Bd09(lat, lon)
        val locationBean = LocationBean(gps.wgLon, gps.wgLat, aMapLocation!!.accuracy.toDouble())
        locationBean.provice = aMapLocation!!.province
        locationBean.city = aMapLocation!!.city
        locationBean.district = aMapLocation!!.district
        locationBean.content = aMapLocation!!.address
        locationBean.lbstype = aMapLocation!!.locationType
        locationBean.errorCode = aMapLocation!!.errorCode
        locationBean.address = aMapLocation!!.address
        // Formats the fix time in the device's default time zone.
        val df = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        locationBean.createTime = df.format(Date(aMapLocation!!.time))
        // An empty address overrides the error code sent to the server. The check below reads the
        // AMap code instead, and onLocationChanged only passes fixes with code 0, so the fix is
        // always saved as the latest success.
        if (locationBean.address.isNullOrEmpty()) {
            locationBean.errorCode = 101
        }
        if (aMapLocation!!.errorCode == 0) {
            SystemEnv.saveLatestSuccessLocation(this@InspectMileageActivity, locationBean)
        }
        uploadLocation(locationBean)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_mark_customer_mileage_on_map)
        topBar_title.text = if (titleStr.isNullOrEmpty()) "巡检里程" else titleStr
        topBar_back.onClick {
            toast("请手动结束")
        }
        topBar_right_button.visibility = View.VISIBLE
        topBar_right_button.text = "结束"
        topBar_right_button.onClick {
            finish()
        }
        bmapView.onCreate(savedInstanceState)// 此方法必须重写
        if (aMap == null) {
            aMap = bmapView.map
        }
        // Without GPS, location starts only after the user returns from settings with it turned on
        // (see onActivityResult); otherwise it starts now.
        if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            var alertView: AlertView? = null
            alertView = AlertView("提示", "使用该功能需要打开GPS，是否前去设置？", "否", null, arrayOf("是"), this, AlertView.Style.Alert, object : OnItemClickListener {
                override fun onItemClick(item: Any, i: Int) {
                    // The action is deferred to the dismiss callback so it runs after the dialog
                    // has closed: index -1 finishes the screen, and any other index opens the
                    // location settings.
                    alertView?.setOnDismissListener(object : OnDismissListener {
                        override fun onDismiss(dialog: Any) {
                            if (i != -1) {
                                val locationIntent = Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)
                                startActivityForResult(locationIntent, REQUEST_CODE_LOCATION_SETTINGS)
                            } else {
                                finish()
                            }
                        }
                    })
                    alertView?.dismiss()
                }
            })
            // Not cancelable, so the user must pick one of the buttons.
            alertView!!.setCancelable(false)
            alertView!!.show()
        } else {
            startLocation()
        }
        aMap?.uiSettings?.setMyLocationButtonEnabled(true)//设置默认定位按钮是否显示，非必需设置。
        // 设置为true表示显示定位层并可触发定位，false表示隐藏定位层并不可触发定位，默认是false
        aMap?.setMyLocationEnabled(true)
        aMap?.setMyLocationType(AMap.LOCATION_TYPE_LOCATE)

        // No marker exists yet at this point; onLocationChanged attaches one to the helper on the
        // first fix.
        mSensorHelper = SensorEventHelper(this)
        if (mSensorHelper != null) {
            mSensorHelper?.registerSensorListener()
        }
        // Runs while the first fixes may already be arriving; until it succeeds, tablePolygons is
        // empty and no fix is counted.
        request()

        tv_function1.setOnClickListener {
            startActivity<InfoFeedbackListActivity>("title" to "信息反馈")
        }

        tv_function2.setOnClickListener {
            startActivity<InspectIndexActivity>("title" to "设施巡检")
        }
    }


    /**
     * 上报位置
     */
    fun uploadLocation(locationBean: LocationBean) {
        // All values are sent as strings: the null-safe calls turn missing text fields into empty
        // strings, while number fields go through toString.
        val params = hashMapOf(
                "createTime" to locationBean?.createTime.orEmpty(),
                "lon" to locationBean?.lon.toString(),
                "lat" to locationBean?.lat.toString(),
                "provice" to locationBean?.provice.orEmpty(),
                "city" to locationBean?.city.orEmpty(),
                "district" to locationBean?.district.orEmpty(),
                "content" to locationBean?.content.orEmpty(),
                "lbstype" to locationBean?.lbstype.toString(),
                "radius" to locationBean?.radius.toString(),
                "operType" to 11.toString(),
                "deviceId" to devicesID)
        // Both callbacks are empty, so an upload's outcome has no effect on the screen.
        HttpCall.request(applicationContext, URLConstant.UPLOAD_LOCATION, params, object : GsonHttpCallback<BaseBean>() {
            override fun onSuccess(result: ResultHolder<BaseBean>) {

            }

            override fun onFailure(msg: String, errorCode: Int) {

            }
        })
    }


    //开启定位
    fun startLocation() {
        mlocationClient = AMapLocationClient(applicationContext)
        mLocationOption = AMapLocationClientOption()
        mLocationOption?.locationMode = AMapLocationClientOption.AMapLocationMode.Hight_Accuracy
        //设置定位间隔,单位毫秒
        mLocationOption?.interval = 1 * 60 * 1000L//1分钟定位一次
        mLocationOption?.isNeedAddress = true//是否获取地址
        mLocationOption?.isGpsFirst = true//gps优先
        mLocationOption?.isLocationCacheEnable = false
        mlocationClient?.setLocationOption(mLocationOption)
        // The listener is set before startLocation so the first fix reaches onLocationChanged.
        mlocationClient?.setLocationListener(this@InspectMileageActivity)
        //启动定位
        mlocationClient?.startLocation()
    }


    /**
     * 添加圆圈
     */
    fun addCircle(latlng: LatLng, radius: Double) {
        // Called from the first fix only; later fixes move mCircle instead.
        val options = CircleOptions()
        options.strokeWidth(1f)
        options.fillColor(FILL_COLOR)
        options.strokeColor(STROKE_COLOR)
        options.center(latlng)
        options.radius(radius)
        mCircle = aMap?.addCircle(options)
    }


    /**
     * 添加标记点
     */
    fun addMarker(latlng: LatLng) {
        // Keeps a single marker even if called again.
        if (null != mLocMarker) {
            return
        }
        var options = MarkerOptions()
        options.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(resources, R.mipmap.navi_map_gps_locked)))
        // Centres the icon on the fix.
        options.anchor(0.5f, 0.5f)
        options.position(latlng)
        mLocMarker = aMap?.addMarker(options)
    }


    /**
     * Distance covers the history followed by the current track, so the last history point joins
     * the first new one. For the duration, a gap of 5,400,000 ms gives 5,400,000 / 1000 / 60 = 90
     * minutes, while 119,999 ms gives 1 because integer division truncates.
     */
    fun calculate() {

        val allist = ArrayList<LatLng>()
        allist.addAll(historyLatLngList)
        allist.addAll(latLngList)
        val tempMile = MapUtil.getCuriseDis(allist)

        // With history, the start is the first stored position's time, parsed at minute precision.
        if (routeBean?.positions?.size ?: 0 > 0) {
            val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm")
            startTime = sdf.parse(routeBean!!.positions[0].createtimeStr).time

            // Before any counted fix in this session, the end is the last stored position, so the
            // label shows the stored walk's length.
            if (latLngList.size == 0) {
                endTime = sdf.parse(routeBean!!.positions[routeBean!!.positions.size - 1].createtimeStr).time
            }
        }

        // With no history, the first call with startTime 0 sets it to endTime, which shows 0
        // minutes, and later calls count from there. If no fix has arrived yet, endTime is also 0,
        // so startTime stays 0 until one does.
        if ((routeBean?.positions?.size ?: 0) == 0 && startTime == 0L) {
            startTime = endTime
        }

        val time = (endTime - startTime) / 1000 / 60
        // Each label shows the server's total before the slash and the locally computed value
        // after it.
        tv_duration.setText("时长：" + routeBean?.duration + "/" + String.format("%s", time) + "分")
        tv_mileages.setText("里程：" + routeBean?.mail + "/" + tempMile + "千米")
    }

    private fun request() {
        HttpCall.request(this@InspectMileageActivity, URLConstant.QUERY_MY_ROUTE, null, object : GsonDialogHttpCallback<RouteBean>(this@InspectMileageActivity, "正在查询") {
            override
            fun onSuccess(result: ResultHolder<RouteBean>) {
                super.onSuccess(result)

                // Stored for calculate, which reads its positions, duration and mail.
                routeBean = result.data
                if (routeBean != null) {
                    if (routeBean?.positions != null) {

                        routeBean?.positions?.let {
                            // map is used only for its side effect; its result is discarded.
                            it.map {

                                // Converted with MapUtil.bd09_To_Gcj02 so the stored positions
                                // line up with the AMap fixes.
                                val poi = MapUtil.bd09_To_Gcj02(it.lat, it.lon)
                                historyLatLngList.add(LatLng(poi.wgLat, poi.wgLon))

                            }
                        }

                        setHistoryTrack(historyLatLngList)
                    }
                }

                if (routeBean != null) {
                    if (routeBean?.tables != null) {

                        routeBean?.tables?.let {
                            // Each element of tables is itself a list of points forming one
                            // outline.
                            it.map {

                                // The list is reused for each table, so each polyline and each
                                // polygon in tablePolygons holds one table.
                                tableLatLngList.clear()
                                it.map {
                                    val tpoi = MapUtil.bd09_To_Gcj02(it.lat, it.lon)

                                    tableLatLngList.add(LatLng(tpoi.wgLat, tpoi.wgLon))
                                }

                                // 闭合区域边界
                                if (tableLatLngList.size > 0) {
                                    // Repeating the first vertex draws the closing edge.
                                    tableLatLngList.add(tableLatLngList.get(0))
                                }

                                setTableTrack(tableLatLngList)
                                // toTypedArray copies the points into a new array, so clearing
                                // tableLatLngList for the next table leaves this polygon intact.
                                tablePolygons.add(tableLatLngList.toTypedArray())

                            }

                        }
                    }

                }


                // Runs even when the route is null, so the labels still show the session's own
                // values.
                calculate()
            }

            override
            fun onFailure(msg: String, errorCode: Int) {
                super.onFailure(msg, errorCode)

                // Only this error code shows the server's message as a toast; other failures get
                // only what the parent callback does.
                if (errorCode == 5) {
                    toast(msg)
                }

            }
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_CODE_LOCATION_SETTINGS) {
            // GPS is checked again because the user may leave settings without enabling it, in
            // which case the screen closes.
            if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {// 判断GPS是否正常启动
                startLocation()
            } else {
                toast("需打开GPS才能开始巡检")
                finish()
            }
        }
    }


    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Forwarded so the map view can save its own state alongside the activity's.
        bmapView.onSaveInstanceState(outState)
    }


    override fun onDestroy() {
        super.onDestroy()
        // The marker is destroyed before the map is cleared. Then the location client is stopped
        // and dropped, so no more fixes reach this screen.
        if (mLocMarker != null) {
            mLocMarker?.destroy()
        }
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

    override
    fun onResume() {
        super.onResume()
        // onPause drops the helper, so each resume builds a new one and reattaches the marker,
        // which is still null before the first fix.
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

        // Stops the sensor listener and detaches the marker while the screen is hidden.
        if (mSensorHelper != null) {
            mSensorHelper?.unRegisterSensorListener()
            mSensorHelper?.setCurrentMarker(null)
            mSensorHelper = null
        }
        bmapView.onPause()

    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Back is consumed and only shows a toast, like the top-bar back arrow; leaving requires
        // the 结束 button.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            toast("请手动结束巡检")
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    /**
     * Adds nothing to the default finish; the 结束 button and both GPS refusal paths end here.
     */
    override fun finish() {
        super.finish()

    }

}
