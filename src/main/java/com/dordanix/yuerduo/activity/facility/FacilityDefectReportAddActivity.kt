/*
 * Screen for submitting a defect-clearing report against the DefectReportBean passed in the
 * intent. onCreate builds an Anko form with a fixed status field, a content input and a camera
 * picker for up to three photos, then asks for location permission. Once permission is granted,
 * getLocationLatLon stores the device fix in locationBean and lat/lon and reverse-geocodes it
 * through parseLatLon to fill the address fields. The commit button checks that the content is not
 * blank, then posts the form with reportId and the JSON-encoded locationBean. isCalling and
 * httpCall are shared with onKeyDown, so pressing back while the request is running cancels it.
 */
package com.dordanix.yuerduo.activity.facility

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.KeyEvent
import android.widget.Button
import android.widget.EditText
import android.widget.TextView

import com.amap.api.services.core.LatLonPoint
import com.amap.api.services.geocoder.GeocodeAddress
import com.amap.api.services.geocoder.RegeocodeAddress
import com.google.gson.Gson
import com.dordanix.yuerduo.activity.BaseActivity
import com.dordanix.yuerduo.bean.CustomerDistributionBean
import com.dordanix.yuerduo.bean.DefectReportBean
import com.dordanix.yuerduo.bean.LocationBean
import com.dordanix.yuerduo.constant.URLConstant
import com.dordanix.yuerduo.extention.getLocation
import com.dordanix.yuerduo.extention.orFalse
import com.dordanix.yuerduo.extention.anko.BillItem
import com.dordanix.yuerduo.extention.anko.bill
import com.dordanix.yuerduo.extention.anko.billCamera
import com.dordanix.yuerduo.extention.anko.billInput
import com.dordanix.yuerduo.extention.anko.commit
import com.dordanix.yuerduo.extention.anko.commitBill
import com.dordanix.yuerduo.extention.anko.topBar
import com.dordanix.yuerduo.net.GsonDialogHttpCallback
import com.dordanix.yuerduo.net.ResultHolder
import com.dordanix.yuerduo.util.Gps
import com.dordanix.yuerduo.util.MapUtil
import com.dordanix.yuerduo.util.ParsePlaceUtil
import com.dordanix.yuerduo.util.permission.PermissionListener
import com.dordanix.yuerduo.util.permission.PermissionsUtil
import com.dordanix.yuerduo.widget.camera.CameraLayout
import com.dorbeza.zxing.ScanHelper

import okhttp3.Call

import org.jetbrains.anko.AnkoComponent
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.hintTextColor
import org.jetbrains.anko.onClick
import org.jetbrains.anko.setContentView
import org.jetbrains.anko.textColor
import org.jetbrains.anko.toast
import org.jetbrains.anko.verticalLayout

class FacilityDefectReportAddActivity : BaseActivity() {


    /**
     * Read from the "bean" extra; its id is sent as reportId on submit.
     */
    var channelData: DefectReportBean? = null

    /**
     * Set only by a successful location fix; when it is still null, an empty string is serialized
     * in its place for the "location" parameter.
     */
    var locationBean: LocationBean? = null
    var tvType: TextView? = null
    var btnCommit: Button? = null
    /**
     * True from the start of a submission until onFinish; onKeyDown reads it to decide whether
     * back cancels the request.
     */
    var isCalling: Boolean = false
    var tvMap: TextView? = null
    var tvLocation: TextView? = null
    var tvAddress: TextView? = null
    var httpCall: Call? = null
    /**
     * -1.0 means not yet set; locLat/locLon keep the raw fix, while lat/lon can later be replaced
     * by the map-picker result in onActivityResult.
     */
    var lat = -1.0
    var lon = -1.0
    var locLat = -1.0
    var locLon = -1.0
    var location = ""
    var address: String = ""
    var province: String? = null
    var city: String? = null
    var district: String? = null
    var isLocation: Boolean = false
    var tvName: TextView? = null
    /**
     * One map reused for every submission, so a repeated commit overwrites the same keys.
     */
    val param = HashMap<String, String>()
    var camera : CameraLayout ?= null
    var title = defaultTitle
    companion object {
        val defaultTitle = "消缺上报"
        /**
         * Request code that onActivityResult matches for the map-picker result.
         */
        val TYPE_AMAP = 111
    }

    /**
     * Both callbacks recheck the two location permissions instead of trusting which callback
     * fired, so location starts only when both are held; 101 is the request code used in
     * locationPermission.
     */
    private val listener = object : PermissionListener {
        override fun onSucceed(requestCode: Int, grantPermissions: List<String>?) {
            if (requestCode == 101) {
                if (PermissionsUtil.hasPermission(this@FacilityDefectReportAddActivity, listOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)))
                    getLocationLatLon()
                else toast("定位权限请求失败")
            }
        }

        override fun onFailed(requestCode: Int, deniedPermissions: List<String>?) {
            if (requestCode == 101) {
                if (PermissionsUtil.hasPermission(this@FacilityDefectReportAddActivity, listOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)))
                    getLocationLatLon() else toast("定位权限请求失败")
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The safe cast gives null when the extra is missing or has another type.
        channelData = intent.getSerializableExtra("bean") as? DefectReportBean
        if (channelData == null) {
            toast("数据异常")
            finish()
        }
        // The form is built before the permission request, so it shows whether or not location
        // succeeds.
        TestActivityUI(getTitleStr() ?: title).setContentView(this)
        locationPermission()
    }

    /**
     * Builds the form and stores the created views in the activity's fields, which the submit and
     * validation code read later.
     */
    inner class TestActivityUI(var title: String = defaultTitle) : AnkoComponent<FacilityDefectReportAddActivity> {

        override fun createView(ui: AnkoContext<FacilityDefectReportAddActivity>) = with(ui) {
            verticalLayout {
                topBar(title!!) {
                }

                val billLayout = bill {
                    billInput(title = "状态", hint = "已消缺") {
                        tvType = this
                        textColor = Color.parseColor("#333333")
                        hintTextColor = Color.parseColor("#999999")
                        it.titleView?.textColor = Color.parseColor("#333333")
                    }
                    // The status field only displays its hint and takes no clicks or focus.
                    tvType?.setClick(false)



                    billInput( title = "内容", hint = "请输入内容", key = "content") {
                        tvName = this
                        textColor = Color.parseColor("#333333")
                        hintTextColor = Color.parseColor("#999999")
                        it.titleView?.textColor = Color.parseColor("#333333")
                    }


                    billCamera("id" to "imgList", "label" to "现场照片", "maxNum" to "3") {
                        camera = this
                    }
                }

                btnCommit = commit("提交") {
                    onClick {
                        // Form data is collected before validation; isDataNull returns true only
                        // when the content is non-blank, so only then is a request sent.
                        val billData = billLayout.formatData()
                        billLayout.isSmoothScrollingEnabled = false
                        if (isDataNull()) {
                            commit(billData)
                        }
                    }
                }
            }
        }


        /**
         * Fills param, sets isCalling and keeps the returned Call in httpCall so the back key can
         * cancel it.
         */
        private fun AnkoContext<FacilityDefectReportAddActivity>.commit(billData: List<BillItem>) {
            param["reportId"] = channelData?.id.toString()
            param["location"] = Gson().toJson(locationBean ?: "") as String
            isCalling = true
            httpCall = commitBill(this@FacilityDefectReportAddActivity,
                    URL = URLConstant.GET_REPORT_FACILITY_SAVE,
                    billData = billData,
                    params = param as HashMap<String, Any?>,
                    callback = object : GsonDialogHttpCallback<CustomerDistributionBean>(this@FacilityDefectReportAddActivity, "正在提交...") {

                        override fun onSuccess(result: ResultHolder<CustomerDistributionBean>) {
                            super.onSuccess(result)
                            // A result code of 0 is treated as a rejection: the server message is
                            // shown and the screen stays open. Any other value reports success
                            // with RESULT_OK and closes the screen.
                            if (result.result == 0) {
                                this@commit.ctx.toast(result.msg)
                            } else {
                                this@commit.ctx.toast("上报成功")
                                setResult(Activity.RESULT_OK)
                                finish()
                            }
                        }

                        override fun onFailure(msg: String, errorCode: Int) {
                            super.onFailure(msg, errorCode)
                            // When httpCall is null or was not cancelled, the failure message is
                            // shown; a call cancelled from onKeyDown shows the cancel toast
                            // instead.
                            if (httpCall?.isCanceled?.not() ?: true) {
                                activity.toast(msg)
                            } else {
                                activity.toast("取消提交")
                            }
                        }

                        // Resets isCalling on every outcome so the back key works normally again.
                        override fun onFinish() {
                            super.onFinish()
                            isCalling = false
                        }
                    })
        }

    }


    private fun locationPermission() {
        val permission = PermissionsUtil.with(this).requestCode(101)
                .permission(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
                .callback(listener)
        permission.start()
    }

    fun TextView.setClick(click: Boolean) {
        isClickable = click
        isFocusable = click
    }

    /**
     * Forward-geocodes a text address and converts the result with gcj02_To_Bd09 into lat/lon; a
     * null result leaves lat/lon unchanged.
     */
    private fun getLatlon(loc: String?) {
        ParsePlaceUtil(this).getLatlon(loc ?: "", object : ParsePlaceUtil.OnParseAddressListener {
            override fun callback(result: GeocodeAddress?, noName: Int) {
                if (result != null) {
                    val doubleWgs84 = MapUtil.gcj02_To_Bd09(result.latLonPoint.latitude, result.latLonPoint.longitude)
                    lat = doubleWgs84.wgLat
                    lon = doubleWgs84.wgLon
                }
            }
        })
    }

    /**
     * The fix is passed through bd09_To_Gcj02 before reverse geocoding. On failure, fixed fallback
     * coordinates are stored; error codes 12 and 101 show toasts and other codes stay silent. A
     * null loc changes nothing.
     */
    fun getLocationLatLon() {
        getLocation(this, true) { loc: LocationBean? ->
            if (loc != null) {
                if (loc.isSuccess.orFalse()) {
                    locLat = loc.lat
                    locLon = loc.lon
                    lat = loc.lat
                    lon = loc.lon
                    locationBean = loc
                    parseLatLon(MapUtil.bd09_To_Gcj02(loc.lat, loc.lon))
                } else {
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

    private fun parseLatLon(latlon: Gps) {
        ParsePlaceUtil(this).getAddress(LatLonPoint(latlon.wgLat, latlon.wgLon), object : ParsePlaceUtil.OnParseLatLonListener {
            override fun callback(result: RegeocodeAddress?, code: Int) {
                if (result != null) {
                    isLocation = true
                    // Drops the leading characters that the non-blank province, city and district
                    // add up to; for example, three parts of 3 characters each give substring(9),
                    // which keeps everything after the first nine characters.
                    address = result.formatAddress.substring(getLength(result.province, result.city, result.district))
                    tvLocation?.text = (result.province ?: "") + (result.city ?: "") + (result.district ?: "")
                    tvAddress?.text = address
                    tvMap?.text = result.formatAddress
                    // For the four listed provinces, the province is included; for example,
                    // province "北京市", a blank city and district "X区" give "北京市X区". Otherwise only
                    // city plus district are used.
                    location = if (result.province == "北京市" ||
                            result.province == "天津市" ||
                            result.province == "上海市" ||
                            result.province == "重庆市") {
                        getLocationInfo(result.province, result.city, result.district)
                    } else {
                        getLocationInfo(result.city, result.district)
                    }
                    province = result.province
                    // A blank city falls back to the province for those four, otherwise to the
                    // district.
                    city = if (result.city.isNullOrBlank()) {
                        if (result.province == "北京市" ||
                                result.province == "天津市" ||
                                result.province == "上海市" ||
                                result.province == "重庆市") {
                            result.province
                        } else {
                            result.district
                        }
                    } else {
                        result.city
                    }
                    // A blank district falls back to the city.
                    district = if (result.district.isNullOrBlank()) {
                        result.city
                    } else {
                        result.district
                    }


                }
            }
        })
    }

    /**
     * Concatenates only the non-null, non-blank arguments in order; ("A", null, " ", "B") gives
     * "AB", and no arguments give an empty result.
     */
    fun getLocationInfo(vararg string: String?): String {
        var result = ""
        for (str in string) {
            if (str?.isNotBlank()?.orFalse().orFalse()) {
                result += str
            }
        }
        return result

    }

    /**
     * Uses the same filter as getLocationInfo, so for the same arguments it equals that result's
     * length; ("AB", " ") gives 2.
     */
    fun getLength(vararg string: String?): Int {
        var length = 0
        for (str in string) {
            if (str?.isNotBlank()?.orFalse().orFalse()) {
                length += str?.length ?: 0
            }
        }
        return length
    }

    /**
     * Returns true, meaning the form may be sent, when the content is filled; a blank content
     * shows a toast and returns false.
     */
    fun isDataNull(): Boolean {
        return if (tvName?.text.isNullOrBlank()) {
            toast("内容不能为空")
            false
        } else {
            true
        }
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Every activity result is passed to ScanHelper first, before the map-picker check.
        ScanHelper.handlerData(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK && requestCode == TYPE_AMAP) {
            if(data != null) {
                isLocation = true
                tvMap?.text = data.getStringExtra("amap")
                tvLocation?.text = data.getStringExtra("location")
                tvAddress?.text = data.getStringExtra("address")
                // Missing coordinate extras fall back to -1.0, the same not-set marker as the
                // field defaults.
                lon = data.getDoubleExtra("lon", -1.0)
                lat = data.getDoubleExtra("lat", -1.0)

                province =data.getStringExtra("province")
                city =data.getStringExtra("city")
                district =data.getStringExtra("district")
            }
        }

    }

    /**
     * Turning editing on also requests focus; turning it off clears focus.
     */
    fun EditText.setEditTextEditable(boolean: Boolean) {
                if (boolean) {
                    isFocusableInTouchMode = true
                    requestFocus()
                } else {
                    isFocusableInTouchMode = false
                    clearFocus()
                }

    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Back during a submission cancels the call and consumes the key, so the screen stays open
        // and onFailure shows the cancel toast.
        return if (keyCode == KeyEvent.KEYCODE_BACK && isCalling) {
            httpCall?.cancel()
            return true
        } else {
            super.onKeyDown(keyCode, event)
        }
    }
}
