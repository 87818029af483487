/*
 * Shows a live map during an inspection, tracks the device with an AMap location client, draws the
 * path walked so far and uploads each position. onCreate checks whether the GPS provider is on. If
 * it is off, a dialog that can't be dismissed by tapping outside offers the system location
 * settings, and onActivityResult then either starts location or finishes. Each successful fix
 * reaches onLocationChanged, which creates or moves the accuracy circle and marker, redraws the
 * track from the growing latLngList, and hands the fix to setLocationData, which saves and uploads
 * a LocationBean. The back arrow and back key are blocked, so only the "结束" button ends the
 * screen.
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
import com.dordanix.yuerduo.bean.BaseBean
import com.dordanix.yuerduo.bean.LocationBean
import com.dordanix.yuerduo.constant.URLConstant
import com.dordanix.yuerduo.extention.getDevicesID
import com.dordanix.yuerduo.net.GsonHttpCallback
import com.dordanix.yuerduo.net.HttpCall
import com.dordanix.yuerduo.net.ResultHolder
import com.dordanix.yuerduo.util.MapUtil
import com.dordanix.yuerduo.util.SensorEventHelper
import com.dordanix.yuerduo.util.SystemEnv
import com.dorbeza.lightdialog.alert.AlertView

import kotlinx.android.synthetic.main.activity_mark_customer_on_map.*

import org.jetbrains.anko.locationManager
import org.jetbrains.anko.onClick
import org.jetbrains.anko.toast

import java.text.SimpleDateFormat
import java.util.Date

class InspectMapActivity : BaseActivity(), AMapLocationListener {

    /**
     * Accuracy circle created on the first fix by addCircle, then re-centred and resized in place
     * on every later fix.
     */
    var mCircle: Circle? = null
    /**
     * Stays false until the first successful fix and is never reset, so it selects the create
     * branch exactly once in onLocationChanged.
     */
    var mFirstFix: Boolean = false
    var mLocationOption: AMapLocationClientOption? = null
    //用于显示地图
    private var aMap: AMap? = null
    /**
     * Single location marker: addMarker returns early while this is non-null. It is passed to the
     * sensor helper for rotation and destroyed in onDestroy.
     */
    var mLocMarker: Marker? = null
    /**
     * Created in onCreate, set to null in onPause and rebuilt in onResume, so it can be null
     * between those calls.
     */
    var mSensorHelper: SensorEventHelper? = null
    //声明AMapLocationClient类对象
    var mlocationClient: AMapLocationClient? = null
    /**
     * Alpha 180 of 255 keeps the circle outline visible, while the fill alpha of 10 lets the map
     * show through the accuracy area.
     */
    val STROKE_COLOR = Color.argb(180, 3, 145, 255)
    val FILL_COLOR = Color.argb(10, 0, 0, 180)
    /**
     * Links the startActivityForResult call for the settings screen to the check in
     * onActivityResult.
     */
    var REQUEST_CODE_LOCATION_SETTINGS = 10001
    var locList: ArrayList<AMapLocation> = ArrayList()
    /**
     * Every successful fix is appended and the list is never cleared, so each call to setTrack
     * receives the whole path since the screen opened.
     */
    var latLngList = ArrayList<LatLng>()


    /**
     * A null location or any non-zero errorCode is dropped entirely: nothing is drawn, saved or
     * uploaded for it.
     */
    override fun onLocationChanged(amapLocation: AMapLocation?) {
        if (amapLocation != null) {
            if (amapLocation.errorCode == 0) {
                val location = LatLng(amapLocation.latitude, amapLocation.longitude)
                latLngList.add(location)
                if (!mFirstFix) {
                    mFirstFix = true
                    addCircle(location, amapLocation.accuracy.toDouble())//添加定位精度圆
                    addMarker(location)//添加定位图标
                    mSensorHelper?.setCurrentMarker(mLocMarker)//定位图标旋转
                    // Zoom 18 is applied only on the first fix. Later moves use changeLatLng,
                    // which keeps whatever zoom the user has chosen.
                    aMap?.moveCamera(CameraUpdateFactory.newLatLngZoom(location, 18f))
                } else {
                    mCircle?.setCenter(location)
                    mCircle?.setRadius(amapLocation.accuracy.toDouble())
                    mLocMarker?.setPosition(location)
                    aMap?.moveCamera(CameraUpdateFactory.changeLatLng(location))
                }

                // Passes the full list, so the drawn line always runs from the first fix to the
                // latest one.
                this.setTrack(latLngList)
                setLocationData(amapLocation)
            }


        }
    }


    //在地图上绘制轨迹线
    fun setTrack(poiList: ArrayList<LatLng>) {
        //创建OverlayOptions属性
        val ooPolyline =
            PolylineOptions().width(5f).color(0xff0000ff.toInt())
        //往OverlayOptions的列表中添加数据
        ooPolyline.addAll(poiList)
        //添加OverlayOptions
        aMap?.addPolyline(ooPolyline)
    }

    /**
     * Builds a LocationBean from one fix. Its longitude and latitude come from the wgLon and wgLat
     * fields returned by MapUtil.gcj02_To_Bd09, and the fix accuracy is the third constructor
     * argument.
     */
    fun setLocationData(aMapLocation: AMapLocation) {
        var lon = aMapLocation.longitude
        var lat = aMapLocation.latitude
        var gps = MapUtil.gcj02_To_Bd09(lat, lon)

        var locationBean = LocationBean(gps.wgLon, gps.wgLat, aMapLocation.accuracy.toDouble())
        locationBean.provice = aMapLocation.province
        locationBean.city = aMapLocation.city
        locationBean.district = aMapLocation.district
        locationBean.content = aMapLocation.address
        //定位类型
        locationBean.lbstype = aMapLocation.locationType
        locationBean.errorCode = aMapLocation.errorCode
        locationBean.address = aMapLocation.address

        // Date(long) reads the fix time as milliseconds since the epoch, and the pattern formats
        // it in the device's default time zone.
        val df = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        locationBean.createTime = df.format(Date(aMapLocation.time))


        // Only the bean's errorCode is overwritten here. A fix with no address is still uploaded,
        // but it carries 101 instead of 0.
        if (locationBean.address.isNullOrEmpty()) {
            locationBean.errorCode = 101
        }

        // This checks the original fix, not the bean, so a fix whose bean was set to 101 above is
        // still saved as the latest successful location.
        if (aMapLocation.errorCode == 0) {
            SystemEnv.saveLatestSuccessLocation(this, locationBean)
        }


        // Runs for every fix that reaches this method, whether or not it was saved above.
        uploadLocation(locationBean)

    }

    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_mark_customer_on_map)
        topBar_title.text = titleStr
        // The back arrow only shows a toast, so the inspection can't be left from here.
        topBar_back.onClick {
            toast("请手动结束巡检")
        }
        topBar_right_button.visibility = View.VISIBLE
        topBar_right_button.text = "结束"
        topBar_right_button.onClick {
            finish()
        }
        //获取地图控件引用
        bmapView.onCreate(savedInstanceState)

        // The map can only be read after bmapView.onCreate has run.
        if (aMap == null) {
            aMap = bmapView.map
        }
        val gps =
            locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
        if (!gps) {
            // Declared before construction so the click listener below can reach the dialog
            // through the closure.
            var alertView: AlertView? = null
            alertView = AlertView(
                "提示", "使用该功能需要打开GPS，是否前去设置？", "否", null,
                arrayOf("是"), this,
                AlertView.Style.Alert, object : com.dorbeza.lightdialog.common.listener.OnItemClickListener {
                    override fun onItemClick(o: Any?, i: Int) {
                        // The action is deferred to the dismiss listener, so settings opens or the
                        // screen finishes only after the dialog has closed. Any button index other
                        // than -1 opens settings.
                        alertView?.setOnDismissListener(object : com.dorbeza.lightdialog.common.listener.OnDismissListener {
                            override fun onDismiss(it: Any?) {
                                // -1 为取消按钮
                                if (i != -1) {
                                    val locationIntent = Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)
                                    startActivityForResult(locationIntent, REQUEST_CODE_LOCATION_SETTINGS)
                                }else{
                                    finish()
                                }

                            }
                        })


                        alertView?.dismiss()
                    }
                })
            // Non-cancelable, so the dialog closes only through its two buttons and one of the two
            // branches above always runs.
            alertView?.setCancelable(false)
            alertView?.show()

        } else {
            // When GPS is off at creation, location starts later from onActivityResult, and only
            // if the user turned GPS on.
            startLocation()
        }


        //初始化地图
        val uiSettings = aMap?.uiSettings
        uiSettings?.setMyLocationButtonEnabled(true)//显示默认的定位按钮
        // The map's own location layer runs separately from mlocationClient, which is what
        // supplies the track and the uploads.
        aMap?.isMyLocationEnabled = true// 可触发定位并显示定位层

        aMap?.myLocationType = AMap.LOCATION_TYPE_LOCATE//定位一次，且将视角移动到地图中心点。

        mSensorHelper = SensorEventHelper(this)

        mSensorHelper?.registerSensorListener()

    }


    /**
     * Sends one fix as string parameters, turning null text fields into empty strings. Both
     * callbacks are empty, so the upload result changes nothing on screen or in stored state.
     */
    fun uploadLocation(locationBean: LocationBean) {
        val params = hashMapOf(
            "createTime" to (locationBean.createTime ?: ""),
            "lon" to locationBean.lon.toString(),
            "lat" to locationBean.lat.toString(),
            "provice" to (locationBean.provice ?: ""),
            "city" to (locationBean.city ?: ""),
            "district" to (locationBean.district ?: ""),
            "content" to (locationBean.content ?: ""),
            "lbstype" to locationBean.lbstype.toString(),
            "radius" to locationBean.radius.toString(),
            "operType" to 11.toString(),
            "deviceId" to getDevicesID(this)
        )

        HttpCall.request(
            applicationContext,
            URLConstant.UPLOAD_LOCATION,
            params
            , object : GsonHttpCallback<BaseBean>() {

                override fun onFailure(msg: String, errorCode: Int) {
                }

                override fun onSuccess(result: ResultHolder<BaseBean>) {
                }
            }
        )
    }

    /**
     * Builds a new client and option on each call. The options must be set before startLocation:
     * for example, 60 * 1000L gives one fix every 60000 ms, and with the cache disabled each fix
     * is freshly obtained.
     */
    fun startLocation() {
        mlocationClient = AMapLocationClient(applicationContext)
        mLocationOption = AMapLocationClientOption()

        mLocationOption?.locationMode = AMapLocationClientOption.AMapLocationMode.Hight_Accuracy//设置定位模式为高精度
        mLocationOption?.interval = 60 * 1000L//设置定位间隔
        mLocationOption?.isNeedAddress = true//设置返回逆地理地址信息
        mLocationOption?.isGpsFirst = true//设置gps优先
        mLocationOption?.isLocationCacheEnable = false
        //设置定位参数和监听，启动定位
        mlocationClient?.setLocationOption(mLocationOption)
        mlocationClient?.setLocationListener(this)
        mlocationClient?.startLocation()
    }

    fun addCircle(latlng: LatLng, radius: Double) {
        val options = CircleOptions()
        options.strokeWidth(1f)
        options.fillColor(FILL_COLOR)
        options.strokeColor(STROKE_COLOR)
        options.center(latlng)
        // The fix accuracy is passed as the radius, so the circle's size reflects how precise the
        // fix is.
        options.radius(radius)
        mCircle = aMap?.addCircle(options)
    }

    fun addMarker(latlng: LatLng) {
        if (mLocMarker != null) {
            return
        }
        val options = MarkerOptions()
        options.icon(
            BitmapDescriptorFactory.fromBitmap(
                BitmapFactory.decodeResource(
                    resources,
                    R.mipmap.navi_map_gps_locked
                )
            )
        )
        // Centring the anchor keeps the icon over the fix point while the sensor helper rotates
        // it.
        options.anchor(0.5f, 0.5f)
        options.position(latlng)
        mLocMarker = aMap?.addMarker(options)
    }


    /**
     * Re-reads the GPS provider instead of using resultCode, so only the actual setting decides
     * whether to start or finish.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_CODE_LOCATION_SETTINGS) {
            // 检测GPS打开情况
            val locationManager = locationManager
            val gps = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
            if (gps) {
                // 说明已经打开GPS设备
                startLocation()
            } else {
                //没有打开GPS设备

                toast("需打开GPS才能开始巡检")
                this@InspectMapActivity.finish()
            }
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        bmapView.onSaveInstanceState(outState)
    }

    /**
     * The marker and map contents are released before the map view is destroyed, and then the
     * location client is stopped and both location fields are set to null.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (mLocMarker != null) {
            mLocMarker?.destroy()
        }
        aMap?.clear()
        aMap?.removecache()
        bmapView.removeAllViews();
        bmapView.onDestroy()

        if (null != mlocationClient) {
            // 释放定位客户端
            mlocationClient?.onDestroy()
            mlocationClient = null
            mLocationOption = null
        }
    }


    /**
     * Rebuilds the helper that onPause discarded and reattaches the marker. Before the first fix
     * the marker is still null, and onLocationChanged attaches it later.
     */
    override fun onResume() {
        super.onResume()
        if (mSensorHelper == null) {
            mSensorHelper = SensorEventHelper(this)
        }
        mSensorHelper?.registerSensorListener()
        mSensorHelper?.setCurrentMarker(mLocMarker)
        bmapView.onResume()
    }

    override fun onPause() {
        super.onPause()
        // The helper is released and set to null here, and onResume creates a new one with the
        // current marker.
        if (mSensorHelper != null) {
            mSensorHelper?.unRegisterSensorListener()
            mSensorHelper?.setCurrentMarker(null)
            mSensorHelper = null
        }
        bmapView.onPause()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Returning true consumes the back key, so it never reaches the default handling that
        // would close the screen. Other keys pass through.
        if (keyCode === KeyEvent.KEYCODE_BACK) {
            toast("请手动结束巡检")
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    /**
     * Only calls the base implementation. Both the "结束" button and the GPS-refusal paths end the
     * screen through this method.
     */
    override fun finish() {
        super.finish()
    }
}
