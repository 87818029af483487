/*
 * Drives a channel collection form that either starts empty or is filled from a PleteChannelBean
 * passed in the intent, then validates it and submits it. onCreate only reads the intent and asks
 * the server whether store-owner data must be collected. The form is built in that request's
 * callback, then prefilled, then wired to the area picker, and any saved state that arrived
 * earlier is replayed. Location comes from a device location reverse-geocoded into an AMap
 * RegeocodeAddress, or from a map pick. Picker screens and QR scans report back through
 * onActivityResult, and the chosen ids collect in param, which commit sends together with the form
 * items.
 */
package com.dordanix.yuerduo.activity.store

import android.Manifest.permission
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.text.InputFilter
import android.text.method.DigitsKeyListener
import android.view.KeyEvent
import android.view.View
import android.view.ViewManager
import android.widget.Button
import android.widget.Chronometer
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import com.dordanix.yuerduo.widget.BillLayout

import com.amap.api.services.core.LatLonPoint
import com.amap.api.services.geocoder.GeocodeAddress
import com.amap.api.services.geocoder.RegeocodeAddress
import com.dordanix.yuerduo.R
import com.dordanix.yuerduo.activity.BaseActivity
import com.dordanix.yuerduo.bean.BaseBean
import com.dordanix.yuerduo.bean.BaseChannelgroup
import com.dordanix.yuerduo.bean.PleteChannelBean
import com.dordanix.yuerduo.bean.QuDaoSystem
import com.dordanix.yuerduo.bean.QuDaoType
import com.dordanix.yuerduo.bean.SalesAreaBean
import com.dordanix.yuerduo.bean.ShopChannelattr
import com.dordanix.yuerduo.bean.StoreOwnerIsNeedBean
import com.dordanix.yuerduo.constant.URLConstant
import com.dordanix.yuerduo.extention.getLocation
import com.dordanix.yuerduo.extention.getResColor
import com.dordanix.yuerduo.extention.orFalse
import com.dordanix.yuerduo.extention.anko.BillItem
import com.dordanix.yuerduo.extention.anko.bill
import com.dordanix.yuerduo.extention.anko.commit
import com.dordanix.yuerduo.extention.anko.commitBill
import com.dordanix.yuerduo.extention.anko.topBar
import com.dordanix.yuerduo.net.GsonDialogHttpCallback
import com.dordanix.yuerduo.net.GsonHttpCallback
import com.dordanix.yuerduo.net.HttpCall
import com.dordanix.yuerduo.net.ResultHolder
import com.dordanix.yuerduo.util.AreaUtil
import com.dordanix.yuerduo.util.Gps
import com.dordanix.yuerduo.util.MapUtil
import com.dordanix.yuerduo.util.ParsePlaceUtil
import com.dordanix.yuerduo.util.permission.PermissionListener
import com.dordanix.yuerduo.util.permission.PermissionsUtil
import com.dordanix.yuerduo.widget.camera.CameraLayout
import com.dorbeza.lightdialog.alert.AlertView
import com.dorbeza.lightdialog.picker.OptionsPickerView
import com.dorbeza.zxing.ScanHelper

import java.util.ArrayList
import java.util.regex.Pattern

import okhttp3.Call

import org.jetbrains.anko.AnkoComponent
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.async
import org.jetbrains.anko.include
import org.jetbrains.anko.onClick
import org.jetbrains.anko.setContentView
import org.jetbrains.anko.toast
import org.jetbrains.anko.verticalLayout

/**
 * 信息完善 页面
 */
open class StoreAddInfoActivity : BaseActivity() {
    /**
     * Form views stay null until the form is built after getCollectTactics succeeds; code reaching
     * them uses ?., so calls made before that do nothing.
     */
    var tvFullCompanyName: TextView? = null
    var tvCompanyName: TextView? = null
    var tvContactsName: TextView? = null
    var tvContactsPhone: TextView? = null
    var tvLocalNumber: TextView? = null
    var tvGroup: TextView? = null
    var tvAttr: TextView? = null
    var tvType: TextView? = null
    var tvLocation: TextView? = null
    var tvAddress: TextView? = null
    var tvMap: TextView? = null
    var camera: CameraLayout? = null
    var tvBak: TextView? = null
    var tvArea: TextView? = null
    var tvSystem: TextView? = null
    var btnCommit: Button? = null
    /**
     * Ids chosen in the picker screens, kept beside their labels so onSaveInstanceState can store
     * them; attrSelectId may hold several ids joined by commas.
     */
    var groupSelectId: String? = null
    var attrSelectId: String? = null
    var typeSelectId: String? = null
    var systemSelectId: String? = null
    /**
     * Administrative parts of the current location, set by parseLatLon, a map pick or restored
     * state; LocationLink uses them to preselect the picker and commit sends them.
     */
    var province: String? = null
    var city: String? = null
    var district: String? = null
    /**
     * Non-null only in completion mode; onCreate sets isPleteInfo from its presence.
     */
    var channelData: PleteChannelBean? = null

    /*是否完善*/
    private var isPleteInfo: Boolean = false
    /**
     * Id of the channel being completed, set by pleteInfo; getVerifyCode and markRepeatStore send
     * an empty string while it is null.
     */
    private var channelId: String? = null
    private var mAlertViewExt: AlertView? = null
    /**
     * Last submission call, kept so that a back press while isCalling is true can cancel it in
     * onKeyDown.
     */
    var httpCall: Call? = null
    var isCalling: Boolean = false

    /*是否是入网渠道*/
    var isActivity: Boolean = false
    /**
     * Handles request code 101 from locationPermission. Both callbacks re-check the two location
     * permissions, so a result reported as failed still starts locating when that check passes;
     * other request codes are ignored.
     */
    private val listener = object : PermissionListener {
        override fun onSucceed(requestCode: Int, grantPermissions: List<String>?) {
            if (requestCode == 101) {
                if (PermissionsUtil.hasPermission(this@StoreAddInfoActivity, listOf(permission.ACCESS_FINE_LOCATION, permission.ACCESS_COARSE_LOCATION))) {
                    getLocationLatLon()
                } else {
                    toast("定位权限请求失败")
                }
            }
        }

        override fun onFailed(requestCode: Int, deniedPermissions: List<String>?) {
            if (requestCode == 101) {
                if (PermissionsUtil.hasPermission(this@StoreAddInfoActivity, listOf(permission.ACCESS_FINE_LOCATION, permission.ACCESS_COARSE_LOCATION))) {
                    getLocationLatLon()
                } else {
                    toast("定位权限请求失败")
                }
            }
        }

    }

    /**
     * No content view is set here, because the layout has to wait for the collectOwner answer that
     * getCollectTactics fetches.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // A missing or differently typed extra yields null through as?, which leaves the screen in
        // plain collection mode.
        channelData = this.intent.getSerializableExtra("channelData") as? PleteChannelBean

        if (channelData != null) {
            isPleteInfo = true
        }

        type = 1
        title = "信息完善"

        // Location is requested only when isPerfect is 1 and only on a fresh start; after
        // recreation the saved coordinates come back through onRestoreInstanceState instead.
        if (channelData?.isPerfect == 1) {
            if (savedInstanceState == null) {
                locationPermission()
            }
        }

        getCollectTactics()
    }

    /**
     * Order inside onSuccess matters: isNeedStoreOwnerInfo must be set before pleteInfo and the
     * state replay read it, and pleteInfo needs the views that setContentView creates. On failure
     * only the base callback runs, so no form is built.
     */
    private fun getCollectTactics() {
        HttpCall.request(this@StoreAddInfoActivity, URLConstant.GET_COLLECT_TACTICS, null, object : GsonDialogHttpCallback<StoreOwnerIsNeedBean>(this@StoreAddInfoActivity, "") {
            override fun onFailure(msg: String, errorCode: Int) {
                super.onFailure(msg, errorCode)
            }

            override fun onSuccess(result: ResultHolder<StoreOwnerIsNeedBean>) {
                super.onSuccess(result)
                this@StoreAddInfoActivity.isNeedStoreOwnerInfo = result.data.collectOwner == 1
                // The page title is titleStr, or the activity title set in onCreate when titleStr
                // is null.
                TestActivityUI(titleStr ?: this@StoreAddInfoActivity.title.toString()).setContentView(this@StoreAddInfoActivity)
                if (isPleteInfo && channelData != null) {
                    pleteInfo(channelData!!)
                }
                selectLocation()
                // The form exists only now: a state restored before it is put back here.
                pendingState?.let { pendingState = null; onRestoreInstanceState(it) }
            }
        })
    }


    /**
     * code is sent as codeKay by checkCode; countdownNum is the number of seconds left on the send
     * button, and COUNTMAX is the start value that doCountdown uses.
     */
    var code: String = ""
    var countdownNum: Int = 0
    var COUNTMAX = 120
    /**
     * 获取验证码
     */
    internal fun getVerifyCode() {
        // Sends the owner phone text, plus channelId only when one is known; the reply goes to
        // GetVerifyCodeCallback, which receives this activity.
        var params: Map<String, String>? = null
        val channelStr = channelId ?: ""
        if (channelId != null) {
            params = mapOf(Pair("mobile", tvStoreOwnerPhone?.text.toString()), Pair("channelId", channelStr))
        } else {
            params = mapOf(Pair("mobile", tvStoreOwnerPhone?.text.toString()))
        }
        HttpCall.request(this@StoreAddInfoActivity, URLConstant.SEND_CODE_STORE, params, GetVerifyCodeCallback(this))
    }

    /**
     * 检查验证码
     */
    internal fun checkCode() {
        // A reply with result 0 is treated as a rejection and only shown. Any other result marks
        // the code correct and records, in storePhoneNumberKey, the phone it was checked for;
        // isDataNull later compares that key with the current phone.
        val params = mapOf(Pair("mobile", tvStoreOwnerPhone?.text.toString()), Pair("mobileCode", etVerifyCode?.text.toString()), Pair("codeKay", code))
        HttpCall.request(this@StoreAddInfoActivity, URLConstant.CHECK_CODE_PHONE, params, object : GsonHttpCallback<BaseBean>() {
            override fun onFailure(msg: String, errorCode: Int) {
                toast(msg)
            }

            override fun onSuccess(result: ResultHolder<BaseBean>) {
                if (result.result == 0) {
                    toast(result.msg ?: "连接服务器失败")
                } else {
                    isVerifyCodeCorrect = true
                    storePhoneNumberKey = tvStoreOwnerPhone?.text.toString()
                }
            }
        })
    }

    /**
     * On success the server message is shown and the activity closes with RESULT_OK; on failure it
     * only shows the message and stays open.
     */
    internal fun markRepeatStore() {
        val channelStr = channelId ?: ""
        val params = mapOf(Pair("channelId", channelStr))
        HttpCall.request(this@StoreAddInfoActivity, URLConstant.REMARK_REPEACT_STORE, params, object : GsonHttpCallback<Any>() {
            override fun onSuccess(result: ResultHolder<Any>) {
                toast(result.msg)
                setResult(Activity.RESULT_OK)
                finish()
            }

            override fun onFailure(msg: String, errorCode: Int) {
                toast(msg)
            }

        })
    }

    /**
     * 定位权限
     */
    private fun locationPermission() {
        // Request code 101 is the value that the listener checks for.
        PermissionsUtil.with(this)
                .requestCode(101)
                .permission(permission.ACCESS_FINE_LOCATION, permission.ACCESS_COARSE_LOCATION)
                .callback(listener)
                .start()
    }

    /**
     * 信息完善
     */
    private fun pleteInfo(data: PleteChannelBean) {

        // Copies the bean into the form. Each picker id goes into its id field and into param only
        // when both its name and its id are present, with an id of 0 counting as missing, so a
        // half-filled choice leaves that picker empty.
        tvFullCompanyName?.text = data.fullCompanyName ?: ""

        tvCompanyName?.text = data.companyName ?: ""

        tvContactsName?.text = data.contactsName ?: ""

        tvContactsPhone?.text = data.contactsPhone ?: ""

        // The owner inputs are part of the form only when the server asks for owner info, so they
        // are filled only then.
        if (isNeedStoreOwnerInfo) {
            tvStoreOwner?.text = data.storeOwner ?: ""

            tvStoreOwnerPhone?.text = data.storeOwnerPhone ?: ""
        }

        tvLocalNumber?.text = data.localNumber ?: ""

        tvBak?.text = data.bak ?: ""

        if (!data.groupName.isNullOrBlank() && data.groupId != 0) {

            groupSelectId = data.groupId.toString()
            tvGroup?.text = data.groupName ?: ""
            param.put("groupId", data.groupId.toString())
        }

        if (!data.attributionsName.isNullOrBlank() && !data.attributions.isNullOrBlank()) {

            attrSelectId = data.attributions.toString()
            tvAttr?.text = data.attributionsName ?: ""
            param.put("attributions", data.attributions.toString())
        }

        if (!data.typeName.isNullOrBlank() && data.typeId != 0) {
            typeSelectId = data.typeId.toString()
            tvType?.text = data.typeName ?: ""
            param.put("typeId", data.typeId.toString())
        }

        if (!data.salesAreaName.isNullOrBlank() && data.salesAreaId != 0) {
            tvArea?.text = data.salesAreaName
            salesAreaId = data.salesAreaId.toString()
            param.put("salesAreaId", data.salesAreaId.toString())
        }

        // activation == 1 sets isActivity, which makes isDataNull skip every verification-code
        // check; the owner name, owner phone, send button and code input are also locked so they
        // cannot change.
        if (data.activation == 1) {
            isActivity = true
            if (isNeedStoreOwnerInfo) {
                (tvStoreOwner as EditText).isClickable = false
                (tvStoreOwner as EditText).isFocusable = false
                (tvStoreOwnerPhone as EditText).isClickable = false
                (tvStoreOwnerPhone as EditText).isFocusable = false
                findViewById<Button>(R.id.btn_code_send)?.background = ContextCompat.getDrawable(this@StoreAddInfoActivity, R.color.textColorHint)
                findViewById<Button>(R.id.btn_code_send)?.isClickable = false
                findViewById<Button>(R.id.btn_code_send)?.isFocusable = false
                etVerifyCode?.isClickable = false
                etVerifyCode?.isFocusable = false
            }
        }

        // isPerfect == 0 turns the screen into a read-only view. Address and location text are
        // shown, every input is locked, and the code field, send button and commit button are
        // hidden.
        if (data.isPerfect == 0) {//信息完善1
            if (!data.address.isNullOrBlank()) {
                tvAddress?.text = data.address
                param.put("address", data.address!!)
            }
            if (!data.province.isNullOrBlank() && !data.city.isNullOrBlank() && !data.district.isNullOrBlank()) {
                tvLocation?.text = data.province + data.city + data.district
            }
            tvFullCompanyName?.let { setClick(it, false) }
            tvCompanyName?.let { setClick(it, false) }
            tvContactsName?.let { setClick(it, false) }
            tvContactsPhone?.let { setClick(it, false) }
            tvStoreOwner?.let { setClick(it, false) }
            tvStoreOwnerPhone?.let { setClick(it, false) }
            tvLocalNumber?.let { setClick(it, false) }
            tvBak?.let { setClick(it, false) }
            tvGroup?.let { setClick(it, false) }
            tvAttr?.let { setClick(it, false) }
            tvType?.let { setClick(it, false) }
            tvArea?.let { setClick(it, false) }
            tvAddress?.let { setClick(it, false) }
            findViewById<Button>(R.id.btn_code_send)?.visibility = View.GONE
            etVerifyCode?.visibility = View.GONE
            camera?.setEditable(false)
            btnCommit?.visibility = View.GONE
        }
        // channelId is set in both modes, and putting it into param makes it part of every commit.
        channelId = data.channelId.toString()
        param.put("channelId", channelId.toString())
    }

    /**
     * 设置控件是否可点击、可获取焦点
     */
    fun setClick(view: TextView, click: Boolean) {
        // Turning both flags off stops taps and keyboard focus on the view; passing true restores
        // both.
        view.isClickable = click
        view.isFocusable = click
    }

    //倒计时
    fun countDownTime() {
        // Each call shows the remaining seconds and then decrements. With COUNTMAX 120 the button
        // reads 120秒 on the first call and 1秒 on the 120th call; the 121st call, at 0, restores
        // the button through resetSendBtn and stops the chronometer.
        if (countdownNum <= 0) {
            resetSendBtn()
        } else {
            findViewById<Button>(R.id.btn_code_send).text = countdownNum.toString() + "秒"
            findViewById<Button>(R.id.btn_code_send).setTextColor(getResColor(this, R.color.white))
            countdownNum--
        }
    }

    /**
     * Resets countdownNum to COUNTMAX, disables and greys the send button, and starts the
     * chronometer whose tick listener is registered in billVerifyCode.
     */
    internal fun doCountdown() {
        countdownNum = COUNTMAX
        findViewById<Button>(R.id.btn_code_send).isEnabled = false
        findViewById<Button>(R.id.btn_code_send).isFocusable = false
        findViewById<Button>(R.id.btn_code_send).background = ContextCompat.getDrawable(this@StoreAddInfoActivity, R.color.textColorHint)
        findViewById<Chronometer>(R.id.chronometer).start()
    }

    /**
     * Undoes the countdown lock: restores the label, the enabled state and the primary background,
     * then stops the chronometer.
     */
    private fun resetSendBtn() {
        findViewById<Button>(R.id.btn_code_send).text = "获取验证码"
        findViewById<Button>(R.id.btn_code_send).isEnabled = true
        findViewById<Button>(R.id.btn_code_send).background = ContextCompat.getDrawable(this@StoreAddInfoActivity, R.color.primary)
        findViewById<Chronometer>(R.id.chronometer).stop()
    }

    /**
     * A value of -1.0 in lat or lon means there is no position, and isDataNull rejects it. lat and
     * lon are what commit sends and a map pick may replace them, while locLat and locLon keep the
     * last device location.
     */
    var lat: Double = -1.0
    var lon: Double = -1.0
    var locLat: Double = -1.0
    var locLon: Double = -1.0
    /**
     * location is the place text without the street; address is the part left after the
     * administrative prefix is cut from the formatted address.
     */
    var location: String = ""
    var address: String = ""

    /**
     * Forward-geocodes a place text and, when a result comes back, stores it in lat and lon after
     * passing it through MapUtil.gcj02_To_Bd09; a null result keeps the previous values.
     */
    internal fun getLatlon(loc: String) {
        ParsePlaceUtil(this).getLatlon(loc, object : ParsePlaceUtil.OnParseAddressListener {
            override fun callback(result: GeocodeAddress?, index: Int) {
                if (result != null) {
                    val latitude = result.latLonPoint?.latitude!!
                    val longitude = result.latLonPoint?.longitude!!
                    //转换为百度坐标
                    val latlon = MapUtil.gcj02_To_Bd09(latitude, longitude)
                    lat = latlon.wgLat
                    lon = latlon.wgLon
                }
            }

        })
    }

    /**
     * Request fields collected over the screen's life; a later put with the same key overwrites an
     * earlier one, so the last choice in each picker wins.
     */
    val param: HashMap<String, String> = HashMap()

    /**
     * 获取位置经纬度
     */
    fun getLocationLatLon() {
        // A null location is ignored. A successful location is stored unchanged in both coordinate
        // pairs, and only the copy given to parseLatLon is converted with MapUtil.bd09_To_Gcj02.
        // On failure, fixed fallback coordinates are stored so lat and lon are no longer -1.0, but
        // isLocation is left untouched, so isDataNull still blocks submission until a location is
        // resolved another way. Only error codes 12 and 101 show a message.
        getLocation(this@StoreAddInfoActivity, true) { loc ->
            if (loc != null) {
                if (loc.isSuccess.orFalse()) {
                    locLat = loc.lat
                    locLon = loc.lon
                    lat = loc.lat
                    lon = loc.lon
                    //转换为火星坐标系
                    val gps = MapUtil.bd09_To_Gcj02(loc.lat, loc.lon)
                    parseLatLon(gps)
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

    var isLocation: Boolean = false

    /**
     * 根据经纬度去解析地址
     */
    private fun parseLatLon(latlon: Gps) {

        // A non-null result sets isLocation and fills the location views and fields; a null result
        // changes nothing.
        ParsePlaceUtil(this@StoreAddInfoActivity).getAddress(LatLonPoint(latlon.wgLat, latlon.wgLon), object : ParsePlaceUtil.OnParseLatLonListener {
            override fun callback(result: RegeocodeAddress?, code: Int) {
                if (result != null) {
                    isLocation = true
                    val formatAddress = result.formatAddress!!
                    // Cuts the combined length of province, city and district off the front of the
                    // formatted address. With parts of 3, 3 and 3 characters, substring(9) keeps
                    // the remainder; null or blank parts count as 0.
                    val length = getLength(result.province, result.city, result.district)
                    address = formatAddress.substring(length)
                    tvLocation?.text = (result.province ?: "") + (result.city ?: "") + (result.district ?: "")
                    tvAddress?.text = address
                    tvMap?.text = result.formatAddress
                    // For provinces other than the four listed, location is city plus district;
                    // for those four, the province is prepended as well. getLocationInfo drops
                    // blank parts.
                    if (result.province != "北京市" && result.province != "天津市" && result.province != "上海市" && result.province != "重庆市") {
                        location = getLocationInfo(result.city, result.district)
                    } else {
                        location = getLocationInfo(result.province, result.city, result.district)
                    }
                    province = result.province

                    // A blank city becomes the district outside the four listed provinces and the
                    // province inside them. A blank district then takes result.city, which may
                    // itself be blank.
                    if (result.city.isNullOrBlank()) {
                        city = if (result.province != "北京市" && result.province != "天津市" && result.province != "上海市" && result.province != "重庆市") {
                            result.district
                        } else {
                            result.province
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
     * 位置的选择
     */
    var provinceList: ArrayList<AreaUtil.AreaNode> = arrayListOf()
    /**
     * Parallel area tables indexed like the picker columns: cityList[i] belongs to
     * provinceList[i], and districtList[i][j] belongs to cityList[i][j]. LocationLink relies on
     * this when it indexes all three with the same positions.
     */
    var cityList: ArrayList<ArrayList<AreaUtil.AreaNode>> = arrayListOf()
    var districtList: ArrayList<ArrayList<ArrayList<AreaUtil.AreaNode>>> = arrayListOf()

    /**
     * Loads the area data, creates the picker and hands both to SelectLocationFunction through
     * Anko's async, which runs it on a background thread.
     */
    private fun selectLocation() {
        val area = AreaUtil.getAreaList(this)
        val option = OptionsPickerView<AreaUtil.AreaNode>(this@StoreAddInfoActivity)
        async(SelectLocationFunction(this@StoreAddInfoActivity, area, option))
    }

    /**
     * Preselects the picker on the located place; when isLocation is false nothing is preselected.
     * Each level is matched on the first two characters of the name, so an entry whose first two
     * characters equal the located name's first two is chosen even when the suffix differs; no
     * match falls back to index 0.
     */
    internal fun LocationLink(option: OptionsPickerView<AreaUtil.AreaNode>) {
        if (isLocation) {
            var provinceBean: AreaUtil.AreaNode? = null
            var loc1 = 0
            var loc2 = 0
            var loc3 = 0
            if (!province.isNullOrBlank()) {
                // Names are compared by substring(0, 2), so both the list names and the located
                // names need at least two characters.
                val matchedProvinces = provinceList.filter { it.areaName!!.substring(0, 2) == province?.substring(0, 2) }
                if (matchedProvinces.isNotEmpty()) {
                    provinceBean = matchedProvinces[0]
                    val index = provinceList.indexOf(provinceBean)
                    if (index != -1) {
                        loc1 = index
                    } else {
                        loc1 = 0
                    }
                } else {
                    provinceBean = provinceList[0]
                    loc1 = 0
                }
            } else {
                provinceBean = provinceList[0]
                loc1 = 0
            }

            // The city is searched only among the cities of the chosen province, at index loc1.
            if (!city.isNullOrBlank()) {
                val matchedCities = cityList[loc1].filter { it.areaName!!.substring(0, 2) == city?.substring(0, 2) }

                if (matchedCities.isNotEmpty()) {
                    val index = cityList[loc1].indexOf(matchedCities[0])
                    if (index != -1) {
                        loc2 = index
                    } else {
                        loc2 = 0
                    }
                } else {
                    loc2 = 0
                }
            } else if (provinceBean.areaName !in listOf("北京市", "上海市", "天津市", "重庆市")) {
                // With no city and a province outside the four listed, the first city slot whose
                // district list has exactly one entry is chosen; the four listed provinces use
                // slot 0.
                val beanList = districtList[loc1].filter { it.size == 1 }
                if (beanList.isNotEmpty()) {
                    val index = districtList[loc1].indexOf(beanList[0])
                    if (index != -1) {
                        loc2 = index
                    } else {
                        loc2 = 0
                    }
                } else {
                    loc2 = 0
                }
            } else {
                loc2 = 0
            }

            // The district is searched within districtList[loc1][loc2], so its index depends on
            // both earlier choices.
            if (!district.isNullOrBlank()) {
                val matchedDistricts = districtList[loc1][loc2].filter { it.areaName!!.substring(0, 2) == district?.substring(0, 2) }
                if (matchedDistricts.isNotEmpty()) {
                    val index = districtList[loc1][loc2].indexOf(matchedDistricts[0])
                    if (index != -1) {
                        loc3 = index
                    } else {
                        loc3 = 0
                    }
                } else {
                    loc3 = 0
                }
            } else {
                loc3 = 0
            }
            option.setSelectOptions(loc1, loc2, loc3)
        }
    }

    /**
     * Joins the non-blank parts in order: null, city and district gives city followed by district,
     * and all-blank input gives an empty string.
     */
    fun getLocationInfo(vararg string: String?): String {
        var result = ""
        for (item in string) {
            if (!item.isNullOrBlank()) {
                result += item
            }
        }
        return result
    }

    /**
     * Sums the lengths of exactly the parts that getLocationInfo would join, so blank levels do
     * not shift the cut in parseLatLon.
     */
    fun getLength(vararg string: String?): Int {
        var length = 0
        for (item in string) {
            if (!item.isNullOrBlank()) {
                length += item.length
            }
        }
        return length
    }

    /**
     * 校验手机号码（type 0）或固定电话（type 1）
     */
    fun isPhoneNum(string: String, type: Int): Boolean {
        // A blank string fails at once. Otherwise edge whitespace and inner spaces are removed
        // first, so 139 1234 5678 is tested as 13912345678. A type other than 0 or 1 returns
        // false.
        if (string.isBlank()) {
            return false
        } else {
            val ss = string.trim { it <= ' ' }.replace(" ", "")
            // Mobile pattern: a 1, then a digit from 3 to 9, then nine more digits, 11 in total,
            // matched against the whole string.
            val telRegex = "[1][3456789]\\d{9}"//手机号码
            // Landline pattern: an optional area code of 0 plus two or three digits with an
            // optional hyphen, a local number of 7 or 8 digits starting with 2 to 9, and an
            // optional hyphen plus 1 to 4 digits. 0755-2345678-12 passes; 1234567 fails because it
            // starts with 1.
            val numRegex = "(0[0-9]{2,3}\\-?)?([2-9][0-9]{6,7})+(\\-[0-9]{1,4})?"//固定电话
            when (type) {
                0 -> {
                    return ss.matches(Regex(telRegex))
                }
                1 -> {
                    return ss.matches(Regex(numRegex))
                }
                else -> {
                    return false
                }
            }
        }
    }

    /**
     * 输入检测
     */
    fun isDataNull(): Boolean {
        // Checks run in a fixed order, and the first failure shows its message and returns false,
        // so the user sees one problem at a time; true means every check passed.
        if (province == "台湾省") {
            toast("暂不支持该地区渠道采集")
            return false
        } else if (tvFullCompanyName?.text.isNullOrBlank()) {
            toast("渠道全称不能为空，请输入渠道全称")
            return false
        } else if (tvCompanyName?.text.isNullOrBlank()) {
            toast("渠道简称不能为空，请输入渠道简称")
            return false
        } else if (isNeedStoreOwnerInfo) {
            // Owner checks apply only when the server asked for owner info. Unless the channel is
            // activated, a code must be typed, a phone checked earlier must still be the phone in
            // the field, and checkCode must have accepted the code.
            if (tvStoreOwner?.text.isNullOrBlank()) {
                toast("店主姓名不能为空，请输入店主姓名")
                return false
            } else if (tvStoreOwnerPhone?.text.isNullOrBlank()) {
                toast("店主手机号码不能为空")
                return false
            } else if (!isPhoneNum(tvStoreOwnerPhone?.text.toString(), 0)) {
                toast("手机号码不合法，请重新输入")
                return false
            } else if (!isActivity) {
                when {
                    etVerifyCode?.text.isNullOrBlank() -> {
                        toast("验证码不能为空")
                        return false
                    }
                }
            }
            // If the phone changed after checkCode succeeded, storePhoneNumberKey no longer
            // matches and a new code is demanded; an empty key skips this comparison.
            if (!isActivity) {
                when {
                    storePhoneNumberKey.isBlank().not() -> {
                        if (storePhoneNumberKey != tvStoreOwnerPhone?.text.toString()) {
                            toast("请重新获取验证码")
                            return false
                        }
                    }
                }
            }
            if (!isActivity) {
                when {
                    !isVerifyCodeCorrect -> {
                        toast("验证码输入错误")
                        return false
                    }
                }
            }
        }
        // At least one of mobile and landline is required, and each one that is filled must also
        // pass isPhoneNum for its type.
        if (tvContactsName?.text.isNullOrBlank()) {
            toast("联系人不能为空，请输入联系人")
            return false
        } else when {
            tvContactsPhone?.text.isNullOrBlank() -> when {
                tvLocalNumber?.text.isNullOrBlank() -> {
                    toast("固话和手机号码必须填写一个")
                    return false
                }
            }
        }
        when {
            tvContactsPhone?.text.isNullOrBlank().not() -> when {
                !isPhoneNum(tvContactsPhone?.text.toString(), 0) -> {
                    toast("手机号码不合法，请重新输入")
                    return false
                }
            }
        }
        if (tvLocalNumber?.text.isNullOrBlank().not()) {
            if (!isPhoneNum(tvLocalNumber?.text.toString(), 1)) {
                toast("固定电话不合法，请重新输入")
                return false
            }
        }
        if (tvType?.text.isNullOrBlank()) {
            toast("渠道类型不能为空，请选择渠道类型")
            return false
        } else if (this.lat == -1.0 || this.lon == -1.0) {
            // A location needs all of these: coordinates other than -1.0, a province, a city or a
            // district, and isLocation, which is set by a reverse-geocode result, a map pick or
            // restored state.
            toast("定位失败，请使用地图标记进行精确定位")
            return false
        } else if (province.isNullOrBlank()) {
            toast("定位失败，请使用地图标记进行精确定位")
            return false
        } else if (city.isNullOrBlank() && district.isNullOrBlank()) {
            toast("定位失败，请使用地图标记进行精确定位")
            return false
        } else if (!isLocation) {
            toast("定位失败，请使用地图标记进行精确定位")
            return false
        } else if (tvLocation?.text.isNullOrBlank()) {
            toast("所在地不能为空，请选择所在地")
            return false
        } else if (tvAddress?.text.isNullOrBlank()) {
            toast("地址不能为空，请输入地址")
            return false
        } else if (tvArea?.text.isNullOrBlank()) {
            toast("请选择业务区域")
            return false
        } else if (camera?.fileList?.size == 0) {
            toast("请拍摄门头照片")
            return false
        }
        return true
    }

    /**
     * 返回参数
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Every result is handled in two independent steps: first a scan result from ScanHelper,
        // then, when resultCode is RESULT_OK, the picker and map screens routed by request code.
        super.onActivityResult(requestCode, resultCode, data)
        val resultStr = ScanHelper.handlerData(requestCode, resultCode, data)
        if (resultStr != null && resultCode != 0) {
            // Code pattern: two digits or capitals, six digits, then 7 to 10 digits or capitals,
            // 15 to 18 characters in all, found anywhere in a scan that does not start with http.
            val relex = "[0-9A-Z]{2}[0-9]{6}[0-9A-Z]{7,10}"
            val relexName = "名称:[0-9a-zA-Z\\u4E00-\\u9FA5]+;"
            val pattern = Pattern.compile(relex)
            val patternName = Pattern.compile(relexName)
            val matcher = pattern.matcher(resultStr)
            val matcherName = patternName.matcher(resultStr)
            if (!resultStr.startsWith("http") && matcher.find()) {
                var companyName = ""
                if (matcherName.find()) {
                    val name = matcherName.group()
                    // The name match includes the three-character prefix 名称: and the trailing
                    // semicolon, so substring(3, length - 1) keeps only the name: 名称:ABC; gives
                    // ABC.
                    companyName = name.substring(3, name.length - 1)
                    if (companyName.isEmpty()) {
                        val message = matcher.group()
                    } else {
                        val message = matcher.group() + "\n" + companyName
                    }

                }
                // The matched code is written into et_code and locked. When a name was found, it
                // fills both company names, locks the full name and moves focus to the contact
                // name.
                findViewById<EditText>(R.id.et_code).setText(matcher.group())
                findViewById<EditText>(R.id.et_code).setTextColor(getResColor(this, R.color.bill_line_title))
                setEditTextEditable(findViewById<EditText>(R.id.et_code), false)

                if (companyName.isNotEmpty()) {

                    tvFullCompanyName?.setText(companyName)
                    tvFullCompanyName?.setTextColor(getResColor(this, R.color.bill_line_title))
                    setEditTextEditable(tvFullCompanyName as EditText, false)
                    (tvCompanyName as EditText).setText(companyName)
                    (tvContactsName as EditText).requestFocus()
                }
            } else {
                toast("二维码解析失败，请手动输入")
            }
        }

        //检查是否返回为OK
        if (resultCode == Activity.RESULT_OK) {

            //分组
            if (requestCode == CHANNEL_GROUP) {

                // Group, type and system results each update the label, the id field and param
                // together.
                val groupData = data?.getSerializableExtra("channelGroup") as BaseChannelgroup

                tvGroup?.text = groupData.name
                groupSelectId = groupData.id.toString()
                param.put("groupId", groupData.id.toString())
            } else if (requestCode == CHANNEL_ATTR) {//归属
                // A single attribution is stored as it is. Several are joined with commas and the
                // trailing comma is cut, so ids 3 and 7 become 3,7; an empty list changes nothing.
                val attrData = data?.getSerializableExtra("channelAttr") as ArrayList<ShopChannelattr>
                var attraname = ""
                var attrIds = ""
                if (attrData.size == 1) {
                    tvAttr?.text = attrData[0].name
                    attrSelectId = attrData[0].id.toString()
                    param.put("attributions", attrData[0].id.toString())
                } else if (attrData.size > 1) {
                    attrData.forEach {
                        attrIds += it.id
                        attrIds += ","
                        attraname += it.name
                        attraname += ","
                    }
                    tvAttr?.text = attraname.subSequence(0, attraname.length - 1)
                    attrSelectId = attrIds.subSequence(0, attrIds.length - 1).toString()
                    param.put("attributions", attrIds.subSequence(0, attrIds.length - 1).toString())
                }

            } else if (requestCode == CHANNEL_TYPE) {//类型
                val typeData = data?.getSerializableExtra("channelType") as QuDaoType

                tvType?.text = typeData.name
                typeSelectId = typeData.id.toString()
                param.put("typeId", typeData.id.toString())
            } else if (requestCode == CHANNEL_SYSTEM) {
                val systemData = data?.getSerializableExtra("channelSystem") as QuDaoSystem

                tvSystem?.text = systemData.name
                systemSelectId = systemData.id.toString()
                param.put("systemId", systemData.id.toString())
            } else if (requestCode == TYPE_AMAP) {//地图选点标记 isLocation
                // A map pick sets isLocation and replaces all location text, parts and
                // coordinates; missing lat or lon extras come back as -1.0, which isDataNull
                // rejects.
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
            } else if (requestCode == StoreAddInfoActivity.TYPE_SALES_AREA) {
                // The sales area id goes only into salesAreaId, and commit copies it into param.
                val resultData = data?.getSerializableExtra("data") as SalesAreaBean
                tvArea?.text = resultData.name
                salesAreaId = resultData.id.toString()
            }
        }
    }

    /**
     * 输入框是否可编辑
     */
    fun setEditTextEditable(editText: EditText, value: Boolean) {
        // false stops touch focus and drops the current focus; true allows touch focus and takes
        // focus at once.
        if (value) {
            editText.isFocusableInTouchMode = true
            editText.requestFocus()
        } else {
            editText.isFocusableInTouchMode = false
            editText.clearFocus()
        }
    }

    /**
     * While a submission is running, the back key cancels httpCall and is consumed, so the screen
     * stays open; otherwise the default handling applies.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK && isCalling) {
            this.httpCall?.cancel()
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    /**
     * Picker labels and ids are saved only when a label is shown, the owner fields only when they
     * are collected, and channelId only in completion mode; onRestoreInstanceState reads the same
     * keys.
     */
    override fun onSaveInstanceState(outState: Bundle?) {
        super.onSaveInstanceState(outState)
        if (outState != null) {
            outState.putString("fullCompanyName", tvFullCompanyName?.text.toString())
            outState.putString("companyName", tvCompanyName?.text.toString())
            outState.putString("contactsName", tvContactsName?.text.toString())
            outState.putString("contactsPhone", tvContactsPhone?.text.toString())
            if (isNeedStoreOwnerInfo) {
                outState.putString("storeOwner", tvStoreOwner?.text.toString())
                outState.putString("storeOwnerPhone", tvStoreOwnerPhone?.text.toString())
            }
            outState.putString("localNumber", tvLocalNumber?.text.toString())
            if (!tvGroup?.text.isNullOrBlank()) {
                outState.putString("group", tvGroup?.text.toString())
                outState.putString("groupSelectId", groupSelectId)
            }
            if (!tvAttr?.text.isNullOrBlank()) {
                outState.putString("attr", tvAttr?.text.toString())
                outState.putString("attrSelectId", attrSelectId)
            }
            if (!tvType?.text.isNullOrBlank()) {
                outState.putString("type", tvType?.text.toString())
                outState.putString("typeSelectId", typeSelectId)
            }
            outState.putString("location", tvLocation?.text.toString())
            outState.putString("address", tvAddress?.text.toString())
            outState.putString("map", tvMap?.text.toString())
            outState.putDouble("lat", this.lat)
            outState.putDouble("lon", this.lon)
            outState.putDouble("locLat", locLat)
            outState.putDouble("locLon", locLon)
            outState.putString("bak", tvBak?.text.toString())
            outState.putString("province", province)
            outState.putString("city", city)
            outState.putString("district", district)
            outState.putBoolean("isLocation", isLocation)
            outState.putString("areaname", tvArea?.text.toString())
            outState.putString("areaid", salesAreaId)
            camera?.fileList?.let { outState.putSerializable("camera", it) }
            if (isPleteInfo) {
                outState.putString("channelId", channelId)
            }
        }
    }

    /**
     * Holds a state bundle that arrived before the form existed; getCollectTactics replays it
     * after building the form.
     */
    private var pendingState: Bundle? = null

    override fun onRestoreInstanceState(savedInstanceState: Bundle?) {
        super.onRestoreInstanceState(savedInstanceState)
        // btnCommit is assigned only when TestActivityUI builds its view, so null here means the
        // form does not exist yet and the bundle is kept for later.
        if (btnCommit == null) {
            pendingState = savedInstanceState
            return
        }
        if (savedInstanceState != null) {
            tvFullCompanyName?.text = savedInstanceState.getString("fullCompanyName")
            tvCompanyName?.text = savedInstanceState.getString("companyName")
            tvContactsName?.text = savedInstanceState.getString("contactsName")
            tvContactsPhone?.text = savedInstanceState.getString("contactsPhone")
            if (isNeedStoreOwnerInfo) {
                tvStoreOwner?.text = savedInstanceState.getString("storeOwner")
                tvStoreOwnerPhone?.text = savedInstanceState.getString("storeOwnerPhone")
            }
            tvLocalNumber?.text = savedInstanceState.getString("localNumber")
            if (!savedInstanceState.getString("group").isNullOrBlank()) {
                tvGroup?.text = savedInstanceState.getString("group")
                groupSelectId = savedInstanceState.getString("groupSelectId")
                param.put("groupId", groupSelectId.toString())
            }
            if (!savedInstanceState.getString("attr").isNullOrBlank()) {
                tvAttr?.text = savedInstanceState.getString("attr")
                attrSelectId = savedInstanceState.getString("attrSelectId")
                param.put("attributions", attrSelectId.toString())
            }
            if (!savedInstanceState.getString("type").isNullOrBlank()) {
                tvType?.text = savedInstanceState.getString("type")
                typeSelectId = savedInstanceState.getString("typeSelectId")
                param.put("typeId", typeSelectId.toString())
            }
            tvLocation?.text = savedInstanceState.getString("location")
            tvAddress?.text = savedInstanceState.getString("address")
            tvMap?.text = savedInstanceState.getString("map")
            // getDouble gives 0.0 for a missing key, but lat and lon are always saved, so the -1.0
            // value survives recreation.
            lat = savedInstanceState.getDouble("lat")
            lon = savedInstanceState.getDouble("lon")
            locLat = savedInstanceState.getDouble("locLat")
            locLon = savedInstanceState.getDouble("locLon")
            tvBak?.text = savedInstanceState.getString("bak")
            province = savedInstanceState.getString("province")
            city = savedInstanceState.getString("city")
            district = savedInstanceState.getString("district")
            isLocation = savedInstanceState.getBoolean("isLocation")
            tvArea?.text = savedInstanceState.getString("areaname")
            salesAreaId = savedInstanceState.getString("areaid")
            // The camera file list is handed back through setParams under the key data.
            camera?.setParams(hashMapOf("data" to savedInstanceState.getSerializable("camera")))
            if (!savedInstanceState.getString("channelId").isNullOrBlank()) {
                param.put("channelId", savedInstanceState.getString("channelId"))
            }
        }
    }

    /**
     * Builds the page as a top bar, the form and a commit button. Assigning btnCommit here is what
     * onRestoreInstanceState checks to know the form exists; the title defaults to defaultTitle.
     */
    inner class TestActivityUI(var title: String = StoreAddInfoActivity.defaultTitle) : AnkoComponent<StoreAddInfoActivity> {
        override fun createView(ui: AnkoContext<StoreAddInfoActivity>): LinearLayout = with(ui) {
            verticalLayout {
                topBar(title, topBarInit(ui, this@TestActivityUI))
                val bill = bill { billInit(ui, this@TestActivityUI)(this) }
                btnCommit = commit("提交") { commitInit(bill, ui, this@TestActivityUI)(this) }
            }
        }

        fun getActivity() = this@StoreAddInfoActivity

        private fun topBarInit(ui: AnkoContext<StoreAddInfoActivity>, testUI: TestActivityUI): View.() -> Unit = {}

        private fun billInit(ui: AnkoContext<StoreAddInfoActivity>, testUI: TestActivityUI) = StoreAddInfoFormInit(ui, testUI)

        private fun commitInit(bill: BillLayout, ui: AnkoContext<StoreAddInfoActivity>, testUI: TestActivityUI) = StoreAddInfoCommitInit(bill, ui, testUI)

        /**
         * Inflates the code row, keeps its EditText in etVerifyCode and limits input to five
         * digits. The send button click, the text watcher and the chronometer tick come from
         * billVerifyCodeClick, billVerifyCodeWatcher and billVerifyCodeTick.
         */
        internal fun ViewManager.billVerifyCode() = include<View>(R.layout.layout_verify_code_item) {
            etVerifyCode = findViewById<EditText>(R.id.et_verify_code)
            findViewById<EditText>(R.id.et_verify_code).filters = arrayOf(InputFilter.LengthFilter(5))
            val digits = "0123456789"
            findViewById<EditText>(R.id.et_verify_code).keyListener = DigitsKeyListener.getInstance(digits)
            findViewById<Button>(R.id.btn_code_send).onClick(billVerifyCodeClick(this@TestActivityUI))
            findViewById<EditText>(R.id.et_verify_code).addTextChangedListener(billVerifyCodeWatcher(this@TestActivityUI))
            findViewById<Chronometer>(R.id.chronometer).setOnChronometerTickListener(billVerifyCodeTick(this@TestActivityUI))
        }

        /**
         * Adds location, coordinates, sales area and fixed values to param just before sending, so
         * they reflect the latest picks; null location parts are sent as empty strings.
         */
        internal fun commit(ui: AnkoContext<StoreAddInfoActivity>, billData: List<BillItem>) {
            param.put("province", province ?: "")
            param.put("city", city ?: "")
            param.put("district", district ?: "")
            param.put("scId", "0")
            param.put("lat", this@StoreAddInfoActivity.lat.toString())
            param.put("lon", this@StoreAddInfoActivity.lon.toString())
            param.put("salesAreaId", salesAreaId)
            param.put("isSalesmanScan", "1")
            param.put("style", style.toString())
            // isCalling is set before the request, and the returned call is kept in httpCall so
            // onKeyDown can cancel it; CommitCallback receives the UI context and the progress
            // text.
            this@StoreAddInfoActivity.isCalling = true
            httpCall = commitBill(this@StoreAddInfoActivity, URLConstant.STORE_ACQUISITION_URL, billData, param, CommitCallback(ui, this@StoreAddInfoActivity, "正在提交..."))
        }

    }

    /**
     * Request codes for the screens started from this form; each must differ so onActivityResult
     * can route the result.
     */
    companion object {
        val defaultTitle: String = "渠道采集"

        //页面回调请求码
        val CHANNEL_GROUP = 104//分组
        val CHANNEL_ATTR = 105//归属
        val CHANNEL_TYPE = 106//渠道类型
        val CHANNEL_SYSTEM = 107//渠道体系
        val TYPE_AMAP = 111//地图选点标记
        val TYPE_SALES_AREA = 1005//业务区域
    }

    /**
     * etVerifyCode is assigned in billVerifyCode.
     */
    var etVerifyCode: EditText? = null
    /**
     * isVerifyCodeCorrect and storePhoneNumberKey are set together when checkCode succeeds, and
     * isDataNull reads both.
     */
    var isVerifyCodeCorrect = false
    var storePhoneNumberKey: String = ""
    var tvStoreOwner: TextView? = null
    var tvStoreOwnerPhone: TextView? = null
    var type: Int = 0

    /**
     * 门店所属业务区域
     */
    var salesAreaId: String = ""
    /**
     * Sent as the style field by commit.
     */
    var style = 1
    // 是否需要填写店主信息
    var isNeedStoreOwnerInfo = true
}
