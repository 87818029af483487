/*
 * Lets the user report a defect on either a line (dataType "1") or a facility (dataType "2"),
 * filling an Anko-built form and posting it to the server. On creation it asks for location
 * permission. Once permission is granted, it gets the device position and reverse-geocodes it into
 * the province, city, district and street fields. Each picker screen returns through
 * onActivityResult, which fills its own field and calls clearData to wipe the fields that depend
 * on it. commit copies the picked beans, form text and coordinates into param, then sends them
 * through commitBill. The returned call is stored so that the back key can cancel it while a
 * submit is in flight.
 */
package com.dordanix.yuerduo.activity.facility

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.view.ViewManager
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView

import com.amap.api.services.core.LatLonPoint
import com.amap.api.services.geocoder.GeocodeAddress
import com.amap.api.services.geocoder.RegeocodeAddress
import com.google.gson.Gson
import com.dordanix.yuerduo.activity.BaseActivity
import com.dordanix.yuerduo.bean.FacilityDefectLevelBean
import com.dordanix.yuerduo.bean.FacilityDefectPartBean
import com.dordanix.yuerduo.bean.FacilityDefectTypeBean
import com.dordanix.yuerduo.bean.FacilityKindBean
import com.dordanix.yuerduo.bean.FacilityNameBean
import com.dordanix.yuerduo.bean.LocationBean
import com.dordanix.yuerduo.bean.PleteChannelBean
import com.dordanix.yuerduo.constant.URLConstant
import com.dordanix.yuerduo.extention.getLocation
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
import com.dordanix.yuerduo.widget.BillLine
import com.dorbeza.lightdialog.alert.AlertView
import com.dorbeza.lightdialog.common.listener.OnItemClickListener
import com.dorbeza.zxing.ScanHelper

import java.util.HashMap

import okhttp3.Call

import org.jetbrains.anko.AnkoComponent
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.setContentView
import org.jetbrains.anko.startActivityForResult
import org.jetbrains.anko.toast
import org.jetbrains.anko.verticalLayout

class DefectReportingActivity : BaseActivity() {

    /**
     * Replaced by titleStr in onCreate when titleStr is set; otherwise the form shows
     * defaultTitle.
     */
    var title: String = defaultTitle

    /**
    * view
    */
    var view1: View? = null
    var btnCommit: Button? = null
    // "1"线路，"2"设施
    var dataType: String? = null
    var tvSort: TextView? = null
    var tvKind: TextView? = null
    var tvName: TextView? = null
    var tvPart: TextView? = null
    var tvPart1: TextView? = null
    var partRow: BillLine? = null // 缺陷部位
    var partRow1: BillLine? = null // 缺陷部位1

    var tvType: TextView? = null
    var tvDescription: TextView? = null
    var tvGrade: TextView? = null
    var tvLocation: TextView? = null
    var tvAddress: TextView? = null
    var tvMap: TextView? = null

    var kindRow: BillLine? = null
    var nameRow: BillLine? = null

    private var isPleteInfo: Boolean = false

    /**
     * Set true once a reverse geocode or a map pick has filled the location fields.
     */
    var isLocation: Boolean = false

    var channelData: PleteChannelBean? = null

    // 选中缺陷id
    var typeSelectId: String? = null
    var gradeSelectId: String? = null
    // 设施缺陷 设施种类id, 设施名称id, 缺陷部位id
    var kindSelectId: String? = null
    var nameSelectId: String? = null
    var partSelectId: String? = null

    /**
     * Each picked bean is kept next to its id string; commit reads the beans, not the ids, so both
     * must be set or cleared together.
     */
    var kindBean: FacilityKindBean? = null
    private var nameBean: FacilityNameBean? = null
    private var partBean: FacilityDefectPartBean? = null
    private var typeBean: FacilityDefectTypeBean? = null
    private var gradeBean: FacilityDefectLevelBean? = null

    /**
     * Created from a successful device fix, or on the first map pick if still null. Province,
     * city, district and address are then written into it, and commit sends it as JSON under
     * "location".
     */
    var locationBean: LocationBean? = null
    /**
    * 变量定义
    */
    var lat = -1.0
    var lon = -1.0
    var locLat = -1.0
    var locLon = -1.0

    /**
     * Built by parseLatLon; for the four municipalities it starts with the province, otherwise
     * with the city.
     */
    var location = "" // 省市区街道
    var address = "" // 街道
    var province: String? = null
    var city: String? = null
    var district: String? = null

    /**
    * 提交数据
    */
    val param = HashMap<String, String>()

    var type = 0
    /**
     * Set true just before the submit call; while true, the back key cancels httpCall instead of
     * leaving the screen.
     */
    var isCalling: Boolean = false

    var httpCall: Call? = null

    private var mAlertViewExt: AlertView? = null

    /**
     * Request codes shared with the picker screens; onActivityResult matches on them to decide
     * which extra to read and which fields to clear.
     */
    companion object {
        val defaultTitle = "缺陷上报"

        val FACILITY_KIND = 103
        val FACILITY_NAME = 104
        val FACILIT_PART = 105
        val FACILITY_TYPE = 106
        val FACILITY_GRADE = 107
        val TYPE_AMAP = 111
        val TYPE_SALES_AREA = 1005
    }

    /**
     * Sums the lengths of the non-blank arguments and skips null or blank ones, e.g. ("AB", null,
     * "CDE") gives 5. parseLatLon uses this sum to strip the region prefix from a formatted
     * address.
     */
    fun getLength(vararg string: String?): Int {
        var len = 0
        for (s in string) {
            if (!s.isNullOrBlank()) {
                len += s!!.length
            }
        }
        return len
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        title = defaultTitle
        // The view returned here is kept in view1; building it also assigns the row and button
        // fields that the other methods read through safe calls.
        view1 = TestActivityUI(titleStr ?: title).setContentView(this)

        locationPermission()

    }

    /**
     * 定位权限判断
     */
    private fun locationPermission() {
        // Request code 101 must match the check in both listener callbacks, or the location fetch
        // never starts.
        PermissionsUtil.with(this)
                .requestCode(101)
                .permission(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
                .callback(listener)
                .start()
    }


    /**
     * Shows an action sheet where position 0 is facility ("2") and position 1 is line ("1");
     * cancelling matches neither branch and changes nothing.
     */
    fun selectType() {
        val list = arrayListOf("设施", "线路")

        AlertView("缺陷类型", null, "取消", null, list.toTypedArray(), this, AlertView.Style.ActionSheet,
                OnItemClickListener { o, position ->
                    when (position) {
                        0 -> {
                            tvSort?.text = list[position]
                            dataType = "2"
                            // Switching kind invalidates every earlier pick, so the whole cascade
                            // is cleared before the row titles and visible part row change.
                            clearData(1)
                            kindRow?.titleView?.text = "设施种类:"
                            nameRow?.titleView?.text = "设施名称:"
                            // Facilities pick a part from a list in partRow, while lines type it
                            // into partRow1. isDataNull and commit read whichever matches
                            // dataType.
                            partRow?.visibility = View.VISIBLE
                            partRow1?.visibility = View.GONE

                        }
                        1 -> {
                            tvSort?.text = list[position]
                            dataType = "1"
                            clearData(1)
                            kindRow?.titleView?.text = "线路名称:"
                            nameRow?.titleView?.text = "巡段名称:"
                            partRow?.visibility = View.GONE
                            partRow1?.visibility = View.VISIBLE
                        }
                        else -> {
                        }
                    }
                }).show()
    }

    private fun pleteInfo(data: PleteChannelBean?) {
    }

    /**
     * Toggles clickable and focusable together so a disabled row ignores both taps and focus.
     */
    fun setClick(view: TextView, click: Boolean) {
        view.setClickable(click)
        view.setFocusable(click)
    }

    /**
     * 根据详细地址获取经纬度
     */
    private fun getLatlon(loc: String) {
        // Forward-geocodes a text address, runs the result point through MapUtil.gcj02_To_Bd09,
        // and stores its wgLat/wgLon into lat/lon. A null result leaves lat/lon unchanged.
        val mParseLatLonUtil = ParsePlaceUtil(this)
        mParseLatLonUtil.getLatlon(loc, object : ParsePlaceUtil.OnParseAddressListener {
            override fun callback(result: GeocodeAddress?, code: Int) {
                if (result != null) {
                    val latLonPoint = result.latLonPoint
                    val gcjtool = latLonPoint.latitude
                    val gcjtoll = latLonPoint.longitude
                    val gps = MapUtil.gcj02_To_Bd09(gcjtool, gcjtoll)
                    lat = gps.wgLat
                    lon = gps.wgLon
                }
            }

        })
    }


    /**
     * 获取定位信息
     */
    fun getLocationLatLon() {
        // On success it stores the fix in both locLat/locLon and lat/lon. It then passes the point
        // through bd09_To_Gcj02 and reverse-geocodes the converted point, not the raw one. A null
        // loc does nothing.
        getLocation(this, true) { loc ->
            if (loc != null) {
                if (loc.isSuccess.orFalse()) {
                    locationBean = loc

                    locLat = loc.lat
                    locLon = loc.lon

                    lat = loc.lat
                    lon = loc.lon

                    val gps = MapUtil.bd09_To_Gcj02(loc.lat, loc.lon)
                    parseLatLon(gps)

                } else {

                    // On failure all four coordinates get the same fixed fallback values; only
                    // error codes 12 and 101 show a toast, and other codes fail silently.
                    locLat = 39.915119
                    locLon = 116.403963
                    lat = 39.915119
                    lon = 116.403963
                    if (loc.errorCode == 12) {
                        toast("定位权限请求失败")
                    } else if (loc.errorCode == 101) {
                        toast("定位失败")
                    }
                }
            }
        }
    }

    /**
     * 获取当前位置省 缺陷位置显示
     * @param latlon 定位坐标
     */
    private fun parseLatLon(latlon: Gps) {

        val mParseLatLonUtil = ParsePlaceUtil(this)
        mParseLatLonUtil.getAddress(LatLonPoint(latlon.wgLat, latlon.wgLon), object : ParsePlaceUtil.OnParseLatLonListener {
            override fun callback(result: RegeocodeAddress?, code: Int) {
                if (result != null) {
                    isLocation = true
                    // Assumes formatAddress begins with the non-blank region names. For example,
                    // with province "AB", city "CD", district "EF" and formatAddress
                    // "ABCDEFstreet", getLength gives 6 and address becomes "street".
                    address = result.formatAddress.substring(getLength(result.province, result.city, result.district))
                    tvLocation?.text = result.province.orEmpty() + result.city.orEmpty() + result.district.orEmpty() // 省市
                    tvAddress?.text = address // 街道
                    tvMap?.text = result.formatAddress // 详细地址
                    // The four municipalities keep the province in location; for all others the
                    // string starts at the city, so the province is not repeated.
                    if (result.province == "北京市" || result.province == "天津市" || result.province == "上海市" || result.province == "重庆市") {
                        location = getLocationInfo(result.province, result.city, result.district) // 省市区街道
                    } else {
                        location = getLocationInfo(result.city, result.district) // 省市区街道
                    }
                    province = result.province
                    // A blank city falls back to the province for municipalities and to the
                    // district elsewhere. A blank district then falls back to the city, so both
                    // end up non-blank when at least one source is set.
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
                        district = result.city
                    } else {
                        district = result.district
                    }

                    // Safe calls: if no successful fix created locationBean, these writes are
                    // skipped and only the text views and fields change.
                    locationBean?.provice = this@DefectReportingActivity.province  // 省
                    locationBean?.city = city  // 市
                    locationBean?.district = district  // 区
                    locationBean?.address = result.formatAddress // 街道
                    locationBean?.content = result.formatAddress // 详细地址

                }
            }
        })
    }


    /**
     * Concatenates the non-blank arguments in order with no separator, e.g. ("X", "", "Y") gives
     * "XY".
     */
    fun getLocationInfo(vararg string: String?): String {
        var location = ""
        string.forEach {
            if (!it.isNullOrBlank()) {
                location += it
            }
        }
        return location
    }

    /**
     * 定位权限回调
     */
    private val listener = object : PermissionListener {
        // Both callbacks re-check the actual grant state, so the location fetch depends on what is
        // granted, not on which callback fired.
        override fun onSucceed(requestCode: Int, grantPermissions: List<String>?) {
            if (requestCode == 101) {
                if (PermissionsUtil.hasPermission(this@DefectReportingActivity, listOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION))) {
                    getLocationLatLon()
                } else {
                    toast("定位权限请求失败")
                }
            }
        }

        override fun onFailed(requestCode: Int, deniedPermissions: List<String>?) {
            if (requestCode == 101) {
                if (PermissionsUtil.hasPermission(this@DefectReportingActivity, listOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION))) {
                    getLocationLatLon()
                } else {
                    toast("定位权限请求失败")
                }
            }
        }
    }

    /**
     * 判断数据是否为空
     * dataType == 1 线路 dataType == 2 设施
     */
    fun isDataNull(): Boolean {
        // Returns true only when every required field has text. It stops at the first blank one
        // and shows a single toast. Kind and grade are not checked for either data type.
        var isNull = true
        if (dataType == "1") {
            if (tvName?.text.isNullOrBlank()) {
                isNull = false
                toast("巡段名称不能为空")
            } else if (tvPart1?.text.isNullOrBlank()) {
                isNull = false
                toast("缺陷位置不能为空")
            } else if (tvType?.text.isNullOrBlank()) {
                isNull = false
                toast("缺陷类型不能为空")
            } else if (tvDescription?.text.isNullOrBlank()) {
                isNull = false
                toast("缺陷描述不能为空")
            }
        } else {
            if (tvName?.text.isNullOrBlank()) {
                isNull = false
                toast("缺陷名称不能为空")
            } else if (tvPart?.text.isNullOrBlank()) {
                isNull = false
                toast("缺陷部位不能为空")
            } else if (tvType?.text.isNullOrBlank()) {
                isNull = false
                toast("缺陷类型不能为空")
            } else if (tvDescription?.text.isNullOrBlank()) {
                isNull = false
                toast("缺陷描述不能为空")
            }
        }

        return isNull
    }

    /**
     * 清空后面输入框信息
     */
    fun clearData(type: Int) {
        // This cascades down the form: 1 clears from kind down, 2 from name down, 4 from type
        // down. Any other value, such as 3, leaves every field unchanged. The picked beans and ids
        // are cleared with their text, so commit never sends a stale pick.
        when (type) {
            1 -> {
                kindBean = null; kindSelectId = null; nameBean = null; nameSelectId = null; partBean = null; partSelectId = null; typeBean = null; typeSelectId = null; gradeBean = null; gradeSelectId = null
                tvKind?.text = ""
                tvName?.text = ""
                tvPart?.text = ""
                tvType?.text = ""
                tvGrade?.text = ""
                tvDescription?.text = ""
            }
            2 -> {
                nameBean = null; nameSelectId = null; partBean = null; partSelectId = null; typeBean = null; typeSelectId = null; gradeBean = null; gradeSelectId = null
                tvName?.text = ""
                tvPart?.text = ""
                tvType?.text = ""
                tvGrade?.text = ""
                tvDescription?.text = ""
            }
            4 -> {
                typeBean = null; typeSelectId = null; gradeBean = null; gradeSelectId = null
                tvType?.text = ""
                tvGrade?.text = ""
                tvDescription?.text = ""
            }

        }

    }

    /**
     * Each picker result fills its own field, stores the bean and id, then clears the fields below
     * it; this keeps the dependent choices consistent with the new parent.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Runs for every result before the request-code checks, whatever the code.
        ScanHelper.handlerData(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == FACILITY_KIND) {
                val kind = data?.getSerializableExtra("kind") as FacilityKindBean
                tvKind?.text = kind.targetName
                kindSelectId = kind.targetId.toString()
                kindBean = kind
                clearData(2)
            } else if (requestCode == FACILITY_NAME) {
                val name = data?.getSerializableExtra("name") as FacilityNameBean
                tvName?.text = name.name
                nameSelectId = name.id.toString()
                nameBean = name
                clearData(3)
            } else if (requestCode == FACILIT_PART) {
                val part = data?.getSerializableExtra("part") as FacilityDefectPartBean
                tvPart?.text = part.partName
                partSelectId = part.id.toString()
                partBean = part
                clearData(4)
            } else if (requestCode == FACILITY_TYPE) {
                val res = data?.getSerializableExtra("type") as FacilityDefectTypeBean
                tvType?.text = res.typeName
                typeSelectId = res.typeId.toString()
                typeBean = res
                // Read with a safe cast, so a missing grade extra just leaves the grade and
                // description untouched.
                val level = data?.getSerializableExtra("grade") as? FacilityDefectTypeBean
                if (level != null) {
                    tvGrade?.text = level.levelName
                    gradeSelectId = level.levelId.toString()
                    gradeBean = FacilityDefectLevelBean().apply {
                        id = level.levelId
                        name = level.levelName
                    }
                    // Pre-fills the description only when the picked level carries a non-blank
                    // desc; otherwise the current text stays.
                    if (!level.desc.isNullOrBlank()) {
                        tvDescription?.setText(level.desc)
                    }

                }

            } else if (requestCode == FACILITY_GRADE) {
                val res = data?.getSerializableExtra("grade") as FacilityDefectLevelBean
                tvGrade?.text = res.name
                gradeSelectId = res.id.toString()
                gradeBean = res
            } else if (requestCode == TYPE_AMAP) {

                // A map pick overrides the device location. Missing lat/lon extras default to
                // -1.0, the same "not set" value the fields start with.
                if (data != null) {
                    isLocation = true
                    tvMap?.text = data.getStringExtra("amap")
                    tvLocation?.text = data.getStringExtra("location") // 省市区
                    tvAddress?.text = data.getStringExtra("address") // 街道
                    lon = data.getDoubleExtra("lon", -1.0)
                    lat = data.getDoubleExtra("lat", -1.0)
                    province = data.getStringExtra("province")
                    city = data.getStringExtra("city")
                    district = data.getStringExtra("district")

                    if (locationBean == null) {
                        // Third argument 0f; created only when no device fix produced a bean, so
                        // later map picks update the same object.
                        locationBean = LocationBean(lon, lat, 0f)
                    }

                    locationBean?.lon = lon
                    locationBean?.lat = lat
                    locationBean?.provice = data.getStringExtra("province")
                    locationBean?.city = data.getStringExtra("city")
                    locationBean?.district = data.getStringExtra("district")
                    locationBean?.address = data.getStringExtra("address")
                    locationBean?.content = data.getStringExtra("address")
                }

            }
        }
    }


    /**
     * Turning editing off also clears focus; turning it on also requests focus.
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

    /**
     * While a submit is in flight, back cancels the call and consumes the event, so the activity
     * stays open; otherwise normal handling applies.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK && isCalling) {
            httpCall?.cancel()
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    /**
     * UI显示
     */
    inner class TestActivityUI(var title: String = defaultTitle) : AnkoComponent<DefectReportingActivity> {

        /**
         * Gives nested builders a direct handle to the outer activity.
         */
        val activity get() = this@DefectReportingActivity

        /**
         * The value returned by bill() is handed to the commit binder, so the submit path can
         * reach the form rows it built.
         */
        override fun createView(ui: AnkoContext<DefectReportingActivity>): LinearLayout {
            return ui.verticalLayout {
                topBar(title, HistoryButtonBinder(ui, this@TestActivityUI))
                val bill = bill(DefectFormBuilder(ui, this@TestActivityUI))
                btnCommit = commit("提交", completeCB = DefectCommitBinder(bill, ui, this@TestActivityUI))
            }
        }

        /**
         * 提交
         */
        fun commit(ctx: AnkoContext<*>, billData: List<BillItem>) {
            // param is one map reused across submits, and each put overwrites the previous value.
            // A null bean turns id.toString() into the text "null", while the name and code fields
            // fall back to "".
            param.put("targetId", nameBean?.id.toString())
            param.put("targetName", nameBean?.name ?: "")
            param.put("targetCode", nameBean?.code ?: "")
            // Line reports send the typed part name only; facility reports send both the picked
            // part id and its name.
            if (dataType == "1") {
                param.put("defectPartName", tvPart1?.text.toString())
            } else {
                param.put("defectPartId", partBean?.id.toString())
                param.put("defectPartName", partBean?.partName ?: "")
            }

            param.put("defectTypeId", typeBean?.typeId.toString())
            param.put("defectTypeName", typeBean?.typeName ?: "")
            param.put("defectDesc", tvDescription?.text.toString())

            param.put("defectLevelId", gradeBean?.id.toString())
            param.put("defectLevelName", gradeBean?.name ?: "")
            param.put("defectLocation", tvMap?.text.toString())
            param.put("defectLat", lat.toString())
            param.put("defectLon", lon.toString())
            param.put("remark", tvBak?.text.toString())
            param.put("dataType", dataType ?: "")
            param.put("location", Gson().toJson(locationBean ?: "").toString())
            // Set before the call is created so onKeyDown can already cancel it; httpCall keeps
            // the returned call for that.
            isCalling = true
            httpCall = commitBill(this@DefectReportingActivity, URLConstant.GET_DEFECTS_REPORT, billData, param, TestActivityUICommitCallback(this@TestActivityUI, ctx, this@DefectReportingActivity, "正在提交..."))
        }
    }
}
