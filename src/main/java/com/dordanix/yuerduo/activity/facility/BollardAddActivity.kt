/*
 * Runs a facility-collection form whose title and submitted utilityField come from the "type"
 * intent extra, and which can be prefilled from a serialized PleteFacilityBean. On create it
 * builds the Anko form, copies any prefill into the TextViews and the shared param map, then
 * requires GPS, sending the user to system settings when it is off. A GPS fix fills the coordinate
 * fields and is reverse-geocoded into province, city, district and address text, and picker and
 * map screens overwrite those fields through onActivityResult. On submit, param is completed from
 * the current field state and posted with commitBill, while isCalling and httpCall let the back
 * key cancel that request.
 */
package com.dordanix.yuerduo.activity.facility

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.location.LocationManager
import android.os.Bundle
import android.provider.Settings
import android.view.KeyEvent
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView

import com.amap.api.services.core.LatLonPoint
import com.amap.api.services.geocoder.GeocodeAddress
import com.amap.api.services.geocoder.RegeocodeAddress
import com.dordanix.yuerduo.activity.BaseActivity
import com.dordanix.yuerduo.bean.BaseApi
import com.dordanix.yuerduo.bean.BaseChannelgroup
import com.dordanix.yuerduo.bean.BaseStationPropertyBean
import com.dordanix.yuerduo.bean.BaseStationTypeBean
import com.dordanix.yuerduo.bean.FacilityLineBean
import com.dordanix.yuerduo.bean.InspectionAreaBean
import com.dordanix.yuerduo.bean.PleteFacilityBean
import com.dordanix.yuerduo.bean.QuDaoSystem
import com.dordanix.yuerduo.constant.URLConstant
import com.dordanix.yuerduo.extention.getLocationOnlyGPS
import com.dordanix.yuerduo.extention.orFalse
import com.dordanix.yuerduo.extention.anko.BillItem
import com.dordanix.yuerduo.extention.anko.bill
import com.dordanix.yuerduo.extention.anko.commit
import com.dordanix.yuerduo.extention.anko.commitBill
import com.dordanix.yuerduo.extention.anko.topBar
import com.dordanix.yuerduo.net.DialogJsonCallback
import com.dordanix.yuerduo.util.AreaUtil
import com.dordanix.yuerduo.util.Gps
import com.dordanix.yuerduo.util.MapUtil
import com.dordanix.yuerduo.util.ParsePlaceUtil
import com.dordanix.yuerduo.util.permission.PermissionListener
import com.dordanix.yuerduo.util.permission.PermissionsUtil
import com.dordanix.yuerduo.widget.camera.CameraLayout
import com.dorbeza.lightdialog.alert.AlertView
import com.dorbeza.lightdialog.common.listener.OnItemClickListener
import com.dorbeza.lightdialog.picker.OptionsPickerView
import com.dorbeza.zxing.ScanHelper

import java.util.ArrayList
import java.util.HashMap

import okhttp3.Call

import org.jetbrains.anko.AnkoComponent
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.async
import org.jetbrains.anko.locationManager
import org.jetbrains.anko.setContentView
import org.jetbrains.anko.toast
import org.jetbrains.anko.uiThread
import org.jetbrains.anko.verticalLayout

/**
 * Activity state is spread over the TextView fields, the id fields and param, which the prefill,
 * geocoding, activity results and submit all read and write in turn.
 */
class BollardAddActivity : FacilityCollectActivity() {
    override var tvAddress: TextView? = null

    override var camera: CameraLayout? = null
    override var tvName: TextView? = null
    override var tvDistance: TextView? = null
    override var tvType: TextView? = null
    override var tvArea: TextView? = null
    override var tvLocation: TextView? = null
    override var tvMap: TextView? = null
    override var tvLine: TextView? = null
    /**
     * Routing key read from the "type" extra; it picks the title and is sent as utilityField on
     * submit, replacing any prefilled value.
     */
    override var type = ""
    private var channelId: String? = null
    override var attrSelectId = ""
    override var typeSelectId: String? = ""
    override var lineSelectId: String? = ""
    override var salesAreaId = ""

    override var tvAttr: TextView? = null
    override var REQUEST_CODE_LOCATION_SETTINGS: Int = 10001
    /**
     * 存储地址信息
     */
    var location = ""
    var address = ""
    /**
     * Request parameters shared by pleteInfo, the group picker result and commit; commit
     * overwrites utilityField, lat, lon, stationType, inspectionAreaId, stationAddressDetails and
     * lineIds, so prefilled values for those keys never reach the server unchanged.
     */
    val param = HashMap<String, String>()
    /**
     * 采集点经纬度
     */
    override var lat = -1.0
    /**
     * -1.0 marks "not set"; the map result reads its extras with the same -1.0 default, so a
     * missing extra leaves this marker.
     */
    override var lon = -1.0
    /**
     * 手机定位经纬度
     */
    override var locLat = -1.0
    override var locLon = -1.0
    private var mAlertViewExt: AlertView? = null
    /**
     * 用于存放省市区数据
     */
    var provinceList: ArrayList<AreaUtil.AreaNode> = ArrayList()
    var cityList: ArrayList<ArrayList<AreaUtil.AreaNode>> = ArrayList()
    var districtList: ArrayList<java.util.ArrayList<java.util.ArrayList<AreaUtil.AreaNode>>> = ArrayList()
    override var billDataTemp: List<BillItem>? = null
    var btnCommit: Button? = null

    var province: String? = null
    var city: String? = null
    var district: String? = null
    /**
     * isLocation becomes true only after a successful reverse geocode or a map-picker result, and
     * isDataNull refuses to submit while it is false.
     */
    var isActivity = false
    override var isCalling = false
    var isLocation = false
    var channelData: PleteFacilityBean? = null
    private var isPleteInfo = false
    /**
     * Starts as defaultTitle; the else branch in onCreate keeps it for unknown types.
     */
    var title: String = defaultTitle

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        type = intent.getStringExtra("type") ?: ""
        channelData = intent.getSerializableExtra("channelData") as? PleteFacilityBean
        title = when (type) {
            "lz" -> "路桩采集"
            "jz" -> "基站采集"
            "xjd" -> "巡检点采集"
            "gt" -> "杆塔采集"
            else -> title
        }
        if (channelData != null) {
            isPleteInfo = true
        }
        // The form is built before pleteInfo runs; pleteInfo writes through safe calls, so any
        // TextView still null at that point is skipped without error. titleStr, when non-null,
        // takes precedence over the type-based title.
        TestActivityUI(titleStr ?: title).setContentView(this@BollardAddActivity)
        if (channelData != null) {
            pleteInfo(channelData!!)
        }

        // Runs after the UI exists because both outcomes (dialog or location request) need the
        // window and the fields.
        locationPermission()
    }

    /**
     * Checks only whether the GPS provider is enabled, not the runtime permission; with GPS on it
     * goes straight to getLocationLatLon.
     */
    private fun locationPermission() {
        //未开启GPS时提示前往设置
        val gps = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
        if (!gps) {
            // Declared before assignment so the click lambda can dismiss the same dialog it
            // belongs to.
            var alertView: AlertView? = null
            alertView = AlertView("提示", "使用该功能需要打开GPS，是否前去设置？", "否", null, arrayOf("是"),
                    this@BollardAddActivity, AlertView.Style.Alert, OnItemClickListener { _, position ->
                alertView?.dismiss()
                // Position 0 is the single "是" button; any other position, such as the "否" button,
                // closes the activity because collection cannot proceed without GPS.
                if (position == 0) {
                    startActivityForResult(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), REQUEST_CODE_LOCATION_SETTINGS)
                } else {
                    toast("需打开GPS才能采集")
                    finish()
                }
            })
            // Non-cancelable so the user must pick one of the two outcomes rather than dismiss the
            // dialog and stay without GPS.
            alertView.setCancelable(false)
            alertView.show()
        } else {
            getLocationLatLon()
        }
    }

    /**
     * Prefills from an existing record. Type and area are taken only when both name and id are
     * present and the id is non-zero, so a half-filled record leaves the selection empty instead
     * of showing a name with id 0.
     */
    private fun pleteInfo(it: PleteFacilityBean) {
        tvName?.text = it.stationName ?: ""
        tvDistance?.text = it.miss.toString()
        if (!it.stationTypeName.isNullOrBlank() && it.stationType != 0) {
            typeSelectId = it.stationType.toString()
            tvType?.text = it.stationTypeName ?: ""
            param.put("stationType", it.stationType.toString())
        }
        if (!it.inspectionAreaName.isNullOrBlank() && it.inspectionAreaId != 0) {
            salesAreaId = it.inspectionAreaId.toString()
            tvArea?.text = it.inspectionAreaName ?: ""
            param.put("inspectionAreaId", it.inspectionAreaId.toString())
        }
        if (!it.stationAddressDetails.isNullOrBlank()) {
            tvAddress?.text = it.stationAddressDetails
            param.put("stationAddressDetails", it.stationAddressDetails)
        }
        param.put("utilityField", it.utilityField.toString())
        // lat and lon are nullable on the bean and are copied only when present; commit replaces
        // them with the activity's current coordinates anyway.
        it.lat?.let { param.put("lat", it) }
        it.lon?.let { param.put("lon", it) }
    }

    /**
     * Clickable and focusable are switched together so the view neither reacts to taps nor takes
     * focus when disabled.
     */
    fun setClick(view: TextView, click: Boolean) {
        view.isClickable = click
        view.isFocusable = click
    }

    /**
     * Forward-geocodes a text address. The GCJ-02 result is converted to BD-09 before being
     * stored, so lat and lon stay in the frame that getLocationLatLon stores; a null result leaves
     * the previous coordinates untouched.
     */
    private fun getLatlon(loc: String) {
        val parse = ParsePlaceUtil(this)
        parse.getLatlon(loc, object : ParsePlaceUtil.OnParseAddressListener {
            override fun callback(result: GeocodeAddress?, _i: Int) {
                if (result != null) {
                    val latlon = MapUtil.gcj02_To_Bd09(result.latLonPoint?.latitude as Double, result.latLonPoint?.longitude as Double)
                    lat = latlon.wgLat
                    lon = latlon.wgLon
                }
            }
        })
    }

    //获取GPS定位
    fun getLocationLatLon() {

        // On success the same fix fills both the phone location (locLat/locLon) and the collection
        // point (lat/lon); a later map pick changes only the latter.
        getLocationOnlyGPS(this, true) { loc ->
            loc?.let {
                if (it.isSuccess.orFalse()) {
                    locLat = it.lat
                    locLon = it.lon
                    lat = it.lat
                    lon = it.lon
                    //坐标转换成gcj02坐标系
                    val latlon = MapUtil.bd09_To_Gcj02(it.lat, it.lon);
                    parseLatLon(latlon)
                } else {
                    // On failure fixed fallback coordinates are stored, but isLocation stays
                    // false, so submission is still blocked until a map pick or a successful
                    // geocode.
                    locLat = 39.915119
                    locLon = 116.403963
                    lat = 39.915119
                    lon = 116.403963
                    // Only these three error codes produce a message; any other code fails
                    // silently apart from the fallback coordinates.
                    when (it.errorCode) {
                        12 -> {
                            toast("定位权限请求失败")
                        }
                        101 -> {
                            toast("定位失败")
                        }
                        14 -> {
                            toast("GPS 定位失败，由于设备当前 GPS 状态差")
                        }
                    }
                }
            }
        }

    }

    //逆地址编码
    private fun parseLatLon(latlon: Gps) {
        val parse = ParsePlaceUtil(this)
        parse.getAddress(LatLonPoint(latlon.wgLat, latlon.wgLon), object : ParsePlaceUtil.OnParseLatLonListener {
            override fun callback(result: RegeocodeAddress?, _i: Int) {
                if (result != null) {
                    isLocation = true
                    val address = result.formatAddress
                    // formatAddress is expected to start with the province, city and district
                    // names, so their summed length is cut off to leave only the street part.
                    // Example: names of 3, 3 and 3 characters give substring(9).
                    val length: Int = getLength(result.province, result.city, result.district)
                    this@BollardAddActivity.address = address.substring(length)
                    tvLocation?.text = "${result.province ?: ""}${result.city ?: ""}${result.district ?: ""}"
                    tvAddress?.text = this@BollardAddActivity.address
                    tvMap?.text = result.formatAddress
                    // For the four municipalities listed, the province name is kept in location;
                    // elsewhere only city and district are joined.
                    this@BollardAddActivity.location = if (result.province == "北京市" || result.province == "天津市" || result.province == "上海市" || result.province == "重庆市") {
                        getLocationInfo(result.province, result.city, result.district)
                    } else {
                        getLocationInfo(result.city, result.district)
                    }
                    province = result.province
                    // A blank city falls back to the province for those municipalities and to the
                    // district elsewhere, and a blank district falls back to the city, so both
                    // fields get a value whenever any level is known.
                    city = when (result.city.isNullOrBlank()) {
                        true -> {
                            if (result.province == "北京市" || result.province == "天津市" || result.province == "上海市" || result.province == "重庆市") {
                                result.province
                            } else {
                                result.district
                            }
                        }
                        else -> {
                            result.city
                        }
                    }
                    district = when (result.district.isNullOrBlank()) {
                        true -> {
                            result.city
                        }
                        else -> {
                            result.district
                        }
                    }
                }
            }
        })
    }


    private fun selectLocation() {
        // The area list is read on the calling thread; the async block only hands setPicker and
        // show back to the UI thread.
        val list = AreaUtil.getAreaList(this)
        val select = OptionsPickerView<Any>(this)
        async {
            //后台加载省市区数据后显示选择框
            uiThread {
                select.setPicker(list, false)
                select.show(false)
            }
        }
    }

    /**
     * 获取所有不为空的数据拼接成的地址
     */
    fun getLocationInfo(vararg string: String?): String {
        var result = ""
        string.forEach {
            if (!it.isNullOrBlank()) {
                result += it
            }
        }
        return result
    }

    /**
     * Uses the same non-blank filter as getLocationInfo, so getLength(x) equals
     * getLocationInfo(x).length. Example: ("AB", "", "CDE") gives 5.
     */
    fun getLength(vararg string: String?): Int {
        var length = 0
        string.forEach {
            if (!it.isNullOrBlank()) {
                length += it?.length as Int
            }
        }
        return length
    }

    /**
     * Despite the name, it returns true only when every check passes; the first failing check
     * shows its toast and returns false, so the user sees one message at a time.
     */
    override fun isDataNull(): Boolean {
        if (tvName?.text.isNullOrBlank()) {
            toast("路桩号不能为空")
            return false
        }
        if (tvArea?.text.isNullOrBlank()) {
            toast("巡检区域不能为空，请选择巡检区域")
            return false
        }
        if (!isLocation) {
            toast("定位失败，请使用地图标记进行精确定位")
            return false
        }
        if (tvLocation?.text.isNullOrBlank()) {
            toast("所在区域不能为空")
            return false
        }
        if (tvAddress?.text.isNullOrBlank()) {
            toast("位置描述不能为空")
            return false
        }
        // Form items of type 3 or 4 hold photo lists; data that is not a List counts as empty, and
        // more than three entries rejects the form.
        billDataTemp?.forEach {
            if (it.type == 3 || it.type == 4) {
                val list = it.data as? List<*> ?: emptyList<Any>()
                if (list.size > 3) {
                    toast("照片不超过3张")
                    return false
                }
            }
        }
        return true
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Every result is first passed to the scan helper, whatever its request code.
        ScanHelper.handlerData(requestCode, resultCode, data)
        // The GPS-settings request is handled whatever the result code, so GPS is rechecked
        // however the user leaves the settings screen; every other request needs RESULT_OK.
        if (resultCode == Activity.RESULT_OK || requestCode == REQUEST_CODE_LOCATION_SETTINGS) {
            when (requestCode) {
                CHANNEL_GROUP -> {
                    val data = data?.getSerializableExtra("channelGroup") as BaseChannelgroup
                    // The group id goes straight into param, with no field shown for it.
                    param["groupId"] = data.id.toString()
                }
                CHANNEL_ATTR -> {
                    val data = data?.getSerializableExtra("attr") as BaseStationPropertyBean
                    tvAttr?.text = data.name
                    attrSelectId = data.id.toString()
                }
                CHANNEL_TYPE -> {
                    val data = data?.getSerializableExtra("type") as BaseStationTypeBean
                    tvType?.text = data.name
                    typeSelectId = data.id.toString()
                }
                CHANNEL_SYSTEM -> {
                    val data = data?.getSerializableExtra("channelSystem") as QuDaoSystem
                }
                TYPE_AMAP -> {
                    if (data != null) {
                        isLocation = true
                        // The map screen returns display text and coordinates together, and
                        // isLocation is set so that a manual map pick satisfies the location check
                        // in isDataNull.
                        tvMap?.text = data.getStringExtra("amap")
                        tvLocation?.text = data.getStringExtra("location")
                        tvAddress?.text = data.getStringExtra("address")
                        lon = data.getDoubleExtra("lon", -1.0)
                        lat = data.getDoubleExtra("lat", -1.0)
                        province = data.getStringExtra("province")
                        city = data.getStringExtra("city")
                        district = data.getStringExtra("district")
                    }
                }
                TYPE_LINE -> {
                    val data = data?.getSerializableExtra("line") as FacilityLineBean
                    tvLine?.text = data.highwayName
                    lineSelectId = data.id.toString()
                }
                TYPE_SALES_AREA -> {
                    val data = data?.getSerializableExtra("data") as InspectionAreaBean
                    tvArea?.text = data.name
                    salesAreaId = data.id.toString()
                }
                REQUEST_CODE_LOCATION_SETTINGS -> {
                    // If GPS is still off after returning from settings, the activity closes, just
                    // as when the dialog is declined.
                    if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                        getLocationLatLon()
                    } else {
                        toast("需打开GPS才能采集")
                        finish()
                    }
                }
            }
        }
    }

    /**
     * Handles request code 101 only. Success and failure callbacks both recheck the fine and
     * coarse location permissions, so the outcome depends on the actual grant state rather than on
     * which callback fired.
     */
    private val listener = object : PermissionListener {
        override fun onSucceed(requestCode: Int, grantPermissions: List<String>?) {
            when (requestCode) {
                101 -> {
                    if (PermissionsUtil.hasPermission(this@BollardAddActivity, listOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION))) {
                        getLocationLatLon()
                    } else {
                        toast("定位权限请求失败")
                    }
                }
            }
        }

        override fun onFailed(requestCode: Int, deniedPermissions: List<String>?) {
            when (requestCode) {
                101 -> {
                    if (PermissionsUtil.hasPermission(this@BollardAddActivity, listOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION))) {
                        getLocationLatLon()
                    } else {
                        toast("定位权限请求失败")
                    }
                }
            }
        }
    }

    /**
     * Builds the form and routes the submit callback to the private commitForm extension below,
     * which fills param from the activity state.
     */
    inner class TestActivityUI(var title: String = defaultTitle) : AnkoComponent<BollardAddActivity>, CollectUi {
        override val activity get() = this@BollardAddActivity

        @Suppress("UNCHECKED_CAST")
        override fun commit(context: AnkoContext<*>, billData: List<BillItem>) = (context as AnkoContext<BollardAddActivity>).commit(billData)

        override fun createView(ui: AnkoContext<BollardAddActivity>): LinearLayout = with(ui) {
            verticalLayout {
                topBar(title) {}
                // The form builder and the commit binder both receive this UI object, and through
                // its activity property they reach the activity's fields.
                val bill = bill(BollardPointFormBuilder(ui, this@TestActivityUI))
                btnCommit = commit("提交", completeCB = CollectCommitBinder(bill, ui, this@TestActivityUI))
            }
        }

        /**
         * The JVM name keeps this private extension apart from the imported commit helper used for
         * the button.
         */
        @JvmName("commitForm")
        private fun AnkoContext<BollardAddActivity>.commit(billData: List<BillItem>) {
            // stationId is sent only when editing an existing record, so a new collection posts
            // without it.
            if (channelData != null) {
                param["stationId"] = channelData?.stationId.toString()
            }
            param["utilityField"] = type
            param["lat"] = lat.toString()
            param["lon"] = lon.toString()
            param["stationType"] = typeSelectId.toString()
            param["inspectionAreaId"] = salesAreaId
            param["stationAddressDetails"] = tvAddress?.text.toString()
            param["lineIds"] = lineSelectId.toString()
            // Set before the request so the back key cancels it; both callbacks reset it.
            isCalling = true
            httpCall = commitBill(this@BollardAddActivity, URLConstant.GET_STATION_COLLECT_LIST, billData, param, object : DialogJsonCallback<BaseApi<Any>>(this@BollardAddActivity, "正在提交...") {
                override fun onError(call: Call?, e: Exception?, id: Int) {
                    super.onError(call, e, id)
                    isCalling = false
                    // The submit button is re-enabled on error so the user can retry.
                    if (btnCommit?.isEnabled == false) {
                        btnCommit?.isEnabled = true
                    }
                }

                override fun onResponse(data: BaseApi<Any>?) {
                    isCalling = false
                    // A null response or a null success flag only clears isCalling, with no
                    // message and no button change.
                    data?.success?.let {
                        if (it) {
                            toast("采集成功")
                            // Returns RESULT_OK so the caller can refresh after a successful
                            // collection.
                            this@commit.owner.setResult(Activity.RESULT_OK)
                            this@commit.owner.finish()
                        } else {
                            if (btnCommit?.isEnabled == false) {
                                btnCommit?.isEnabled = true
                            }
                            if (data.msg.isNullOrBlank()) {
                                toast("采集失败，请稍后尝试")
                            } else {
                                toast("采集失败：${data.msg}")
                            }
                        }
                    }
                }
            })
        }

    }

    /**
     * These request codes are the keys onActivityResult dispatches on, so they must stay distinct
     * from one another and from REQUEST_CODE_LOCATION_SETTINGS.
     */
    companion object {
        val defaultTitle = "路桩采集"
        val CHANNEL_GROUP = 104
        val CHANNEL_ATTR = 105
        val CHANNEL_TYPE = 106
        val CHANNEL_SYSTEM = 107
        val TYPE_AMAP = 111
        val TYPE_LINE = 1006
        val TYPE_SALES_AREA = 1005
    }

    /**
     * Enabling touch focus also requests focus, and disabling clears it, so the field's focus
     * state follows its editability.
     */
    fun setEditTextEditable(editText: EditText, value: Boolean) {
        if (value) {
            editText.isFocusableInTouchMode = true
            editText.requestFocus()
        } else {
            editText.isFocusableInTouchMode = false
            editText.clearFocus()

        }
    }

    override var httpCall: Call? = null
    /**
     * While a submit is in flight, back cancels the call and consumes the key, so the activity
     * stays open; otherwise back behaves normally.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        return if (keyCode == KeyEvent.KEYCODE_BACK && isCalling) {
            httpCall?.cancel()
            true
        } else {
            super.onKeyDown(keyCode, event)
        }
    }

}
