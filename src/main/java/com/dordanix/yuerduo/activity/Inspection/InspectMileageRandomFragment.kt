/*
 * Runs a free inspection screen on an AMap 2D map. The location client feeds a fix every 10
 * seconds into onLocationChanged, which always moves the accuracy circle and the position marker.
 * While the start/stop button has isRunning set, it also checks facility points and records fixes
 * that fall inside the check-in areas. Pressing start loads the stored route and areas through
 * request and the facility points through getFacilityListInfo, and their callbacks fill the shared
 * lists that onLocationChanged and calculate read. Recorded points are drawn as a blue track,
 * posted with uploadLocation and added to the history for the mileage and duration labels, while
 * the MapView and the sensor helper follow the fragment lifecycle through the overridden
 * callbacks.
 */
package com.dordanix.yuerduo.activity.Inspection

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.graphics.Color
import android.location.LocationManager
import android.os.Bundle
import android.provider.Settings
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import com.amap.api.location.AMapLocation
import com.amap.api.location.AMapLocationClient
import com.amap.api.location.AMapLocationClientOption
import com.amap.api.location.AMapLocationListener
import com.amap.api.maps2d.AMap
import com.amap.api.maps2d.CameraUpdateFactory
import com.amap.api.maps2d.MapView
import com.amap.api.maps2d.model.BitmapDescriptor
import com.amap.api.maps2d.model.BitmapDescriptorFactory
import com.amap.api.maps2d.model.Circle
import com.amap.api.maps2d.model.CircleOptions
import com.amap.api.maps2d.model.LatLng
import com.amap.api.maps2d.model.Marker
import com.amap.api.maps2d.model.MarkerOptions
import com.amap.api.maps2d.model.PolylineOptions
import com.google.gson.Gson
import com.dordanix.yuerduo.R
import com.dordanix.yuerduo.activity.infofeedback.InfoFeedbackAddActivity
import com.dordanix.yuerduo.activity.main.TopBar
import com.dordanix.yuerduo.activity.visit.FacilityInspectionClockActivity
import com.dordanix.yuerduo.bean.BaseBean
import com.dordanix.yuerduo.bean.ChannelRelationBean
import com.dordanix.yuerduo.bean.LocationBean
import com.dordanix.yuerduo.bean.RouteBean
import com.dordanix.yuerduo.bean.VisitPointAllBean
import com.dordanix.yuerduo.constant.URLConstant
import com.dordanix.yuerduo.extention.getDevicesID
import com.dordanix.yuerduo.fragment.BaseFragment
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

import org.jetbrains.anko.locationManager
import org.jetbrains.anko.onClick
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.textColor
import org.jetbrains.anko.toast

/**
 * Listens for AMap location fixes itself; startLocation registers this fragment as the location
 * client's listener.
 */
class InspectMileageRandomFragment : BaseFragment(), AMapLocationListener {
    private var aMap: AMap? = null

    lateinit var inflate: View

    // 定位蓝点图标
    var mLocMarker: Marker? = null
    /**
     * Created in onCreateView and again in onResume after onPause has dropped it; it is handed
     * mLocMarker once that marker exists.
     */
    var mSensorHelper: SensorEventHelper? = null
    var mCircle: Circle? = null
    /**
     * Set by the first successful fix, which creates the circle and marker and zooms to level 18;
     * nothing in this class sets it back to false, so later fixes only move them.
     */
    var mFirstFix = false
    /**
     * Outline and fill colours of the accuracy circle drawn by addCircle.
     */
    val STROKE_COLOR = Color.argb(180, 3, 145, 255)
    val FILL_COLOR = Color.argb(10, 0, 0, 180)

    var mlocationClient: AMapLocationClient? = null
    var mLocationOption: AMapLocationClientOption? = null

    /**
     * Toggled by the start/stop button; while false, fixes only move the position display and
     * nothing is recorded or uploaded.
     */
    var isRunning = false

    /**
     * Latest route returned by request; calculate reads its positions, duration and mail.
     */
    var routeBean: RouteBean? = null

    /**
     * Request code for the GPS settings screen, matched again in onActivityResult.
     */
    var REQUEST_CODE_LOCATION_SETTINGS = 10001

    /**
     * Milliseconds since the epoch; calculate turns their difference into whole minutes.
     */
    var startTime: Long = 0
    var endTime: Long = 0

    /**
     * Fixes recorded inside a check-in area while inspection runs; nothing in this class clears
     * it.
     */
    var latLngList: ArrayList<LatLng> = ArrayList()
    /**
     * Stored route points from request, rebuilt on each start and drawn in gray.
     */
    var historyLatLngList: ArrayList<LatLng> = ArrayList()
    /**
     * Scratch list for the table being processed in request, closed by repeating its first vertex.
     */
    var tableLatLngList: ArrayList<LatLng> = ArrayList()
    /**
     * Vertices of every check-in area in order, each closed, tested as one polygon by the
     * inside-area check in onLocationChanged.
     */
    var allTableLatLngList: ArrayList<LatLng> = ArrayList()
    var facilityPointList : List<ChannelRelationBean> = ArrayList()
    /**
     * Facility points with a visit post in flight, compared by identity, so one point is not
     * posted twice at once.
     */
    private val uploadingPoints = ArrayList<ChannelRelationBean>()

    override fun getTitle() = "自由巡检"
    override fun getIconSelected() = R.drawable.main_home1
    override fun getIconDefault() = R.drawable.main_home0
    override fun doWithTopBar(topBar: TopBar) {
        super.doWithTopBar(topBar)
        topBar.contactsRadioGroup.visibility = View.GONE
    }

    override fun onAttach(context: Context?) {
        super.onAttach(context)
    }

    override fun onDetach() {
        super.onDetach()
    }

    /**
     * Only fixes with error code 0 are used; each one updates endTime, so the duration keeps
     * growing while fixes arrive, even outside an area.
     */
    override fun onLocationChanged(amapLocation: AMapLocation?) {
        if (amapLocation != null) {
            if (amapLocation!!.getErrorCode() == 0) {
                var location = LatLng(amapLocation.getLatitude(), amapLocation.getLongitude());
                endTime = amapLocation.time
                if (!isRunning) {
                    if (!mFirstFix) {
                        mFirstFix = true
                        addCircle(location, amapLocation.getAccuracy().toDouble())//添加定位精度圆
                        addMarker(location)//添加定位图标
                        mSensorHelper?.setCurrentMarker(mLocMarker)//定位图标旋转
                        aMap?.moveCamera(CameraUpdateFactory.newLatLngZoom(location, 18f));
                    } else {
                        mCircle?.setCenter(location);
                        mCircle?.setRadius(amapLocation.getAccuracy().toDouble());
                        mLocMarker?.setPosition(location);
                        aMap?.moveCamera(CameraUpdateFactory.changeLatLng(location));
                    }
                } else {
                    // Runs for every fix while running, inside an area or not, so facility
                    // check-ins do not depend on the area test below.
                    uploadFacilityCheck(amapLocation, setLocationData(amapLocation))
                    var longitude = location!!.longitude
                    var latitude = location!!.latitude

                    //判断当前位置点是否在打卡区域内
                    if (MapUtil.isPtInPoly(longitude, latitude, allTableLatLngList.toTypedArray())) {
                        // Only fixes inside allTableLatLngList reach this branch; they extend the
                        // track, are uploaded and refresh the totals.
                        latLngList.add(location)
                        if (!mFirstFix) {
                            mFirstFix = true
                            addCircle(location, amapLocation.getAccuracy().toDouble())//添加定位精度圆
                            addMarker(location)//添加定位图标
                            mSensorHelper?.setCurrentMarker(mLocMarker)//定位图标旋转
                            aMap?.moveCamera(CameraUpdateFactory.newLatLngZoom(location, 18f));
                        } else {
                            mCircle?.setCenter(location);
                            mCircle?.setRadius(amapLocation.getAccuracy().toDouble());
                            mLocMarker?.setPosition(location);
                            aMap?.moveCamera(CameraUpdateFactory.changeLatLng(location));
                        }
                        // Draws the whole recorded list as one blue polyline before the fix is
                        // uploaded and the totals recalculated.
                        setTrack(latLngList);
                        uploadLocation(setLocationData(amapLocation));
                        calculate();
                    }else{
                        // Fixes outside every area still move the circle and marker but are
                        // neither stored nor uploaded.
                        if (!mFirstFix) {
                            mFirstFix = true
                            addCircle(location, amapLocation.getAccuracy().toDouble())//添加定位精度圆
                            addMarker(location)//添加定位图标
                            mSensorHelper?.setCurrentMarker(mLocMarker)//定位图标旋转
                            aMap?.moveCamera(CameraUpdateFactory.newLatLngZoom(location, 18f));
                        } else {
                            mCircle?.setCenter(location);
                            mCircle?.setRadius(amapLocation.getAccuracy().toDouble());
                            mLocMarker?.setPosition(location);
                            aMap?.moveCamera(CameraUpdateFactory.changeLatLng(location));
                        }
                    }
                }
            }
        }
    }




    /**
     * Builds a polyline of width 5 from every point in the list and adds it to the map;
     * setHistoryTrack and setTableTrack do the same in gray and green.
     */
    fun setTrack(poiList: ArrayList<LatLng>) {
        var ooPolyline = PolylineOptions().width(5f).color(Color.BLUE);
        ooPolyline!!.addAll(poiList);
        aMap?.addPolyline(ooPolyline);
    }

    fun setHistoryTrack(poiList: ArrayList<LatLng>) {
        var ooPolyline = PolylineOptions().width(5f).color(Color.GRAY);
        ooPolyline!!.addAll(poiList);
        aMap?.addPolyline(ooPolyline);
    }

    fun setTableTrack(poiList: ArrayList<LatLng>) {
        var ooPolyline = PolylineOptions().width(5f).color(Color.GREEN);
        ooPolyline!!.addAll(poiList);
        aMap?.addPolyline(ooPolyline);
    }


    /**
     * Copies the fix into a LocationBean for upload: the coordinates go through
     * MapUtil.gcj02_To_Bd09 and are read back with getWgLon and getWgLat, the accuracy becomes the
     * third constructor argument, and the fix time is formatted as "yyyy-MM-dd HH:mm:ss".
     */
    fun setLocationData(aMapLocation: AMapLocation): LocationBean {
        var lon = aMapLocation.longitude
        var lat = aMapLocation!!.latitude
        var gps = MapUtil.gcj02_To_Bd09(lat, lon)!!

        var locationBean = LocationBean(gps.getWgLon(), gps.getWgLat(), aMapLocation.accuracy.toDouble())
        locationBean.provice = aMapLocation.province//省
        locationBean.city = aMapLocation.city//城市
        locationBean.district = aMapLocation.district //城区 信息
        locationBean.content = aMapLocation.address//地址
        locationBean.lbstype = aMapLocation.locationType
        locationBean.errorCode = aMapLocation.errorCode
        locationBean.address = aMapLocation.address
        val df = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        locationBean.createTime = df.format(Date(aMapLocation.time))
        // An empty or null address marks the bean with error code 101 even when the fix succeeded;
        // the save below checks the fix's own error code, so such a fix is still stored as the
        // latest success location.
        if (locationBean.address.isNullOrEmpty()) {
            locationBean.errorCode = 101
        }
        if (aMapLocation.errorCode == 0) SystemEnv.saveLatestSuccessLocation(context, locationBean)

        return locationBean;
    }

    /**
     * Tests every facility point against the current fix; a point whose range1 covers the distance
     * is flagged isMatch and posted through uploadData unless it is already uploaded or pending.
     */
    fun uploadFacilityCheck(aMapLocation: AMapLocation, locationBean: LocationBean) {
        for (point in facilityPointList) {
            // lat, lon and range1 are asserted non-null, so a point missing any of them throws out
            // of the loop and the remaining points go unchecked for this fix.
            var gcj02_To_Bd09 = MapUtil.bd09_To_Gcj02(point.lat!!, point.lon!!)
            var distance = MapUtil.GetDistance(aMapLocation.getLatitude(),aMapLocation.getLongitude(),gcj02_To_Bd09.getWgLat(),gcj02_To_Bd09.getWgLon())
            // The GetDistance result is multiplied by 1000 before the comparison, so a result of
            // 0.05 gives 50, which matches a point with range1 100 but not one with range1 40.
            // isMatch is never cleared here, so a point stays flagged after the user walks away.
            if (distance * 1000 <= point.range1!!){
                point.isMatch = true
                // isUpload turns true only in the success callback; while a post is pending the
                // point is skipped.
                if (!point.isUpload && uploadingPoints.none { it === point }) {
                    uploadingPoints.add(point)
                    uploadData(point,locationBean)
                }
            }
        }
    }

    @SuppressLint("ResourceAsColor")
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        inflate = inflater.inflate(R.layout.activity_mark_customer_mileage_random_on_map_main, container, false)
        // The start/stop button flips isRunning and restyles itself; stopping leaves the location
        // client running, so only recording and uploads stop, while each start reloads the history
        // and facility points from the server.
        inflate.findViewById<LinearLayout>(R.id.lin_start_stop).onClick {
            if (isRunning) {
                inflate.findViewById<TextView>(R.id.tv_start_stop).setText("开始巡检")
                inflate.findViewById<TextView>(R.id.tv_start_stop).textColor = resources.getColor(R.color.white)
                inflate.findViewById<LinearLayout>(R.id.lin_start_stop)
                    .setBackground(resources.getDrawable(R.drawable.btn_bg_circle))
                isRunning = false
            } else {
                inflate.findViewById<TextView>(R.id.tv_start_stop).setText("结束巡检")
                inflate.findViewById<TextView>(R.id.tv_start_stop).textColor = resources.getColor(R.color.primary)
                inflate.findViewById<LinearLayout>(R.id.lin_start_stop)
                    .setBackground(resources.getDrawable(R.drawable.btn_bg_circle_white))
                isRunning = true
                request() //获取历史轨迹
                getFacilityListInfo()  //获取设施打卡点列表
            }
        }

        // The MapView receives onCreate with the saved state before getMap is called; onResume,
        // onPause, onSaveInstanceState and onDestroy forward to it in the same way.
        inflate.findViewById<MapView>(R.id.bmapView)!!.onCreate(savedInstanceState)
        if (aMap == null) {
            aMap = inflate.findViewById<MapView>(R.id.bmapView).getMap();
        }

        // Without GPS the location client is not started here; the dialog offers the settings
        // screen, and onActivityResult starts location once GPS is on.
        val gps = context!!.locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)

        if (!gps) {

            // Declared before construction so the item listener can reach the dialog it belongs
            // to.
            var alertView: AlertView? = null
            alertView = AlertView(
                "提示", "使用该功能需要打开GPS，是否前去设置？", "否",
                null, arrayOf("是"), context!!, AlertView.Style.Alert, object : OnItemClickListener {
                    override fun onItemClick(o: Any?, position: Int) {
                        // The settings screen is opened from the dismiss listener, after the
                        // dialog has closed; any position other than -1 counts as confirming.
                        alertView
                            ?.setOnDismissListener(object : OnDismissListener {
                                override fun onDismiss(o: Any?) {
                                    if (position != -1) {
                                        var locationIntent = Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)
                                        startActivityForResult(locationIntent, REQUEST_CODE_LOCATION_SETTINGS)
                                    }
                                }
                            })
                        alertView?.dismiss()
                    }
                }
            )
            // Not cancelable, so the dialog closes only through one of its items.
            alertView.isCancelable = false
            alertView.show()
        } else {
            startLocation()
        }
        aMap?.getUiSettings()?.setMyLocationButtonEnabled(true);//设置默认定位按钮是否显示，非必需设置。
        aMap?.setMyLocationEnabled(true);// 设置为true表示启动显示定位蓝点，false表示隐藏定位蓝点并不进行定位，默认是false。


        aMap?.setMyLocationType(1);// 定位一次，且将视角移动到地图中心点。

        // The helper is registered here and registered again in onResume.
        mSensorHelper = SensorEventHelper(context);
        mSensorHelper?.registerSensorListener();


        // Both function buttons open other screens, passing the screen title as the "title" extra.
        inflate.findViewById<TextView>(R.id.tv_function1).setOnClickListener {
            context!!.startActivity<InfoFeedbackAddActivity>("title" to "信息反馈")
        }
        inflate.findViewById<TextView>(R.id.tv_function2).setOnClickListener {
            context!!.startActivity<FacilityInspectionClockActivity>("title" to "打卡巡检")
        }
        return inflate
    }

    /**
     * Posts a visit record for a facility point that came into range. Both dates are the current
     * time in milliseconds, the fix is sent as Gson JSON under "location", and the remaining
     * values are fixed strings sent as they stand.
     */
    fun uploadData(channelDetail: ChannelRelationBean,locationBean : LocationBean) {
        var params = HashMap<String, String>()
        params.put("channelId", channelDetail.channelid.toString())
        params.put("utilityField", channelDetail.attributions.toString())
        params.put("startDate", System.currentTimeMillis().toString())
        params.put("isCheckFrequencyInfo", "2")
        params.put("endDate", System.currentTimeMillis().toString())
        params.put("strategyId", "")
        params.put("roleType", "2")
        params.put("checkStrategy", "1")
        params.put("billDefine", "[]")
        var s = Gson().toJson(locationBean)
        params.put("location", s)
        HttpCall.post(context!!,URLConstant.SAVE_VISIT_DATA,
            params,
            null,
            object : GsonHttpCallback<BaseBean>() {
                // Success marks the point uploaded, frees its pending slot and redraws every
                // facility marker, so matched points show the red_dot2 icon.
                override fun onSuccess(result: ResultHolder<BaseBean>) {
                    channelDetail.isUpload = true
                    uploadingPoints.removeAll { it === channelDetail }
                    addMarkersToMap()
                }

                // Failure only frees the pending slot; isUpload stays false, so the next fix
                // within range posts the point again.
                override fun onFailure(msg: String, errorCode: Int) {
                    uploadingPoints.removeAll { it === channelDetail }
                    context?.toast(msg)
                }

                override fun onFinish() {
                    super.onFinish()
                }
            })
    }

    /**
     * Sends one recorded fix: null text fields become empty strings, operType is fixed to "11" and
     * the device ID comes from getDevicesID. Both callbacks ignore the result, so a failed upload
     * is not retried.
     */
    fun uploadLocation(locationBean: LocationBean){
        val pairs=arrayOf(
            "createTime" to (locationBean.createTime ?: ""),
            "lon" to locationBean.lon.toString(),
            "lat" to locationBean.lat.toString(),
            "provice" to (locationBean.provice ?: ""),
            "city" to (locationBean.city ?: ""),
            "district" to (locationBean.district ?: ""),
            "content" to (locationBean.content ?: ""),
            "lbstype" to locationBean.lbstype.toString(),
            "radius" to locationBean.radius.toString(),
            "operType" to "11",
            "deviceId" to context!!.getDevicesID())
        var params=hashMapOf(*pairs)
        HttpCall.request(context!!, URLConstant.UPLOAD_LOCATION, params, object : GsonHttpCallback<BaseBean>() {

            override fun onSuccess(result: ResultHolder<BaseBean>) {
            }

            override fun onFailure(msg: String, errorCode: Int) {
            }
        })
    }

    /**
     * Destroys any previous client first, so calling this from both onCreateView and
     * onActivityResult leaves a single client feeding onLocationChanged.
     */
    fun startLocation(){
        mlocationClient?.onDestroy()
        mlocationClient = AMapLocationClient(context);
        mLocationOption = AMapLocationClientOption();
        mLocationOption!!.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        // 1000 * 10 ms gives one fix every 10 seconds; address lookup is on because
        // setLocationData checks the address, and the location cache is off.
        mLocationOption!!.setInterval(1000 * 10)
        mLocationOption!!.setNeedAddress(true)
        mLocationOption!!.setGpsFirst(true)
        mLocationOption!!.setLocationCacheEnable(false)
        mlocationClient!!.setLocationOption(mLocationOption);
        mlocationClient!!.setLocationListener(this);
        mlocationClient!!.startLocation();
    }

    /**
     * 添加精度圈
     */
    fun addCircle(latlng: LatLng, radius: Double) {
        val options = CircleOptions()
        options.strokeWidth(1f)
        options.fillColor(FILL_COLOR)
        options.strokeColor(STROKE_COLOR)
        options.center(latlng)
        options.radius(radius)
        // Stores the circle so later fixes can move and resize it instead of adding another.
        mCircle = aMap?.addCircle(options)
    }

    /**
     * 添加定位图标
     */
    fun addMarker(latlng: LatLng) {
        // The position marker is created once; later calls keep the existing marker, and
        // onLocationChanged moves it.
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
        options.anchor(0.5f, 0.5f)
        options.position(latlng)
        mLocMarker = aMap?.addMarker(options)
    }

    /**
     * Sums the history and live points into the mileage with MapUtil.getCuriseDis and derives the
     * duration from the first stored position's time to endTime.
     */
    fun calculate() {
        var tempMile: Double
        var allist = ArrayList<LatLng>()
        allist.addAll(historyLatLngList)
        allist.addAll(latLngList)
        tempMile = MapUtil.getCuriseDis(allist)

        if ((routeBean?.positions?.size ?: 0) > 0) {
            var sdf = SimpleDateFormat("yyyy-MM-dd HH:mm")
            // The first stored position's time string is parsed to minute precision; if it reads
            // 08:00 and endTime falls at 08:25:40, the label shows 25 minutes.
            startTime = sdf.parse(routeBean!!.positions.get(0).createtimeStr).time
            // Before any live point is recorded, endTime comes from the last stored position, so
            // the label shows the stored route's span; after that it is the latest fix time.
            if (latLngList.size == 0)
                endTime = sdf.parse(routeBean!!.positions.get(routeBean!!.positions.size - 1).createtimeStr).time
        }
        // With no stored positions and no earlier start, the first call sets startTime to the
        // current endTime, so the duration starts at zero.
        if ((routeBean?.positions?.size ?: 0) == 0 && startTime == 0.toLong())
            startTime = endTime

        // Integer division truncates, so a span of 1,530,000 ms gives 25 minutes.
        var time = (endTime - startTime) / 1000 / 60
        // Each label shows the server's figure from routeBean, then the value computed here.
        inflate.findViewById<TextView>(R.id.tv_duration).text =
            "时长：" + routeBean?.duration + "/" + String.format("%s", time) + "分"
        inflate.findViewById<TextView>(R.id.tv_mileages).text = "里程：" + routeBean?.mail + "/" + tempMile + "千米"
    }

    /**
     * Converts each facility point with MapUtil.bd09_To_Gcj02 and draws it with the four-argument
     * addMarker, which picks the icon by isMatch.
     */
    fun addMarkersToMap() {
        for (bean in facilityPointList) {

            var gcj02_To_Bd09 = MapUtil.bd09_To_Gcj02(bean.lat!!, bean.lon!!)

            var poi = LatLng(gcj02_To_Bd09.getWgLat(),gcj02_To_Bd09.getWgLon())
            addMarker(poi, "目标名称：" + bean.channelCompanyName, "", bean.isMatch)
        }
    }

    /**
     * Uses red_dot2 for matched points and red_dot1 otherwise; each marker is added with zIndex 9.
     */
    fun addMarker(poi: LatLng, title: String, snippets: String,isMatch: Boolean) {
        var bitmap : BitmapDescriptor
        if (isMatch) {
            bitmap = BitmapDescriptorFactory.fromResource(R.drawable.red_dot2)
        }else{
            bitmap = BitmapDescriptorFactory.fromResource(R.drawable.red_dot1)
        }
        val marker = MarkerOptions().icon(bitmap)
            .position(poi)
            .anchor(0.5f, 0.5f)
            .draggable(true)
        marker!!.position(poi).draggable(true).zIndex(9f)
        aMap?.addMarker(marker)
    }

    /**
     * Loads all visit points with empty parameters, replaces facilityPointList and draws the
     * markers; until this returns, uploadFacilityCheck has no points to test.
     */
    private fun getFacilityListInfo() {
        var params = HashMap<String, String>()
        HttpCall.request(context!!, URLConstant.GET_ALL_VISIT_POINT, params, object : GsonHttpCallback<VisitPointAllBean>() {
            override fun onSuccess(result: com.dordanix.yuerduo.net.ResultHolder<com.dordanix.yuerduo.bean.VisitPointAllBean>) {
                facilityPointList = result.data!!.points
                addMarkersToMap()
            }

            override fun onFailure(msg: String, errorCode: Int) {
                context?.toast(msg)
            }
        })
    }

    /**
     * Loads the stored route, rebuilds the gray history track and the green check-in areas, then
     * refreshes the totals.
     */
    private fun request() {
        HttpCall.request(context!!, URLConstant.QUERY_MY_ROUTE, null, object : GsonHttpCallback<RouteBean>() {
            override fun onSuccess(result: ResultHolder<RouteBean>) {
                routeBean = result.data

                //巡检点轨迹
                if (routeBean != null && routeBean?.positions != null) {
                    // Each start reloads the whole history into a cleared historyLatLngList.
                    historyLatLngList.clear()
                    routeBean?.positions?.map {
                        var poi = MapUtil.bd09_To_Gcj02(it!!.lat, it!!.lon)
                            historyLatLngList.add(LatLng(poi.getWgLat(), poi.getWgLon()))
                    }

                    setHistoryTrack(historyLatLngList)
                }


                //打卡区域
                if (routeBean != null && routeBean?.tables != null) {
                    allTableLatLngList.clear()
                    // Every table is appended to allTableLatLngList, while tableLatLngList is
                    // refilled for each table and draws only that outline; two tables of 4
                    // vertices leave 10 points in allTableLatLngList, 5 for each closed table.
                    routeBean?.tables?.map { table ->
                        tableLatLngList.clear()  //打卡区域可以多个，只存储最新的区域
                        table?.map {
                            var tpoi = MapUtil.bd09_To_Gcj02(it!!.lat, it!!.lon)
                            tableLatLngList.add(LatLng(tpoi.getWgLat(), tpoi.getWgLon()))
                            allTableLatLngList.add(LatLng(tpoi.getWgLat(), tpoi.getWgLon()))
                        }
                        // Repeats the first vertex so the drawn outline and the combined area list close.
                        if (tableLatLngList.size > 0) tableLatLngList.add(tableLatLngList.get(0)) //区域为封闭区域，首尾闭合
                        if (tableLatLngList.size > 0) allTableLatLngList.add(tableLatLngList.get(0))
                        setTableTrack(tableLatLngList)
                    }
                }

                calculate()
            }

            override fun onFailure(msg: String, errorCode: Int) {
                // Only error code 5 is shown to the user; other failures leave the previous route
                // and areas in place.
                if (errorCode == 5) {
                    context?.toast(msg)
                }
            }
        })
    }



    /**
     * Back from the location settings screen, GPS is checked again, and location starts only if it
     * is now on.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            REQUEST_CODE_LOCATION_SETTINGS -> {
                val gps = context!!.locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                if (gps)
                    startLocation()
                else {
                    context?.toast("需打开GPS才能开始巡检")
                }
            }

        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        inflate.findViewById<MapView>(R.id.bmapView).onSaveInstanceState(outState)
    }

    /**
     * Releases the marker, clears the map and its cache, destroys the MapView, and finally stops
     * and drops the location client so no more fixes reach this fragment.
     */
    override fun onDestroy() {
        super.onDestroy()
        mLocMarker?.destroy();
        aMap?.clear();
        aMap?.removecache();
        inflate.findViewById<MapView>(R.id.bmapView).removeAllViews();
        inflate.findViewById<MapView>(R.id.bmapView).onDestroy();
        if (null != mlocationClient) {
            mlocationClient?.onDestroy();
            mlocationClient = null;
            mLocationOption = null;
        }
    }


    /**
     * After onPause has dropped the helper, a new one is created and given the current position
     * marker before it registers; on the first resume, the helper from onCreateView is registered
     * again.
     */
    override fun onResume() {
        super.onResume()
        if (mSensorHelper == null) {
            mSensorHelper = SensorEventHelper(context);
            mSensorHelper?.setCurrentMarker(mLocMarker);
        }
        mSensorHelper?.registerSensorListener();
        inflate.findViewById<MapView>(R.id.bmapView).onResume();
    }

    override fun onPause() {
        super.onPause()
        // Clears the helper; a later onResume creates and registers a new one.
        if (mSensorHelper != null) {
            mSensorHelper?.unRegisterSensorListener();
            mSensorHelper?.setCurrentMarker(null);
            mSensorHelper = null;
        }
        inflate.findViewById<MapView>(R.id.bmapView).onPause();
    }
}
