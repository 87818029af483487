/*
 * Collects one facility record, either new or, when a "channelData" extra is passed, an existing
 * one, through an Anko-built form whose title follows the "type" extra. onCreate builds the UI,
 * prefills it from the existing record and then checks GPS; a GPS fix is reverse geocoded to fill
 * the region, address and map labels and the coordinates that are submitted. Picker screens return
 * through onActivityResult, which updates a label together with its matching selected-id field.
 * isDataNull checks the form, and commit copies the current selections into the shared param map
 * and posts it with commitBill. While that request runs, isCalling is true, and the back key
 * cancels the stored call instead of leaving.
 */
package com.dordanix.yuerduo.activity.facility

import android.app.Activity
import android.content.Intent
import android.location.LocationManager
import android.os.Bundle
import android.provider.Settings
import android.view.KeyEvent
import android.widget.Button
import android.widget.EditText
import android.widget.TextView

import com.amap.api.services.core.LatLonPoint
import com.amap.api.services.geocoder.GeocodeAddress
import com.amap.api.services.geocoder.RegeocodeAddress
import com.dordanix.yuerduo.activity.BaseActivity
import com.dordanix.yuerduo.bean.BaseChannelgroup
import com.dordanix.yuerduo.bean.BaseStationDeployBean
import com.dordanix.yuerduo.bean.BaseStationPropertyBean
import com.dordanix.yuerduo.bean.BaseStationTypeBean
import com.dordanix.yuerduo.bean.FacilityLineBean
import com.dordanix.yuerduo.bean.InspectionAreaBean
import com.dordanix.yuerduo.bean.PleteFacilityBean
import com.dordanix.yuerduo.constant.URLConstant
import com.dordanix.yuerduo.extention.getLocationOnlyGPS
import com.dordanix.yuerduo.extention.orFalse
import com.dordanix.yuerduo.extention.anko.BillItem
import com.dordanix.yuerduo.extention.anko.bill
import com.dordanix.yuerduo.extention.anko.commit
import com.dordanix.yuerduo.extention.anko.commitBill
import com.dordanix.yuerduo.extention.anko.topBar
import com.dordanix.yuerduo.util.AreaUtil
import com.dordanix.yuerduo.util.Gps
import com.dordanix.yuerduo.util.MapUtil
import com.dordanix.yuerduo.util.ParsePlaceUtil
import com.dordanix.yuerduo.widget.camera.CameraLayout
import com.dorbeza.lightdialog.alert.AlertView
import com.dorbeza.lightdialog.common.listener.OnItemClickListener
import com.dorbeza.zxing.ScanHelper

import java.io.IOException
import java.util.ArrayList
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

class TowerAddActivity : FacilityCollectActivity() {
    var province:String? = null
    var city:String? = null
    var district:String? = null
    override var tvName: TextView? = null
    override var tvAttr: TextView? = null
    override var tvType: TextView? = null
    override var tvModel: TextView? = null
    override var tvArea: TextView? = null
    override var tvLocation: TextView? = null
    override var tvAddress: TextView? = null
    override var tvMap: TextView? = null
    override var tvLine: TextView? = null
    var btnCommit: Button? = null
    override var tvDistance: TextView?=null
    override var camera: CameraLayout? = null
    /**
     * lat/lon are the coordinates sent on commit, while locLat/locLon hold the device fix; all
     * four stay -1.0 until a fix, the fallback or a map pick replaces them.
     */
    override var lat = -1.0
    override var lon = -1.0
    override var locLat = -1.0
    override var locLon = -1.0
    var location = ""
    var address = ""
    var channelData: PleteFacilityBean? = null
    private var isPleteInfo = false
    override var httpCall:Call?=null
    override var isCalling = false
    /**
     * Shared request map: pleteInfo seeds it, the channel-group picker adds groupId, and commit
     * overwrites most keys just before sending.
     */
    val param = HashMap<String, String>()
    override var lineSelectId: String? = ""
    override var attrSelectId = ""
    override var typeSelectId: String? = ""
    private var areaSelectId = ""
    override var modelSelectId: String? = ""
    var isActivity = false
    var isLocation = false
    var title = defaultTitle
    private lateinit var channelId: String
    private lateinit var mAlertViewExt: AlertView
    override var billDataTemp: List<BillItem>? = null
    fun setClick(view: TextView, click: Boolean) {
        view.isClickable = click
        view.isFocusable = click
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A type outside the four handled cases keeps defaultTitle, and a non-null getTitleStr()
        // result overrides the title chosen here.
        type = intent.getStringExtra("type")
        channelData = intent.getSerializableExtra("channelData") as? PleteFacilityBean
        when (type) {
            "gt" -> {
                title = "杆塔采集"
            }
            "jz" -> {
                title = "基站采集"
            }
            "lz" -> {
                title = "路桩采集"
            }
            "xjd" -> {
                title = "巡检点采集"
            }
        }
        if (channelData != null) {
            isPleteInfo = true
        }
        // The UI has to be built first because the text views that pleteInfo and the location
        // callbacks write to are assigned while createView runs.
        TestActivityUI(getTitleStr() ?: title).setContentView(this)
        channelData?.let { pleteInfo(it) }
        locationPermission()
    }
    override var salesAreaId = ""

    override var type=""
    /**
     * With GPS off, a dialog that cannot be cancelled forces a choice: position 0, the single "是"
     * entry, opens the system location settings, and any other position finishes the activity.
     */
    private fun locationPermission() {
        val isOpen = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
        if (!isOpen) {
            // The variable is declared before it is assigned so that the listener lambda can refer
            // to the dialog and dismiss it.
            var alertView: AlertView? = null
            alertView = AlertView(
                "提示", "使用该功能需要打开GPS，是否前去设置？", "否",
                null, arrayOf("是"), this, AlertView.Style.Alert, OnItemClickListener { _, position ->
                    alertView?.dismiss()
                    if (position == 0) {
                        startActivityForResult(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), REQUEST_CODE_LOCATION_SETTINGS)
                    } else {
                        finish()
                    }
                }
            )
            alertView?.setCancelable(false)
            alertView?.show()
        } else {
            //获取经纬度
            getLocationLatLon()
        }
    }

    /**
     * Each optional field is copied only when its name is non-blank and its id is non-zero or
     * non-empty, so a label is never shown without an id; for example, stationType 0 with a name
     * is skipped.
     */
    private fun pleteInfo(data: PleteFacilityBean) {
        tvName?.text = data.stationName ?: ""
        tvAttr?.text = data.towerType ?: ""
        tvDistance?.text = data.miss.toString()
        if (!data.stationTypeName.isNullOrBlank() && (data.stationType != 0)) {
            typeSelectId = data.stationType.toString()
            tvType?.text = data.stationTypeName ?: ""
            param["stationType"] = data.stationType.toString()
        }
        if (!data.stationConfigName.isNullOrBlank() && (data.stationConfig != 0)) {
            modelSelectId = data.stationConfig.toString()
            tvModel?.text = data.stationConfigName ?: ""
            param["stationConfig"] = data.stationConfig.toString()
        }
        if (!data.lineNames.isNullOrBlank() && !data.lineIds.isNullOrEmpty()) {
            lineSelectId = data.lineIds.toString()
            tvLine?.text = data.lineNames ?: ""
            param["lineIds"] = data.lineIds.toString()
        }
        if (!data.inspectionAreaName.isNullOrBlank() && data.inspectionAreaId != 0){
            areaSelectId = data.inspectionAreaId.toString()
            // commit sends salesAreaId as the inspection area
            salesAreaId = areaSelectId
            tvArea?.text = data.inspectionAreaName ?: ""
            param["inspectionAreaId"] = data.inspectionAreaId.toString()
        }

        if (!data.stationAddressDetails.isNullOrBlank()) {
            tvAddress?.text = data.stationAddressDetails
            param["stationAddressDetails"] = data.stationAddressDetails
        }
        param["utilityField"] = data.utilityField.toString()
        // Coordinates are copied into param only when the record has them; commit later replaces
        // both with the current lat/lon.
        data.lat?.let { param["lat"] = it }
        data.lon?.let { param["lon"] = it }
    }

    var provinceList = ArrayList<AreaUtil.AreaNode>()
    var cityList = ArrayList<ArrayList<AreaUtil.AreaNode>>()
    var districtList = ArrayList<ArrayList<ArrayList<AreaUtil.AreaNode>>>()
    /**
     * Forward geocodes an address string, converts the GCJ-02 result with gcj02_To_Bd09 and stores
     * it in lat/lon; a null result leaves them unchanged.
     */
    private fun getLatlon(loc: String) {
        val mParsePlaceUtil = ParsePlaceUtil(this)
        mParsePlaceUtil.getLatlon(loc, object : ParsePlaceUtil.OnParseAddressListener {
            override fun callback(result: GeocodeAddress?, code: Int) {
                if (result != null) {
                    val latlon = MapUtil.gcj02_To_Bd09(
                        result.latLonPoint?.latitude as Double,
                        result.latLonPoint?.longitude as Double
                    )
                    lat = latlon.wgLat
                    lon = latlon.wgLon
                }
            }
        })
    }

    fun getLocationLatLon() {
        // On success the fix becomes both the device and the submitted coordinates and is
        // converted with bd09_To_Gcj02 before reverse geocoding. On failure a fixed fallback
        // coordinate is used but isLocation stays false, so isDataNull still blocks submission
        // until the map is used. Error codes other than the three listed show no toast.
        getLocationOnlyGPS(true) { loc ->
            if (loc != null) {
                if (loc.isSuccess.orFalse()){
                    locLat = loc.lat
                    locLon = loc.lon
                    lat = loc.lat
                    lon = loc.lon
                    val latlon = MapUtil.bd09_To_Gcj02(locLat, locLon)
                    parseLatLon(latlon)
                }
                else {
                    locLat = 39.915119
                    locLon = 116.403963
                    lat = locLat
                    lon = locLon
                    if (loc.errorCode == 12){
                        toast("定位权限请求失败")
                    }
                    else if (loc.errorCode == 101) {
                        toast("定位失败")
                    }
                    else if (loc.errorCode == 14){
                        toast("GPS 定位失败，由于设备当前 GPS 状态差")
                    }
                }
            }
        }
    }

    private fun parseLatLon(latlon: Gps) {
        val mParsePlaceUtil = ParsePlaceUtil(this)
        mParsePlaceUtil.getAddress(
            LatLonPoint(latlon.wgLat, latlon.wgLon),
            object : ParsePlaceUtil.OnParseLatLonListener {
                override fun callback(result: RegeocodeAddress?, code: Int) {
                    if (result != null) {
                        isLocation = true
                        // Strips the leading region from the formatted address by summing the
                        // non-blank lengths; for example, province "浙江省", city "杭州市" and district
                        // "西湖区" give 9, so the text after the first nine characters becomes the
                        // address.
                        address = result.formatAddress.substring(getLength(result.province,result.city,result.district))
                        tvLocation?.text = "${result.province ?: ""}${result.city ?: ""}${result.district ?: ""}"
                        tvAddress?.text = address
                        tvMap?.text = result.formatAddress
                        // For the four named municipalities the province is part of the location
                        // string; elsewhere only city and district are joined.
                        location = if (result.province == "北京市" || result.province == "天津市" || result.province == "上海市" || result.province == "重庆市") {
                            getLocationInfo(result.province,result.city,result.district)
                        } else {
                            getLocationInfo(result.city,result.district)
                        }
                        province = result.province
                        // A blank city falls back to the province for those municipalities and to
                        // the district otherwise; a blank district falls back to the city.
                        city = if (result.city.isNullOrBlank()) if (result.province == "北京市" || result.province == "天津市" || result.province == "上海市" || result.province == "重庆市")  result.province else result.district else result.city
                        district = if (result.district.isNullOrBlank()) result.city else result.district
                    }
                }
            })
    }

    /**
     * Joins the arguments in order and skips null or blank ones, so ("a", null, " ", "b") gives
     * "ab".
     */
    fun getLocationInfo(vararg string:String?):String{
        var result=""
        string.forEach {
            if (!it.isNullOrBlank()) result +=it
        }
        return result
    }
    /**
     * Sums the lengths of the non-blank arguments only, so ("广东省", "", "深圳市") gives 6.
     */
    fun getLength(vararg string:String?):Int{
        var length=0
        string.forEach {
            if (!it.isNullOrBlank()) length +=it.length
        }
        return length
    }

    /**
     * Returns true when the form is complete; checks run in order and the first failure shows its
     * toast and returns false.
     */
    override fun isDataNull():Boolean {
        if (tvName?.text.isNullOrBlank()){
            toast("杆塔号不能为空")
            return false
        }
        else if (tvArea?.text.isNullOrBlank()){
            toast("巡检区域不能为空，请选择巡检区域")
            return false
        }
        else if (!isLocation){
            toast("定位失败，请使用地图标记进行精确定位")
            return false
        }
        else if(tvLocation?.text.isNullOrBlank()){
            toast("所在区域不能为空")
            return false
        }
        else if (tvAddress?.text.isNullOrBlank()) {
            toast("位置描述不能为空")
            return false
        }
        billDataTemp?.forEach {
            // photo items
            if (it.type == 3 || it.type == 4) {
                val data = it.data as? List<*> ?: listOf<Any>()
                if (data.size > 3) {
                    toast("照片不超过3张")
                    return false
                }
            }
        }
        return true
    }
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Every result goes through ScanHelper first, before the request-code dispatch.
        ScanHelper.handlerData(requestCode, resultCode, data)
        // The settings request passes whatever result code it returns, so GPS is checked again
        // after the user leaves the settings screen.
        if (resultCode == Activity.RESULT_OK || requestCode == REQUEST_CODE_LOCATION_SETTINGS) {
            when (requestCode) {
                CHANNEL_GROUP  -> {
                    val groupData = data?.getSerializableExtra("channelGroup") as BaseChannelgroup
                    // The group is stored only in param, with no label, and commit does not
                    // overwrite it.
                    param["groupId"] = groupData.id.toString()
                }
                CHANNEL_ATTR -> {
                    val attrData = data?.getSerializableExtra("attr") as BaseStationPropertyBean
                    tvAttr?.text = attrData.name
                    attrSelectId = attrData.id.toString()
                }
                CHANNEL_TYPE -> {
                    val typeData = data?.getSerializableExtra("type") as BaseStationTypeBean
                    tvType?.text = typeData.name
                    typeSelectId = typeData.id.toString()
                }
                CHANNEL_SYSTEM -> {
                    val attrData = data?.getSerializableExtra("type") as BaseStationDeployBean
                    tvModel?.text = attrData.name
                    modelSelectId = attrData.id.toString()
                }
                TYPE_LINE -> {
                    val bean = data?.getSerializableExtra("line") as FacilityLineBean
                    tvLine?.text = bean.highwayName
                    lineSelectId = bean.id.toString()
                }
                // A map pick sets isLocation and so satisfies the location check; missing lat/lon
                // extras give -1.0.
                TYPE_AMAP -> {
                    if (data != null) {
                        isLocation = true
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
                TYPE_SALES_AREA -> {
                    val resultData = data?.getSerializableExtra("data") as InspectionAreaBean
                    tvArea?.text = resultData.name
                    // The inspection-area picker writes salesAreaId, which commit sends as
                    // inspectionAreaId.
                    salesAreaId = resultData.id.toString()
                }
                REQUEST_CODE_LOCATION_SETTINGS->{
                    // If GPS is still off after returning from settings, the activity closes
                    // rather than collecting without a fix.
                    if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER))
                        getLocationLatLon()
                    else{
                        toast("需打开GPS才能采集")
                        finish()
                    }
                }
            }
        }
    }

    /**
     * Toggles touch focus and also takes or drops the current focus, so the field becomes editable
     * or read-only at once.
     */
    fun setEditTextEditable(editText: EditText, value:Boolean){
        if (value){
            editText.isFocusableInTouchMode = true
            editText.requestFocus()
        }else{
            editText.isFocusableInTouchMode = false
            editText.clearFocus()
        }
    }
    /**
     * Lays out the top bar, the form built by TowerFormBuilder and a commit button whose
     * completion is handled by TowerCommitBinder, and implements CollectUi so that the form can
     * call back into commit.
     */
    inner class TestActivityUI(var title: String = defaultTitle) :
        AnkoComponent<TowerAddActivity>, CollectUi {
        override val activity get() = this@TowerAddActivity

        override fun createView(ui: AnkoContext<TowerAddActivity>) =
            ui.verticalLayout {//基本布局
                topBar(title) { }
                val bill = bill(TowerFormBuilder(this@TestActivityUI, ui))
                btnCommit = commit("提交", completeCB = TowerCommitBinder(bill, ui, this@TestActivityUI))
            }

        /**
         * The CollectUi entry point casts the context to this activity's type and passes it to the
         * typed overload below.
         */
        @Suppress("UNCHECKED_CAST")
        override fun commit(context: AnkoContext<*>, billData: List<BillItem>) = commit(context as AnkoContext<TowerAddActivity>, billData)

        /**
         * Both overloads erase to the same JVM signature, so this one needs a distinct JVM name to
         * compile.
         */
        @JvmName("commitForm")
        fun commit(ui: AnkoContext<TowerAddActivity>, billData: List<BillItem>) {
            // stationId is sent only when editing an existing record; the keys below replace any
            // values pleteInfo seeded with the current selections, and utilityField becomes the
            // type extra.
            channelData?.let { param["stationId"] = channelData?.stationId.toString() }
            param["utilityField"] = type
            param["lat"] = lat.toString()
            param["lon"] = lon.toString()
            param["stationType"] = typeSelectId.toString()
            param["stationConfig"] = modelSelectId.toString()
            param["inspectionAreaId"] = salesAreaId
            param["stationAddressDetails"] = this@TowerAddActivity.tvAddress?.text.toString()
            param["lineIds"] = lineSelectId.toString()
            // isCalling is set before the request so the back key can cancel it, and both
            // callbacks clear it on the UI thread.
            isCalling = true
            val dialog = indeterminateProgressDialog("正在提交...")
            commitBill(
                this@TowerAddActivity,
                URLConstant.GET_STATION_COLLECT_LIST,
                billData,
                param,
                object : Callback {
                    // Failure, including a cancelled call, only clears the busy state and closes
                    // the dialog, leaving the form open for another try.
                    override fun onFailure(call: Call, e: IOException) {
                        runOnUiThread {
                            isCalling = false
                            dialog.dismiss()
                        }
                    }

                    override fun onResponse(call: Call, response: Response) {
                        // The success flag is read and the response closed on the callback thread
                        // before switching to the UI thread; only a 2xx status sets RESULT_OK and
                        // finishes.
                        val success = response.isSuccessful
                        response.close()
                        runOnUiThread {
                            isCalling = false
                            dialog.dismiss()
                            if (success) {
                                ui.owner.setResult(Activity.RESULT_OK)
                                ui.owner.finish()
                            }
                        }
                    }
                }
            ).apply {
                    // The call is kept so onKeyDown can cancel it while the request runs.
                    httpCall = this

                }
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // While a submission runs, back cancels the call and consumes the key; the activity stays
        // open and onFailure then resets the busy state.
        if (keyCode == KeyEvent.KEYCODE_BACK && isCalling){
            httpCall?.cancel()
            return true
        }
        return super.onKeyDown(keyCode, event)
    }
    companion object {
        val defaultTitle = "杆塔采集"
        /**
         * Request codes that onActivityResult uses to tell picker results apart.
         */
        val CHANNEL_GROUP = 104
        val CHANNEL_ATTR = 105
        val CHANNEL_TYPE = 106
        val CHANNEL_SYSTEM = 107
        val TYPE_AMAP = 111
        val TYPE_SALES_AREA = 1005
        val TYPE_LINE = 1006
    }
    override var REQUEST_CODE_LOCATION_SETTINGS=10001
}
