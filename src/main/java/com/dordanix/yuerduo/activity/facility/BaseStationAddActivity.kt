/*
 * Runs the collection form for one facility record (tower, base station, road post or inspection
 * point, chosen by the intent's "type" code), optionally pre-filled from an existing record.
 * onCreate builds the Anko form, copies any passed-in record into the views and the shared param
 * map, then requires GPS before getting a fix. The fix is reverse geocoded into province, city,
 * district and a detail address, or the user replaces it with a map pick returned through
 * onActivityResult. Picker results update the selected ids, and on submit commit writes the final
 * values into param and sends them with the form items. isLocation gates submission in isDataNull,
 * and isCalling with httpCall lets the back key cancel an in-flight submit.
 */
package com.dordanix.yuerduo.activity.facility

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.location.LocationManager
import android.os.Bundle
import android.provider.Settings
import android.view.KeyEvent
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import com.amap.api.services.core.LatLonPoint
import com.amap.api.services.geocoder.RegeocodeAddress
import com.dordanix.yuerduo.R
import com.dordanix.yuerduo.activity.BaseActivity
import com.dordanix.yuerduo.bean.BaseChannelgroup
import com.dordanix.yuerduo.bean.BaseStationDeployBean
import com.dordanix.yuerduo.bean.BaseStationPropertyBean
import com.dordanix.yuerduo.bean.BaseStationTypeBean
import com.dordanix.yuerduo.bean.InspectionAreaBean
import com.dordanix.yuerduo.bean.PleteFacilityBean
import com.dordanix.yuerduo.constant.URLConstant
import com.dordanix.yuerduo.extention.getLocationOnlyGPS
import com.dordanix.yuerduo.extention.orFalse
import com.dordanix.yuerduo.extention.anko.BillItem
import com.dordanix.yuerduo.extention.anko.commitBill
import com.dordanix.yuerduo.extention.anko.topBar
import com.dordanix.yuerduo.extention.anko.bill
import com.dordanix.yuerduo.extention.anko.commit
import com.dordanix.yuerduo.extention.anko.textUnit
import com.dordanix.yuerduo.extention.anko.styled
import com.dordanix.yuerduo.extention.anko.addTo
import com.dordanix.yuerduo.extention.anko.photo
import com.dordanix.yuerduo.net.BaseModel
import com.dordanix.yuerduo.net.GsonDialogHttpCallback
import com.dordanix.yuerduo.util.AreaUtil
import com.dordanix.yuerduo.util.Gps
import com.dordanix.yuerduo.util.MapUtil
import com.dordanix.yuerduo.util.ParsePlaceUtil
import com.dordanix.yuerduo.util.permission.PermissionListener
import com.dordanix.yuerduo.util.permission.PermissionsUtil
import com.dordanix.yuerduo.widget.camera.CameraLayout
import com.dorbeza.lightdialog.alert.AlertView
import com.dorbeza.lightdialog.common.listener.OnItemClickListener
import com.dorbeza.zxing.ScanHelper
import okhttp3.Call
import org.jetbrains.anko.AnkoComponent
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.locationManager
import org.jetbrains.anko.setContentView
import org.jetbrains.anko.toast
import org.jetbrains.anko.verticalLayout

/**
 * 添加基站、电塔
 *
 */
class BaseStationAddActivity : FacilityCollectActivity() {
    /**
     * Request code used to open the system location settings; onActivityResult lets this code
     * through whatever the resultCode, so GPS is rechecked on every return.
     */
    override var REQUEST_CODE_LOCATION_SETTINGS = 10001

    // 服务器返回数据
    var channelData: PleteFacilityBean? = null
    private var channelId: String? = null

    /**
     * UI
     */
    var btnCommit: Button? = null
    override var camera: CameraLayout? = null
    override var tvName: TextView? = null
    override var tvAttr: TextView? = null
    override var tvModel: TextView? = null
    override var tvType: TextView? = null
    override var tvDistance: TextView? = null
    override var tvArea: TextView? = null
    override var tvLocation: TextView? = null
    override var tvAddress: TextView? = null
    override var tvMap: TextView? = null
    override var billDataTemp: List<BillItem>? = null //提交时判断照片数量
    /**
     * 是否已定位成功
     */
    var isLocation: Boolean = false
    /**
     * 经纬度
     */
    override var lat: Double = -1.0
    /**
     * The lat/lon pair is what commit submits; -1.0 means no fix yet, and a map pick overwrites
     * it.
     */
    override var lon: Double = -1.0
    /**
     * locLat/locLon hold only the device fix or its fallback; map picks in onActivityResult do not
     * change them.
     */
    override var locLat: Double = -1.0
    override var locLon: Double = -1.0
    /**
     * 省市区和地址
     */
    var province: String? = null//北京市，甘肃省，香港特别行政区
    var city: String? = null//直辖市为区，其它为市
    var district: String? = null//区
    /**
     * Region text built in parseLatLon: province, city and district for the four municipalities,
     * otherwise city and district only.
     */
    var location: String = ""
    /**
     * Formatted address with the leading region characters cut off by count, computed in
     * parseLatLon.
     */
    var address: String = ""
    /**
     * 网络请求
     */
    val param = HashMap<String, String>()
    /**
     * True from the start of commit until the callback's onFinish; onKeyDown uses it to turn a
     * back press into a cancel.
     */
    override var isCalling: Boolean = false
    /**
     * Handle returned by commitBill, kept so onKeyDown can cancel the submission.
     */
    override var httpCall: Call? = null
    override var attrSelectId: String = "" // 选中属性
    override var typeSelectId: String? = "" // 选中类型
    private var areaSelectId: String = "" // 选中巡检区域
    override var modelSelectId: String? = "" // 选中制式
    private var mAlertViewExt: AlertView? = null
    var provinceList = arrayListOf<AreaUtil.AreaNode>()
    var cityList = arrayListOf<ArrayList<AreaUtil.AreaNode>>()
    var districtList = arrayListOf<ArrayList<ArrayList<AreaUtil.AreaNode>>>()
    private var isPleteInfo: Boolean = false
    var isActivity: Boolean = false

    /**
     * 修改标题
     */
    var title: String = defaultTitle
    override var salesAreaId = "" // 选中巡检区域
    override var type: String = "" //杆塔：gt 基站：jz 路桩：lz 巡检点：xjd


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        type = intent.getStringExtra("type")
        channelData = intent.getSerializableExtra("channelData") as? PleteFacilityBean
        // Unknown type codes leave title at defaultTitle.
        when (type) {
            "gt" -> title = "杆塔采集"
            "jz" -> title = "基站采集"
            "lz" -> title = "路桩采集"
            "xjd" -> title = "巡检点采集"
            else -> {}
        }
        if (channelData != null) {
            isPleteInfo = true
        }

        // 设置UI
        TestActivityUI(getTitleStr() ?: title).setContentView(this)
        // Runs after setContentView; pleteInfo writes views through ?. calls, so a view that is
        // still null is skipped, while its param entries are set either way.
        channelData?.let { pleteInfo(it) }

        // Location flow starts last, after the form and any pre-fill are in place.
        locationPermission()
    }


    /**
     * 权限申请
     */

    private val listener = object : PermissionListener {
        // onSucceed and onFailed share the same logic: for request 101 both re-check the fine and
        // coarse grants, so what happens depends on the actual grant state, not on which callback
        // fired.
        override fun onSucceed(requestCode: Int, grantPermissions: MutableList<String>?) {
            when (requestCode) {
                101 -> {
                    if (PermissionsUtil.hasPermission(
                        this@BaseStationAddActivity,
                        listOf(
                            Manifest.permission.ACCESS_FINE_LOCATION,
                            Manifest.permission.ACCESS_COARSE_LOCATION
                        )
                    )
                    ) {
                        getLocationLatLon()
                    } else {
                        toast("定位权限请求失败")
                    }
                }
                else -> {
                }
            }
        }

        override fun onFailed(requestCode: Int, deniedPermissions: MutableList<String>?) {
            when (requestCode) {
                101 -> {
                    if (PermissionsUtil.hasPermission(
                        this@BaseStationAddActivity,
                        listOf(
                            Manifest.permission.ACCESS_FINE_LOCATION,
                            Manifest.permission.ACCESS_COARSE_LOCATION
                        )
                    )
                    ) {
                        getLocationLatLon()
                    } else {
                        toast("定位权限请求失败")
                    }
                }
                else -> {
                }
            }
        }

    }


    /**
     * 先开启gps定位
     */

    private fun locationPermission() {
        // Only the GPS provider is checked; network location being on does not count.
        val gps = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
        if (!gps) {
            var alertView: AlertView? = null
            alertView = AlertView("提示", "使用该功能需要打开GPS，是否前去设置？",
                "否", null, arrayOf("是"),
                this@BaseStationAddActivity,
                AlertView.Style.Alert,
                object : OnItemClickListener {
                    override fun onItemClick(o: Any?, position: Int) {
                        alertView?.dismiss()
                        // 选“是”时打开系统定位设置
                        if (position == 0) {
                            startActivityForResult(
                                Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS),
                                REQUEST_CODE_LOCATION_SETTINGS
                            )
                        } else {
                            // Any choice other than position 0 closes the activity, because
                            // collection needs GPS.
                            finish()
                        }
                    }
                }
            )
            // Not cancelable, so the dialog can only end through one of its buttons.
            alertView.setCancelable(false)
            alertView.show()
        } else {
            getLocationLatLon()
        }
    }


    /**
     * 界面赋值
     */
    private fun pleteInfo(data: PleteFacilityBean) {
        // Each optional field below is copied only when its name is non-blank and its id is
        // non-zero, and then the select id, the text and the param entry are set together.
        tvName?.text = data.stationName ?: "" //基站名称
        tvDistance?.text = data.miss.toString()//附近巡检区域
        if (!data.stationTypeName.isNullOrBlank()) {
            if (data.stationType != 0) {
                typeSelectId = data.stationType.toString() //类型ID
                tvType?.text = data.stationTypeName ?: "" //类型
                param.put("stationType", data.stationType.toString())
            }
        }
        if (!data.stationConfigName.isNullOrBlank()) {
            if (data.stationConfig != 0) {
                modelSelectId = data.stationConfig.toString()//制式Id
                tvModel?.text = data.stationConfigName ?: ""  //制式
                param.put("stationConfig", data.stationConfig.toString())//制式
            }
        }

        if (!data.stationPropertyName.isNullOrBlank()) {
            if (data.stationProperty != 0) {
                attrSelectId = data.stationProperty.toString()// 属性Id
                tvAttr?.text = data.stationPropertyName ?: ""  // 属性值
                param.put("stationProperty", data.stationProperty.toString()) // 属性
            }
        }

        if (!data.inspectionAreaName.isNullOrBlank()) {
            if (data.inspectionAreaId != 0) {
                salesAreaId = data.inspectionAreaId.toString()//巡检区域ID
                tvArea?.text = data.inspectionAreaName ?: ""  // 巡检区域名称
                param.put("inspectionAreaId", data.inspectionAreaId.toString()) // 巡检区域ID
            }
        }
        if (!data.stationAddressDetails.isNullOrBlank()) {
            tvAddress?.text = data.stationAddressDetails
            param.put("stationAddressDetails", data.stationAddressDetails)
        }
        // commit later replaces this key with the type code.
        param["utilityField"] = data.utilityField.toString()

        // commit later overwrites "lat" and "lon" with the lat/lon fields, so these values are not
        // the ones sent.
        data.lat?.let {
            param.put("lat", it)
        }

        data.lon?.let {
            param.put("lon", it)
        }

    }

    /**
     * 设置视图是否可点击
     */
    fun setClick(view: TextView, click: Boolean) {
        // Clickable and focusable are switched together.
        view.setClickable(click)
        view.setFocusable(click)
    }


    /**
     * 获取经纬度，Gps处理
     */
    fun getLocationLatLon() {
        getLocationOnlyGPS(this@BaseStationAddActivity, true) { loc ->
           if(loc!=null){
               if (loc.isSuccess.orFalse()) {
                   // A fix updates both the device pair and the submitted pair; only the result of
                   // MapUtil.bd09_To_Gcj02 goes on to reverse geocoding, while lat/lon keep the
                   // unconverted values.
                   locLat = loc.lat
                   locLon = loc.lon
                   lat = loc.lat
                   lon = loc.lon
                   val latlon: Gps = MapUtil.bd09_To_Gcj02(loc.lat, loc.lon)
                   parseLatLon(latlon)

               } else {
                   // 默认是天安门
                   locLat = 39.915119
                   locLon = 116.403963
                   lat = 39.915119
                   lon = 116.403963
                   //代表定位权限请求失败。
                   if (loc.errorCode == 12) {
                       toast("定位权限请求失败")
                   }

                   //代表定位失败
                   if (loc.errorCode == 101) {
                       toast("定位失败")
                   }

                   //GPS 定位失败，由于设备当前 GPS 状态差
                   if (loc.errorCode == 14) {
                       toast("GPS 定位失败，由于设备当前 GPS 状态差")
                   }
               }
           }
        }
    }


    /**
     * 坐标解析，地址信息
     */
    private fun parseLatLon(latlon: Gps) {
        // Reverse geocodes the converted point; the listener's code argument is not read.
        ParsePlaceUtil(this@BaseStationAddActivity).getAddress(
            LatLonPoint(
                latlon.wgLat,
                latlon.wgLon
            ),
            object : ParsePlaceUtil.OnParseLatLonListener {
                override fun callback(result: RegeocodeAddress?, code: Int) {
                    // A null result leaves isLocation false and every address field unchanged.
                    if (result != null) {
                        isLocation = true
                        val fullAddress = result.formatAddress
                        val length: Int = getLength(result.province, result.city, result.district)
                        // Cuts the region prefix by character count. For example, province "广东省",
                        // city "深圳市" and district "南山区" give 3+3+3 = 9, so "广东省深圳市南山区科技园" becomes
                        // "科技园".
                        address = fullAddress.substring(length)
                        tvLocation?.text = (result.province
                                ?: "") + (result.city ?: "") + (result.district ?: "")//带省市区
                        tvAddress?.text = address //去掉省市区后的详细地址
                        tvMap?.text = result.formatAddress
                        // For a municipality with a blank city, "北京市" + "朝阳区" gives "北京市朝阳区";
                        // elsewhere the province is left out.
                        location =
                                if (result.province == "北京市" || result.province == "天津市" || result.province == "上海市" || result.province == "重庆市") {
                                    getLocationInfo(
                                        result.province,
                                        result.city,
                                        result.district
                                    )
                                } else {
                                    getLocationInfo(result.city, result.district)
                                }
                        province = result.province//省
                        // A blank city falls back to the province for the four municipalities and
                        // to the district otherwise.
                        if (result.city.isNullOrBlank()) {
                            if (result.province == "北京市" || result.province == "天津市" || result.province == "上海市" || result.province == "重庆市") {
                                city = result.province
                            } else {
                                city = result.district
                            }
                        } else {
                            city = result.city
                        }
                        if (result.district.isNullOrBlank()) {
                            // The fallback is the raw result.city, which may itself be blank.
                            district = result.city
                        } else {
                            district = result.district
                        }
                    }
                }
            })
    }

    /**
     * 拼接非空的地址片段
     */
    fun getLocationInfo(vararg string: String?): String {
        // Null and blank parts are skipped, so no arguments or all-blank arguments give "".
        var info = ""
        for (item in string) {
            if (!item.isNullOrBlank()) {
                info += item
            }
        }
        return info
    }

    /**
     * 非空地址片段的总长度
     */
    fun getLength(vararg string: String?): Int {
        // Sums the same parts getLocationInfo would join, so getLength(a, b, c) equals
        // getLocationInfo(a, b, c).length.
        var info = 0
        for (item in string) {
            if (!item.isNullOrBlank()) {
                info += item?.length as Int
            }
        }
        return info
    }


    /**
     * 编辑框是否可编辑
     *
     * @param editText
     * @param value
     */
    fun setEditTextEditable(editText: EditText, value: Boolean) {
        // Enabling also takes focus, and disabling drops it, so a disabled field is not left with
        // focus.
        if (value) {
            editText.setFocusableInTouchMode(true)
            editText.requestFocus()
        } else {
            editText.setFocusableInTouchMode(false)
            editText.clearFocus()
        }
    }


    /**
     * 校验必填项，通过返回true
     */

    override fun isDataNull(): Boolean {

        // Checks run in order, and the first failure shows its toast and returns false; true means
        // every required item is present.
        if (tvName?.text.isNullOrBlank()) {
            toast("基站名称不能为空")
            return false
        }

        if (tvArea?.text.isNullOrBlank()) {
            toast("巡检区域不能为空，请选择巡检区域")
            return false
        }

        // Checked before the region text, so a fallback-only location fails here even if text has
        // been shown.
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
        // Only items of type 3 or 4 are counted. Data that is not a List counts as empty, so four
        // photos fail while three pass. Because forEach is inline, the return false here leaves
        // isDataNull itself.
        billDataTemp?.forEach {
            if (it.type == 3 ||
                it.type == 4) {
                if ((it.data as? List<*> ?: emptyList<Any>()).size > 3) {
                    toast("照片不超过3张")
                    return false
                }
            }
        }
        return true
    }


    /**
     * 选择结果回调
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        ScanHelper.handlerData(requestCode, resultCode, data)
        // Picker results need RESULT_OK; only the settings request code is accepted regardless.
        if (resultCode == Activity.RESULT_OK || requestCode == REQUEST_CODE_LOCATION_SETTINGS) {
            if (requestCode == CHANNEL_GROUP) {
                val groupData = data?.getSerializableExtra("channelGroup") as BaseChannelgroup
                // The group result only goes into param; no view shows it.
                param["groupId"] = groupData.id.toString()
            }
            //属性选择回调
            if (requestCode == CHANNEL_ATTR) {
                val attrData = data?.getSerializableExtra("attr") as BaseStationPropertyBean
                tvAttr?.text = attrData.name
                attrSelectId = attrData.id.toString()
            }
            //类型选择回调
            if (requestCode == CHANNEL_TYPE) {
                val typeData = data?.getSerializableExtra("type") as BaseStationTypeBean
                tvType?.text = typeData.name
                typeSelectId = typeData.id.toString()
            }
            //制式选择回调
            if (requestCode == CHANNEL_SYSTEM) {
                // The system picker reuses the "type" extra key, but carries a
                // BaseStationDeployBean.
                val attrData = data?.getSerializableExtra("type") as BaseStationDeployBean
                tvModel?.text = attrData.name
                modelSelectId = attrData.id.toString()
            }

            // A map pick marks the location as valid and replaces lat/lon, which fall back to -1.0
            // if the extras are missing; locLat/locLon keep the device fix.
            if (requestCode == TYPE_AMAP) {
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
            if (requestCode == TYPE_SALES_AREA) {
                val resultData = data?.getSerializableExtra("data") as InspectionAreaBean
                tvArea?.text = resultData.name
                salesAreaId = resultData.id.toString()
            }

            // GPS is rechecked after the settings screen; if it is still off, the toast shows and
            // the activity closes.
            if (requestCode==REQUEST_CODE_LOCATION_SETTINGS) {
                val gps = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                if (gps){
                    getLocationLatLon()
                }else{
                    toast("需打开GPS才能采集")
                    finish()
                }
            }


        }
    }


    /**
     * Builds the page: a top bar, the form from StationFormBuilder, and a submit button bound to
     * that same form layout. Its title parameter shadows the activity's title.
     */
    inner class TestActivityUI(
        var title: String = defaultTitle
    ) : AnkoComponent<BaseStationAddActivity>, CollectUi {
        override val activity get() = this@BaseStationAddActivity

        @Suppress("UNCHECKED_CAST")
        override fun commit(context: AnkoContext<*>, billData: List<BillItem>) = (context as AnkoContext<BaseStationAddActivity>).commit(billData)

        override fun createView(ui: AnkoContext<BaseStationAddActivity>): LinearLayout = with(ui) {

            verticalLayout {
                topBar(title) {
                }
                val billLayout = bill(StationFormBuilder(ui, this@TestActivityUI))
                btnCommit = commit("提交", completeCB = CollectCommitBinder(billLayout, ui, this@TestActivityUI))
            }
        }

        /**
         * 提交采集数据
         */

        @JvmName("commitForm")
        private fun AnkoContext<BaseStationAddActivity>.commit(
            billData: List<BillItem>
        ) {
            // Values set here overwrite anything pre-filled, and utilityField becomes the type
            // code.
            param["utilityField"] = type //类型
            if (channelData != null) {
                // Present only when an existing record was passed in.
                param.put("stationId", channelData?.stationId.toString())
            }
            param["lat"] = lat.toString()      //定位经纬
            param["lon"] = lon.toString()//定位经纬
            param["stationType"] = typeSelectId.toString() //基站类型
            param["stationConfig"] = modelSelectId.toString()  //基站制式
            param["stationProperty"] = attrSelectId.toString()  //基站属性
            param["inspectionAreaId"] = salesAreaId.toString() //巡检区域id
            // Read from the view at submit time, so a map pick or a manual edit is included.
            param["stationAddressDetails"] = tvAddress?.text.toString() // 位置描述

            // Set before the request starts, so a back press during submission cancels it instead
            // of leaving the page.
            isCalling = true
            // Captured so the callback can reach the owning activity.
            val ui = this
            httpCall = commitBill(
                this@BaseStationAddActivity,
                URLConstant.GET_STATION_COLLECT_LIST,
                billData,
                param,
                object : GsonDialogHttpCallback<Any>(this@BaseStationAddActivity, "正在提交...") {
                    override fun onSuccess(result: BaseModel<Any>) {
                        super.onSuccess(result)
                        // Reports RESULT_OK to the caller, then closes.
                        ui.owner.setResult(Activity.RESULT_OK)
                        ui.owner.finish()
                    }

                    override fun onFinish() {
                        super.onFinish()
                        // Clears the flag so the back key behaves normally again.
                        isCalling = false
                    }
                }
            )
        }
    }


    /**
     * While a submit is in flight, back cancels the request and is consumed, so the activity stays
     * open.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK && isCalling) {
            httpCall?.cancel()
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    /**
     * Request codes for the picker screens, matched against requestCode in onActivityResult.
     */
    companion object {
        val defaultTitle = "基站采集"
        val CHANNEL_GROUP = 104
        val CHANNEL_ATTR = 105
        val CHANNEL_TYPE = 106
        val CHANNEL_SYSTEM = 107

        val TYPE_AMAP = 111
        val TYPE_SALES_AREA = 1005
    }
}
