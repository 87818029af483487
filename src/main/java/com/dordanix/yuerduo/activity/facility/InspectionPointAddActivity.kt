/*
 * Collects one inspection point: onCreate reads the "type" and optional "channelData" extras,
 * builds the Anko form, refills it from channelData when editing, then makes sure GPS is on before
 * taking a GPS-only fix. The fix is reverse-geocoded into the region, address and map text and the
 * province, city and district fields, and a map pick returned to onActivityResult can replace
 * them. Picker results, the prefill and the fix all write shared fields (lat, lon, typeSelectId,
 * attrSelectId, salesAreaId, isLocation), and commit copies these into the shared param map just
 * before submitting. isCalling and httpCall track the running submit so that Back can cancel it.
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
import com.dordanix.yuerduo.bean.BaseChannelgroup
import com.dordanix.yuerduo.bean.BaseStationPropertyBean
import com.dordanix.yuerduo.bean.BaseStationTypeBean
import com.dordanix.yuerduo.bean.InspectionAreaBean
import com.dordanix.yuerduo.bean.LocationBean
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
import com.dordanix.yuerduo.util.Gps
import com.dordanix.yuerduo.util.MapUtil
import com.dordanix.yuerduo.util.ParsePlaceUtil
import com.dordanix.yuerduo.util.permission.PermissionListener
import com.dordanix.yuerduo.util.permission.PermissionsUtil
import com.dordanix.yuerduo.widget.camera.CameraLayout
import com.dorbeza.lightdialog.alert.AlertView
import com.dorbeza.lightdialog.common.listener.OnItemClickListener
import com.dorbeza.zxing.ScanHelper
import java.io.IOException
import java.util.HashMap
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import org.jetbrains.anko.AnkoComponent
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.indeterminateProgressDialog
import org.jetbrains.anko.locationManager
import org.jetbrains.anko.setContentView
import org.jetbrains.anko.toast
import org.jetbrains.anko.verticalLayout

/**
 * <pre>
 * desc   :  巡检点采集
 * </pre>
 */
class InspectionPointAddActivity : FacilityCollectActivity() {
    /**
     * Non-null only when an existing station was passed in, which puts the screen in edit mode and
     * makes commit send its stationId.
     */
    var channelData: PleteFacilityBean? = null
    var btnCommit: Button? = null
    override var tvName: TextView? = null
    override var tvDistance: TextView? = null
    override var tvType: TextView? = null
    override var tvArea:TextView? = null
    override var tvAttr: TextView? = null
    override var tvLocation: TextView? = null
    override var tvAddress: TextView? = null
    override var tvMap: TextView? = null
    override var camera: CameraLayout? = null
    override var billDataTemp: List<BillItem>? = null
    override var httpCall: Call? = null
    /**
     * True from the start of a submit until its OkHttp callback returns; onKeyDown reads it to
     * decide whether Back cancels httpCall.
     */
    override var isCalling: Boolean = false
    var isPleteInfo: Boolean = false
    /**
     * Coordinates that are submitted, -1.0 until a fix or a map pick; the map pick updates only
     * these, not locLat/locLon.
     */
    override var lat: Double = -1.0
    override var lon: Double = -1.0
    /**
     * Last device fix; only getLocationLatLon writes these.
     */
    override var locLat: Double = -1.0
    override var locLon: Double = -1.0
    /**
     * Set only by a successful reverse geocode or a map pick, and isDataNull refuses to submit
     * while it is false.
     */
    var isLocation = false//是否定位成功
    var location: String = ""//定位所在地区（省市区）
    var address: String = ""//详细地址
    var province: String? = null//省
    var city: String? = null//市
    var district: String? = null//区
    /**
     * Request parameters shared by pleteInfo, the group picker result and commit; commit writes
     * its keys again at submit time.
     */
    val param = HashMap<String, String>()//提交所需要的参数
    override var attrSelectId = ""//传站点属性id
    private var channelId: String? = null
    override var typeSelectId: String? = ""//传站点类别id
    private var mAlertViewExt: AlertView? = null

    override var REQUEST_CODE_LOCATION_SETTINGS = 10001
    var title: String = defaultTitle
    override var salesAreaId: String = ""
    override var type: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        type = intent.getStringExtra("type")
        channelData = intent.getSerializableExtra("channelData") as? PleteFacilityBean
        when (type) {
            "xjd" -> title = "巡检点采集"
        }
        if (null != channelData) {//初始化巡检点信息
            isPleteInfo = true
        }
        // The layout is built before pleteInfo runs because pleteInfo writes through the text view
        // fields with safe calls, and any view still null at that point would be skipped silently.
        TestActivityUI(titleStr ?: title).setContentView(this)

        channelData?.let { pleteInfo(it) }
        locationPermission()//判断是否打开GPS
    }

    /**
     * 判断GPS是否打开
     */
    private fun locationPermission() {
        // Only the GPS provider is checked, because the later fix uses GPS only.
        val gpsStatus = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
        if (!gpsStatus) {
            // The dialog is declared before it is built so that its own click listener can dismiss
            // it.
            var alert: AlertView? = null
            alert = AlertView("提示", "使用该功能需要打开GPS，是否前去设置？", "否", null, arrayOf("是"), this, AlertView.Style.Alert, OnItemClickListener { _, position ->
                alert?.dismiss()
                // Position 0 is the single "是" entry; it opens system location settings, and the
                // result comes back under REQUEST_CODE_LOCATION_SETTINGS. Any other position
                // closes the screen.
                if (position == 0) {
                    startActivityForResult(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), REQUEST_CODE_LOCATION_SETTINGS)
                } else {
                    finish()
                }
            })
            // The dialog cannot be dismissed by Back or an outside tap, so the user must choose.
            alert.setCancelable(false)
            alert.show()
        } else {
            getLocationLatLon()
        }
    }

    /**
     * Refills the form from an existing station. Type, property and area are restored only when
     * both the name is non-blank and the id is non-zero; for example, stationType 0 with a name
     * leaves the type empty. The matching id fields are also set, and commit later rebuilds param
     * from them.
     */
    private fun pleteInfo(data: PleteFacilityBean) {

        tvName?.text = data.stationName ?: ""
        tvDistance?.text = data.miss.toString()
        //如果有类型id，就回显类型信息
        if (!(data.stationTypeName.isNullOrBlank() || 0 == data.stationType)) {
            typeSelectId = data.stationType.toString()
            tvType?.text = data.stationTypeName ?: ""
            param["stationType"] = data.stationType.toString()
        }
        //如果有属性id，就回显
        if (!(data.stationPropertyName.isNullOrBlank() || 0 == data.stationProperty)) {
            attrSelectId = data.stationProperty.toString()
            tvAttr?.text = data.stationPropertyName ?: ""
            param["stationProperty"] = data.stationProperty.toString()
        }
        //如果有巡检区域id，就回显
        if (!(data.inspectionAreaName.isNullOrBlank() || 0 == data.inspectionAreaId)) {
            salesAreaId = data.inspectionAreaId.toString()
            tvArea?.text = data.inspectionAreaName ?: ""
            param["inspectionAreaId"] = data.inspectionAreaId.toString()
        }

        if (!data.stationAddressDetails.isNullOrBlank()) {
            tvAddress?.text = data.stationAddressDetails
            param["stationAddressDetails"] = data.stationAddressDetails
        }
        //取值
        param["utilityField"] = data.utilityField.toString()

        data.lat?.let {
            param["lat"] = it
        }

        data.lon?.let {
            param["lon"] = it
        }
    }


    /**
     * Sets clickable and focusable together so the view's touch and focus state stay consistent.
     */
    fun setClick(view: TextView, click: Boolean) {
        view.setClickable(click)
        view.setFocusable(click)
    }

    /**
     * 根据地址获取经纬度
     *
     * @param loc
     */
    private fun getLatlon(loc: String) {
        // Geocodes an address string; when there is a result, its point is passed through
        // MapUtil.gcj02_To_Bd09 and stored in lat/lon. A null result leaves the earlier values
        // unchanged.
        ParsePlaceUtil(this).getLatlon(loc, object : ParsePlaceUtil.OnParseAddressListener {
            override fun callback(result: GeocodeAddress?, rCode: Int) {
                //根据地址获取经纬度
                if (null != result) {
                    val latlon = MapUtil.gcj02_To_Bd09(result.latLonPoint.latitude, result.latLonPoint.longitude)
                    lat = latlon.wgLat
                    lon = latlon.wgLon
                }
            }
        })
    }

    /**
     * 定位信息
     */
    fun getLocationLatLon() {
        // When the fix succeeds, both coordinate pairs take the raw values, and only a copy
        // converted with MapUtil.bd09_To_Gcj02 is sent to reverse geocoding. A null loc changes
        // nothing.
        this.getLocationOnlyGPS(true, fun(act: Activity, loc: LocationBean?) {
            if (null != loc) {
                if (orFalse(loc.isSuccess())) {
                    locLat = loc.lat
                    locLon = loc.lon
                    lat = loc.lat
                    lon = loc.lon
                    val latlon = MapUtil.bd09_To_Gcj02(loc.lat, loc.lon)
                    parseLatLon(latlon)
                } else {
                    // On failure, fixed fallback coordinates are stored but isLocation stays
                    // false, so submission is still blocked until a map pick. Only error codes 12,
                    // 101 and 14 show a message; others fail silently.
                    locLat = 39.915119
                    locLon = 116.403963
                    lat = 39.915119
                    lon = 116.403963
                    if (loc.errorCode == 12) {
                        act.toast("定位权限请求失败")
                    } else if (loc.errorCode == 101) {
                        act.toast("定位失败")
                    } else if (loc.errorCode == 14) {
                        act.toast("GPS 定位失败，由于设备当前 GPS 状态差")
                    }
                }
            }
        })
    }

    /**
     * 解析经纬度
     *
     * @param latlon 高德坐标
     */
    private fun parseLatLon(latlon: Gps) {
        // Reverse-geocodes the point, then fills the region, address and map text and the
        // province, city and district fields used elsewhere.
        ParsePlaceUtil(this).getAddress(LatLonPoint(latlon.wgLat, latlon.wgLon), object : ParsePlaceUtil.OnParseLatLonListener {
            override fun callback(result: RegeocodeAddress?, code: Int) {
                //根据经纬度获取地址
                if (null != result) {

                    isLocation = true
                    // The formatted address is expected to begin with the province, city and
                    // district names. Their summed length is cut off the front; for example, names
                    // of 3, 3 and 3 characters remove the first 9, leaving the street part as
                    // address.
                    val length = getLength(result.province, result.city, result.district)
                    val s = result.getFormatAddress().substring(length)
                    address = s
                    tvLocation?.text = "${result.province ?: ""}" +
                            "${result.city ?: ""}" +
                            "${result.district ?: ""}"
                    tvAddress?.text = address
                    tvMap?.text = result.getFormatAddress()
                    // For these four municipalities the province is part of location; for all
                    // others location is city plus district.
                    if (result.province == "北京市" || result.province == "天津市" ||
                            result.province == "上海市" || result.province == "重庆市") {
                        location = getLocationInfo(result.province, result.city, result.district)//格式化 省市区
                    } else {
                        location = getLocationInfo(result.city, result.district)
                    }

                    province = result.province
                    // A blank city falls back to the province for the four municipalities and to
                    // the district otherwise; a blank district falls back to the city.
                    if (result.city.isNullOrBlank()) {
                        if (result.province == "北京市" || result.province == "天津市" ||
                                result.province == "上海市" || result.province == "重庆市") {
                            city = result.province
                        } else {
                            city = result.district
                        }
                    } else {
                        city = result.city
                    }
                    if (result.district.isNullOrBlank()) {
                        district = result.city
                    } else {
                        district = result.district
                    }
                }
            }
        })
    }

    /**
     * 格式化 省市区
     *
     * @param string
     * @return
     */
    fun getLocationInfo(vararg string: String): String {
        // Joins the non-blank parts in order, so ("A市", "", "B区") gives "A市B区" and no arguments
        // give "".
        var ref = ""
        for (part in string) {
            if (!part.isNullOrBlank()) {
                ref += part
            }
        }
        return ref
    }

    /**
     * 获取截取地址的长度
     *
     * @param string
     */
    fun getLength(vararg string: String): Int {
        // Sums the lengths of the non-blank parts only, so that blank names are not cut from the
        // formatted address.
        var ref = 0
        for (part in string) {
            if (!part.isNullOrBlank()) {
                ref += part.length
            }
        }
        return ref
    }

    /**
     * 检查数据正确性
     *
     * @return
     */
    override fun isDataNull(): Boolean {

        if (tvName?.getText().isNullOrBlank()) {
            toast("巡检点名称不能为空")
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
        if (tvLocation?.getText().isNullOrBlank()) {
            toast("所在区域不能为空")
            return false
        }
        if (tvAddress?.getText().isNullOrBlank()) {
            toast("位置描述不能为空")
            return false
        }

        //判断是否有超过3张的照片
        billDataTemp?.let {
            it.forEach {
                if (it.type == 3 || it.type == 4) {
                    // Only items of type 3 or 4 are checked, and data that is not a list counts as
                    // empty. A list of 4 paths is rejected, while 3 passes.
                    var imgs = it.data as? List<String> ?: listOf()
                    if (imgs.size > 3) {
                        toast("照片不超过3张")
                        return false
                    }
                }
            }

        }
        return true
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        //处理扫码返回的结果
        ScanHelper.handlerData(requestCode, resultCode, data)
        // The settings request is let through whatever its result code, because returning from
        // system settings is not reported as RESULT_OK.
        if (resultCode == RESULT_OK || requestCode == REQUEST_CODE_LOCATION_SETTINGS) {

            when (requestCode) {
                CHANNEL_GROUP -> {//选择通道组返回
                    val groupData = data?.getSerializableExtra("channelGroup") as BaseChannelgroup
                    param["groupId"] = groupData.id.toString()
                }
                CHANNEL_ATTR -> {//选择基站属性
                    val attrData = data?.getSerializableExtra("attr") as BaseStationPropertyBean
                    tvAttr?.text = attrData.name
                    attrSelectId = attrData.id.toString()
                }
                CHANNEL_TYPE -> {//选择基站类别
                    val typeData = data?.getSerializableExtra("type") as BaseStationTypeBean
                    tvType?.text = typeData.name
                    typeSelectId = typeData.id.toString()
                }
                CHANNEL_SYSTEM -> {//选择通信制式
                    val system = data?.getSerializableExtra("channelSystem") as QuDaoSystem
                }
                // A map pick marks the location as valid even without a reverse geocode, and
                // missing coordinates come back as -1.0.
                TYPE_AMAP -> {//地图选点返回
                    data?.let {
                        isLocation = true
                        tvMap?.setText(it.getStringExtra("amap"))
                        tvLocation?.setText(it.getStringExtra("location"))
                        tvAddress?.setText(it.getStringExtra("address"))
                        lon=it.getDoubleExtra("lon", -1.0)
                        lat=it.getDoubleExtra("lat", -1.0)
                        province=it.getStringExtra("province")
                        city=it.getStringExtra("city")
                        district=it.getStringExtra("district")
                    }
                }
                // salesAreaId is what commit sends as inspectionAreaId.
                TYPE_SALES_AREA -> {//巡检区域
                    val resultData = data?.getSerializableExtra("data") as InspectionAreaBean
                    //更新巡检区域的id取值给提交所需要的参数
                    tvArea?.text = resultData.name
                    //取值-巡检区域id
                    salesAreaId = resultData.id.toString()
                }
                // GPS is checked again after settings; if it is still off, the screen closes.
                REQUEST_CODE_LOCATION_SETTINGS -> {
                    val gpsStatus = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                    if (gpsStatus) {
                        getLocationLatLon()//获取定位
                    } else {
                        toast("需打开GPS才能采集")
                        finish()
                    }
                }
            }
        }
    }

    /**
     * 页面布局
     */
    inner class TestActivityUI(var title: String = defaultTitle) : AnkoComponent<InspectionPointAddActivity>, CollectUi {
        override val activity get() = this@InspectionPointAddActivity

        /**
         * The unchecked cast assumes that the context's owner is this activity.
         */
        @Suppress("UNCHECKED_CAST")
        override fun commit(context: AnkoContext<*>, billData: List<BillItem>) = commit(context as AnkoContext<InspectionPointAddActivity>, billData)


        override fun createView(ui: AnkoContext<InspectionPointAddActivity>): LinearLayout = with(ui) {
            verticalLayout {
                //定义顶部条
                topBar(title) { }
                val bill = bill(BollardPointFormBuilder(ui, this@TestActivityUI))
                btnCommit = commit("提交", completeCB = CollectCommitBinder(bill, ui, this@TestActivityUI))
            }
        }


        /**
         * 提交数据
         */
        @JvmName("commitForm")
        fun commit(ui: AnkoContext<InspectionPointAddActivity>, billData: List<BillItem>) {
            //取值-类型
            param["utilityField"] = type

            // The station id is sent only in edit mode; a new point is submitted without it.
            if (null != channelData) {
                //取值-站点id
                param["stationId"] = channelData?.stationId.toString()
            }

            param["lat"] = lat.toString()
            param["lon"] = lon.toString()
            //取值-基站类别id
            param["stationType"] = typeSelectId ?: ""
            param["stationProperty"] = attrSelectId//取值-基站属性id
            param["inspectionAreaId"] = salesAreaId//取值-巡检区域id
            param["stationAddressDetails"] = tvAddress?.getText().toString()
            isCalling = true
            val dialog = indeterminateProgressDialog("正在提交...")
            // OkHttp calls back on a worker thread, so the UI state is reset on the main thread.
            httpCall = commitBill(this@InspectionPointAddActivity, URLConstant.GET_STATION_COLLECT_LIST, billData, param, object : Callback {
                // A failure, including a cancel from Back, only clears the busy state and shows no
                // message.
                override fun onFailure(call: Call, e: IOException) {
                    ui.owner.runOnUiThread {
                        isCalling = false
                        dialog.dismiss()
                    }
                }

                override fun onResponse(call: Call, response: Response) {
                    // The response is closed before its status is read; isSuccessful depends only
                    // on the status code, so it still works. Only a successful reply sets
                    // RESULT_OK and closes the screen; any other status leaves the form open.
                    response.close()
                    ui.owner.runOnUiThread {
                        isCalling = false
                        dialog.dismiss()
                        if (response.isSuccessful) {
                            ui.owner.setResult(Activity.RESULT_OK)
                            ui.owner.finish()
                        }
                    }
                }
            })
        }
    }

    fun setEditTextEditable(editText: EditText, value: Boolean) {
        // Enabling editing also moves focus into the field, and disabling it removes focus.
        if (value) {//可以点击
            editText.setFocusableInTouchMode(true)
            editText.requestFocus()
        } else {
            editText.setFocusableInTouchMode(false)
            editText.clearFocus()
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // While a submit is running, Back cancels the call and is consumed, so the screen stays
        // open until onFailure resets isCalling.
        return if (keyCode == KeyEvent.KEYCODE_BACK && isCalling) {
            httpCall?.cancel()
            true
        } else super.onKeyDown(keyCode, event)
    }

    /**
     * Default title and request codes that onActivityResult matches results against.
     */
    companion object {
        val defaultTitle = "巡检点采集"
        val CHANNEL_GROUP = 104
        val CHANNEL_ATTR = 105
        val CHANNEL_TYPE = 106
        val CHANNEL_SYSTEM = 107
        val TYPE_AMAP = 111
        val TYPE_SALES_AREA: Int = 1005
    }
    /**
     * Handles permission request 101. Both success and failure check fine and coarse location
     * again through PermissionsUtil.hasPermission, and start the location fix only if that check
     * passes.
     */
    private val listener = object : PermissionListener {
        override fun onSucceed(requestCode: Int, grantPermissions: List<String>?) {
            if (requestCode == 101) {
                if (PermissionsUtil.hasPermission(this@InspectionPointAddActivity,
                                listOf(Manifest.permission.ACCESS_FINE_LOCATION,
                                        Manifest.permission.ACCESS_COARSE_LOCATION)
                        )
                ) {
                    getLocationLatLon()
                } else {
                    toast("定位权限请求失败")
                }
            }
        }

        override fun onFailed(requestCode: Int, deniedPermissions: MutableList<String>?) {
            if (requestCode == 101) {
                if (PermissionsUtil.hasPermission(this@InspectionPointAddActivity,
                                listOf(Manifest.permission.ACCESS_FINE_LOCATION,
                                        Manifest.permission.ACCESS_COARSE_LOCATION)
                        )
                ) {
                    getLocationLatLon()
                } else {
                    toast("定位权限请求失败")
                }

            }
        }

    }


}
