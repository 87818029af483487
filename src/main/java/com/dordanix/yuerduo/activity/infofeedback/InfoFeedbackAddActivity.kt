/*
 * Builds a feedback form activity with Anko: a type picker, title, content, a photo field, a photo
 * note and a map mark, then posts the collected bill data to the server. On first creation it asks
 * for location permission, takes a device fix, converts it and reverse-geocodes it to fill the map
 * text and the region fields of locationBean. The type picker and the map picker are separate
 * activities whose results arrive in onActivityResult and overwrite typeId-related params, lat,
 * lon and the region fields. These fields are shared state read at submit time, where isDataNull
 * gates the upload and locationBean is serialized into params. init must run before the title is
 * chosen, because the title comes from billDefine.
 */
package com.dordanix.yuerduo.activity.infofeedback

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.KeyEvent
import android.widget.LinearLayout
import android.widget.TextView

import com.amap.api.services.core.LatLonPoint
import com.amap.api.services.geocoder.RegeocodeAddress
import com.google.gson.Gson
import com.dordanix.yuerduo.activity.BaseActivity
import com.dordanix.yuerduo.activity.facility.InspectionAmapActivity
import com.dordanix.yuerduo.bean.BaseBean
import com.dordanix.yuerduo.bean.LocationBean
import com.dordanix.yuerduo.constant.URLConstant
import com.dordanix.yuerduo.extention.getLocation
import com.dordanix.yuerduo.extention.orFalse
import com.dordanix.yuerduo.extention.anko.BillDefineX
import com.dordanix.yuerduo.extention.anko.ID_VALUE
import com.dordanix.yuerduo.extention.anko.bill
import com.dordanix.yuerduo.extention.anko.billCamera
import com.dordanix.yuerduo.extention.anko.billInput
import com.dordanix.yuerduo.extention.anko.billJump
import com.dordanix.yuerduo.extention.anko.commit
import com.dordanix.yuerduo.extention.anko.commitBill
import com.dordanix.yuerduo.extention.anko.topBar
import com.dordanix.yuerduo.extention.bill.SimpleBillDataSelectActivity
import com.dordanix.yuerduo.net.GsonProgressHttpCallback
import com.dordanix.yuerduo.net.ResultHolder
import com.dordanix.yuerduo.util.Gps
import com.dordanix.yuerduo.util.MapUtil
import com.dordanix.yuerduo.util.ParsePlaceUtil
import com.dordanix.yuerduo.util.permission.PermissionListener
import com.dordanix.yuerduo.util.permission.PermissionsUtil
import com.dordanix.yuerduo.widget.camera.CameraLayout

import org.jetbrains.anko.AnkoComponent
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.hintTextColor
import org.jetbrains.anko.onClick
import org.jetbrains.anko.setContentView
import org.jetbrains.anko.startActivityForResult
import org.jetbrains.anko.textColor
import org.jetbrains.anko.toast
import org.jetbrains.anko.verticalLayout

class InfoFeedbackAddActivity : BaseActivity() {

    companion object {
        /**
         * Used as the top bar title only when neither billDefine nor getTitleStr supplies one; the
         * setter is private, so only this class can change it.
         */
        var defaultTitle = "信息反馈"
            private set
        /**
         * Request code for the map picker; onActivityResult matches on it to read the picked
         * point.
         */
        const val TYPE_AMAP = 111
    }

    var tvMap: TextView? = null
    var camera: CameraLayout? = null
    var tvType: TextView? = null
    var tvTitle: TextView? = null
    var tvContent: TextView? = null
    var tvImageContent: TextView? = null
    var province: String? = null //省
    var city: String? = null //市
    var district: String? = null //区
    var locationBean: LocationBean? = null
    var billDefine: BillDefineX? = null

    /**
     * Extra fields sent with the bill data: "type" is set from the type picker and "location" just
     * before submit.
     */
    val params = HashMap<String, String>()
    var typeId = ""
    /**
     * -1.0 marks "no position yet"; isDataNull refuses to submit while either lat or lon still
     * holds it.
     */
    var lat = -1.0
    var lon = -1.0
    var location = ""
    /**
     * Request code 101 matches the one used in locationPermission. Both callbacks re-check the two
     * location permissions themselves, so a fix is attempted whenever either is held, even if the
     * request reported a denial.
     */
    private val listener = object : PermissionListener {
        override fun onSucceed(requestCode: Int, grantPermissions: MutableList<String>?) {
            when (requestCode) {
                101 -> {
                    if (PermissionsUtil.hasPermission(
                            this@InfoFeedbackAddActivity,
                            listOf(Manifest.permission.ACCESS_FINE_LOCATION,
                                    Manifest.permission.ACCESS_COARSE_LOCATION)
                        )) {
                        getLocationLatLon()
                    } else {
                        toast("定位权限请求失败")
                    }
                }
            }
        }

        override fun onFailed(requestCode: Int, deniedPermissions: MutableList<String>?) {
            when (requestCode) {
                101 -> {
                    if (PermissionsUtil.hasPermission(
                            this@InfoFeedbackAddActivity,
                            listOf(Manifest.permission.ACCESS_FINE_LOCATION,
                                    Manifest.permission.ACCESS_COARSE_LOCATION)
                        )) {
                        getLocationLatLon()
                    } else {
                        toast("定位权限请求失败")
                    }
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // init has to run first so billDefine is set when the title below is read.
        init()
        // Permission and location are requested only on a fresh start; after recreation lat and
        // lon start again at -1.0 until the map picker sets them.
        if (savedInstanceState == null) {
            locationPermission()
        }
        // A blank or missing billDefine title falls back to getTitleStr, then to defaultTitle.
        val title = if (billDefine?.title.isNullOrBlank()) {
            getTitleStr() ?: defaultTitle
        } else {
            billDefine?.title ?: ""
        }
        InfoFeedBackAddActivityUI(title).setContentView(this)
    }

    private fun init() {
        // Parses the bundled InfoFeedbackBill JSON only once; a billDefine already set is kept.
        if (billDefine == null) {
            billDefine = Gson().fromJson(InfoFeedbackBill.json, BillDefineX::class.java)
        }
    }

    /**
     * Returns true only when every check passes, so a true result means the form may be submitted.
     * Checks run in order and only the first failing one shows a toast, e.g. a blank title with no
     * position reports just the title.
     */
    fun isDataNull(): Boolean {
        when {
            tvType?.text.isNullOrBlank() -> toast(" 请输入类型")
            tvTitle?.text.isNullOrBlank() -> toast("请输入标题")
            tvContent?.text.isNullOrBlank() -> toast("请输入内容")
            lat == -1.0 || lon == -1.0 -> toast("定位失败，请使用地图标记进行精确定位")
            else -> return true
        }
        return false
    }

    /**
     * Joins the non-blank parts with no separator, skipping null or blank ones, e.g. ("A", null,
     * "B") gives "AB"; no parts gives "".
     */
    fun getLocationInfo(vararg string: String?): String {
        var locationInfo = ""
        string.forEach {
            if (!it.isNullOrBlank()) {
                locationInfo = "$locationInfo$it"
            }
        }
        return locationInfo
    }

    private fun locationPermission() {
        PermissionsUtil.with(this)
            .requestCode(101)
            .permission(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
            .callback(listener)
            .start()
    }

    fun getLocationLatLon() {
        // Only a successful fix stores lat, lon and locationBean. A failed fix resets both
        // coordinates to -1.0, so submit stays blocked. Error codes 12 and 101 show a toast, any
        // other code fails silently, and a null result changes nothing.
        getLocation(this, true) { loc ->
            if (loc != null) {
                if (loc.isSuccess.orFalse()) {
                    lat = loc.lat
                    lon = loc.lon
                    locationBean = loc
                    // The fix is passed through MapUtil.bd09_To_Gcj02 before reverse geocoding;
                    // the stored lat and lon keep the unconverted values.
                    val gps = MapUtil.bd09_To_Gcj02(loc.lat, loc.lon)
                    parseLatLon(gps)
                } else {
                    lat = -1.0
                    lon = -1.0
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
        // The converted point's wgLat and wgLon are sent for reverse geocoding; a null result
        // leaves the map text and region fields as they were.
        ParsePlaceUtil(this).getAddress(LatLonPoint(latlon.wgLat, latlon.wgLon), object : ParsePlaceUtil.OnParseLatLonListener {
            override fun callback(result: RegeocodeAddress?, code: Int) {
                if (result != null) {
                    tvMap?.text = result.formatAddress
                    // For the four municipalities listed, the province is part of the location
                    // text; elsewhere only city and district are joined.
                    if (result.province == "北京市" || result.province == "天津市" || result.province == "上海市" || result.province == "重庆市") {
                        location = getLocationInfo(result.province, result.city, result.district)
                    } else {
                        location = getLocationInfo(result.city, result.district)
                    }
                    province = result.province
                    // When the geocoder gives no city, a municipality uses its province as the
                    // city and any other place uses its district. Example: a blank city with
                    // province "上海市" makes city equal "上海市".
                    city = if (result.city.isNullOrBlank()) {
                        if (result.province == "北京市" || result.province == "天津市" || result.province == "上海市" || result.province == "重庆市") {
                            result.province
                        } else {
                            result.district
                        }
                    } else {
                        result.city
                    }
                    // A blank district falls back to the geocoded city.
                    district = if (result.district.isNullOrBlank()) {
                        result.city
                    } else {
                        result.district
                    }
                    // These writes go through a safe call, so they take effect only when a
                    // successful fix has already created locationBean.
                    locationBean?.provice = province
                    locationBean?.city = city
                    locationBean?.district = district
                    locationBean?.address = result.formatAddress
                    locationBean?.content = result.formatAddress
                }
            }

        })
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        return super.onKeyDown(keyCode, event)

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        super.onActivityResult(requestCode, resultCode, intent)
        // Only RESULT_OK results are handled; a cancelled picker leaves every field unchanged.
        when (resultCode) {
            RESULT_OK -> when (requestCode) {
                // 10023 matches the type picker launched from the form; the result is used only
                // when "data" is an ID_VALUE.
                10023 -> {
                    val it = intent?.getSerializableExtra("data")
                    if (it != null && it is ID_VALUE) {
                        tvType?.text = it.value
                        params["type"] = it.id.toString()
                    }
                }
                TYPE_AMAP -> {
                    if (intent != null) {
                        tvMap?.text = intent.getStringExtra("amap")
                        // A missing coordinate extra defaults to -1.0, which puts the form back
                        // into the "no position" state checked by isDataNull.
                        lon = intent.getDoubleExtra("lon", -1.0)
                        lat = intent.getDoubleExtra("lat", -1.0)
                        province = intent.getStringExtra("province")
                        city = intent.getStringExtra("city")
                        district = intent.getStringExtra("district")
                        // Creates locationBean when no device fix succeeded, so a picked map point
                        // alone is enough to submit.
                        if (locationBean == null) {
                            locationBean = LocationBean(lon, lat, 0.0f)
                        }
                        locationBean?.lon = lon
                        locationBean?.lat = lat
                        locationBean?.provice = province
                        locationBean?.city = city
                        locationBean?.district = district
                        locationBean?.address = intent.getStringExtra("address")
                        locationBean?.content = intent.getStringExtra("address")
                    }
                }
            }
        }
    }

    inner class InfoFeedBackAddActivityUI(var title: String) : AnkoComponent<InfoFeedbackAddActivity> {
        override fun createView(ui: AnkoContext<InfoFeedbackAddActivity>): LinearLayout {
            return with(ui) {
                verticalLayout {
                    topBar(title)
                    // Each field callback stores its view in an activity field, so the location
                    // logic, onActivityResult and isDataNull can read or fill these views later.
                    val bill = bill {
                        billJump("类型", "请选择") {
                            tvType = this
                            textColor = Color.parseColor("#333333")
                            hintTextColor = Color.parseColor("#999999")
                            it.titleView?.textColor = Color.parseColor("#333333")
                            onClick {
                                // Opens the shared selector with the type list path and waits for
                                // an ID_VALUE under request code 10023.
                                startActivityForResult<SimpleBillDataSelectActivity>(
                                    10023,
                                    "url" to "/yuerduo-seller/sellerApi/baseDataApi/getData?type=InfoFeedbackType",
                                    "title" to "类型"
                                )
                            }
                        }
                        billInput(
                            "标题", "请输入标题", null,
                            true, "title"
                        ) {
                            tvTitle = this
                            textColor = Color.parseColor("#333333")
                            hintTextColor = Color.parseColor("#999999")
                            it.titleView?.textColor = Color.parseColor("#333333")
                        }
                        billInput(
                            "内容", "请输入内容", null,
                            false, "content"
                        ) {
                            tvContent = this
                            textColor = Color.parseColor("#333333")
                            hintTextColor = Color.parseColor("#999999")
                            it.titleView?.textColor = Color.parseColor("#333333")
                        }
                        billCamera("照片", false, "photo") {
                            this@InfoFeedbackAddActivity.camera = this
                            it.titleView?.textColor = Color.parseColor("#333333")
                        }
                        billInput("图片说明", "请输入图片说明", null, true, "photoMemo") {
                            tvImageContent = this
                            textColor = Color.parseColor("#333333")
                            hintTextColor = Color.parseColor("#999999")
                            it.titleView?.textColor = Color.parseColor("#333333")
                        }
                        billJump("地图标记", "") {
                            tvMap = this
                            textColor = Color.parseColor("#333333")
                            hintTextColor = Color.parseColor("#999999")
                            it.titleView?.textColor = Color.parseColor("#333333")
                            onClick {
                                // Passes the current lat and lon to the picker, which are -1.0
                                // when no position is known.
                                startActivityForResult<InspectionAmapActivity>(
                                    TYPE_AMAP, "lat" to lat,
                                    "lon" to lon
                                )
                            }
                        }
                    }
                    commit("提交").onClick {
                        // formatData is called before validation, so it runs even when isDataNull
                        // then stops the submit.
                        if (bill != null) {
                            val billData = bill.formatData()
                            if (isDataNull()) {
                                // A null locationBean is serialized as the JSON of an empty
                                // string, so the "location" key is always present in params.
                                params["location"] = Gson().toJson(locationBean ?: "")
                                // The post URL is ServiceHost followed by the bill definition's
                                // postUrl, or ServiceHost alone when that is null.
                                commitBill(this@InfoFeedbackAddActivity, URLConstant.ServiceHost + billDefine?.postUrl.orEmpty(),
                                    billData, params, object : GsonProgressHttpCallback<BaseBean>(
                                        this@InfoFeedbackAddActivity, "正在提交"
                                    ) {
                                        // On success the activity reports RESULT_OK to its caller
                                        // and closes.
                                        override fun onSuccess(result: ResultHolder<BaseBean>) {
                                            super.onSuccess(result)
                                            activity.toast("提交成功")
                                            activity.setResult(Activity.RESULT_OK)
                                            activity.finish()
                                        }

                                        override fun onFailure(msg: String?, errorCode: Int) {
                                            super.onFailure(msg, errorCode)
                                            // A null failure message shows an empty toast.
                                            activity.toast(msg ?: "")
                                        }

                                        override fun onFinish() {
                                            super.onFinish()
                                        }

                                    })
                            }
                        }
                    }
                }
            }
        }

    }

}
