/*
 * Lets the user clock in an inspection visit at a facility. On start it loads candidate
 * facilities, takes one device location, sorts the facilities by distance from it, picks the
 * nearest and loads that facility's visit detail. The user can pick another facility through a
 * selection screen, whose result replaces the selection and reloads the detail. The detail
 * response wires the map and start buttons. Start takes a fresh location and checks it against the
 * strategy range. It then either fetches server time and opens VisitDetailNewActivity, or posts
 * the visit directly through uploadData; selectBean is the state shared across these steps.
 */
package com.dordanix.yuerduo.activity.visit

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.google.gson.Gson
import com.dordanix.yuerduo.R
import com.dordanix.yuerduo.activity.BaseActivity
import com.dordanix.yuerduo.activity.MarkInspectionCustomerOnMap
import com.dordanix.yuerduo.bean.BaseBean
import com.dordanix.yuerduo.bean.ChannelRelationBean
import com.dordanix.yuerduo.bean.ChannelVisitDetailBean
import com.dordanix.yuerduo.bean.LocalVisitInfoBean
import com.dordanix.yuerduo.bean.LocationBean
import com.dordanix.yuerduo.constant.URLConstant
import com.dordanix.yuerduo.extention.alert
import com.dordanix.yuerduo.extention.getLocation
import com.dordanix.yuerduo.extention.orFalse
import com.dordanix.yuerduo.net.GsonDialogHttpCallback
import com.dordanix.yuerduo.net.GsonHttpCallback
import com.dordanix.yuerduo.net.GsonProgressHttpCallback
import com.dordanix.yuerduo.net.HttpCall
import com.dordanix.yuerduo.net.ResultHolder
import com.dordanix.yuerduo.util.MapUtil
import com.dordanix.yuerduo.util.PreferenceUtil

import java.text.SimpleDateFormat

import org.jetbrains.anko.onClick
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.startActivityForResult
import org.jetbrains.anko.toast

import rx.Observable
import rx.Subscriber

class FacilityInspectionClockActivity : BaseActivity() {
    /**
     * Channel id sent by getInfo only when selectBean is null; it starts at 0.
     */
    var channelid = 0
    /**
     * Facility currently shown. It is set to the nearest entry after the list loads, or to the one
     * returned by the selection screen. While it is null, setData does nothing.
     */
    var selectBean: ChannelRelationBean? = null
    /**
     * Location from the first lookup, stored even when that lookup reported an error code.
     */
    var loc: LocationBean? = null
    /**
     * Sent as roleType with every request here.
     */
    var roleType = "2"
    /**
     * Facility list from the server, replaced by a copy ordered by ascending distance once a
     * location arrives.
     */
    var sortData: List<ChannelRelationBean> = ArrayList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_facility_inspection_clock)
        // The default title applies only when titleStr from BaseActivity is null or empty.
        if (titleStr.isNullOrEmpty()) {
            titleStr = "打卡巡检"
        }
        findViewById<TextView>(R.id.topBar_title).text = titleStr

        // The icon is only made visible here; its click handler is attached in getInfo once detail
        // data exists.
        findViewById<ImageView>(R.id.topBar_right_img).visibility = View.VISIBLE

        // The picked facility comes back through onActivityResult with the selection screen's
        // request code.
        findViewById<TextView>(R.id.tv_facility_name).onClick {
            startActivityForResult<FacilityInspectionSelectListActivity>(FacilityInspectionSelectListActivity.REQUEST_CODE)
        }
        // Starts the chain list → location → nearest facility → getInfo.
        getFacilityListInfo()
    }

    /**
     * If dataList is null, or the location callback gives null, the chain stops and the screen
     * stays unfilled. An empty list also stops before getInfo.
     */
    private fun getFacilityListInfo() {
        val hs = HashMap<String, String>()
        hs["roleType"] = roleType
        HttpCall.request(this@FacilityInspectionClockActivity, URLConstant.GET_TEMPORARY_VISIT_CUSTOMERS, hs, object: GsonHttpCallback<ChannelRelationBean>() {

            override fun onSuccess(result: ResultHolder<ChannelRelationBean>) {
                val data = result.dataList
                if (data != null) {
                    sortData = data
                    getLocation { location ->
                        if (location != null) {
                            // These error codes only raise a toast; the location is still stored
                            // and used below, where a failed fix gives every facility the maximum
                            // distance.
                            if (location.errorCode == 12) {
                                toast("定位权限请求失败")
                            } else if (location.errorCode == 101) {
                                toast("定位失败")
                            }
                            loc = location
                            for (bean in sortData) {
                                // A facility with lat of 0 or below, or any facility when the fix
                                // failed, gets Double.MAX_VALUE so it sorts last. For example,
                                // 1.2, MAX, 0.4 becomes 0.4, 1.2, MAX.
                                if (location.isSuccess.orFalse() && bean.lat > 0) {
                                    bean.distance = MapUtil.GetDistance(location.lat, location.lon, bean.lat,
                                            bean.lon)
                                } else {
                                    bean.distance = Double.MAX_VALUE
                                }
                            }
                            // sortedWith is stable, so facilities with equal distances, such as
                            // all MAX_VALUE ones, keep the server's order.
                            sortData = sortData.sortedWith(Comparator { a, b ->
                                a.distance.compareTo(b.distance)
                            })
                            // Returns from the location lambda on an empty list, so getInfo is not
                            // called with a null selection.
                            selectBean = sortData.firstOrNull() ?: return@getLocation
                            getInfo()
                        }
                    }
                }
            }

            override fun onFailure(msg: String, errorCode: Int) {
                toast(msg)
                finish()

            }

        })
    }

    /**
     * Fills the header from selectBean, the list entry, not from the detail response. The
     * frequency line comes out like "2次/<visitTypeStr>    1<unit>/3<unit>    5次", with units from
     * getTimeTypeStr.
     */
    fun setData() {
        val bean = selectBean ?: return
        findViewById<TextView>(R.id.tv_facility_name).text = bean.channelCompanyName
        findViewById<TextView>(R.id.tv_attributionsName).text = bean.attributionsName
        findViewById<TextView>(R.id.label3).text = bean.companyAddressDetail
        val frequency = bean.visitFrequencyInfo
        if (frequency != null) {
            val stringbuilder = StringBuilder()
            stringbuilder.append("").append(frequency.visitNum).append("次/")
                    .append(frequency.visitTypeStr)
                    .append("    ")
            // When visitFrequencyInfo is present, intervalType and stayType must be non-null, or
            // the !! throws.
            stringbuilder.append(frequency.intervalNum)
                    .append(frequency.getTimeTypeStr(frequency.intervalType!!))
                    .append("/").append(frequency.stayNum)
                    .append(frequency.getTimeTypeStr(frequency.stayType!!)).append(
                            "    ")

            stringbuilder.append(bean.visitNum).append("次")
            findViewById<TextView>(R.id.label4).text = stringbuilder.toString()
        }
        // Distance is appended as the raw Double value that getFacilityListInfo computed for this
        // bean.
        findViewById<TextView>(R.id.label6).text = StringBuilder().append("").append(bean.distance).append("千米").toString()
    }

    /**
     * Loads visit detail for the selected channel, or for the channelid field if nothing is
     * selected. It runs after the list loads, after a selection returns and on retry. Each success
     * re-attaches the button handlers, so they always use the latest detail and strategy.
     */
    fun getInfo() {
       val hs = HashMap<String, String>()
        val bean = selectBean
        if (bean != null) {
            hs["channelId"] = bean.channelid.toString()
        } else {
            hs["channelId"] = channelid.toString()
        }
        hs["roleType"] = roleType
        HttpCall.request(this@FacilityInspectionClockActivity, URLConstant.GET_VISIT_DETAIL, hs, object: GsonDialogHttpCallback<ChannelVisitDetailBean>(this, "正在获取数据") {

            override fun onSuccess(result: ResultHolder<ChannelVisitDetailBean>) {
                super.onSuccess(result)
                val channelDetail = result.data.channelDetail
                val visitRecord = result.data.visitRecord
                val visitStrategy = result.data.visitStrategy
                // Without a strategy the start button gets a different label, and a click later
                // takes the direct uploadData branch, because that branch needs hasStrategy.
                if (!channelDetail.hasStrategy) {
                    findViewById<Button>(R.id.bt_start_visit).text = "巡检上报"
                }

                // Replaces any earlier handler so the map opens at the current facility's
                // coordinates; missing address parts are passed as empty strings.
                findViewById<ImageView>(R.id.topBar_right_img).onClick {
                    if (channelDetail == null) {
                        toast("没有位置信息")
                    } else {
                        startActivity<MarkInspectionCustomerOnMap>("lat" to channelDetail.lat,
                                "lon" to channelDetail.lon, "district" to (channelDetail.companyAddress
                                ?: ""), "address" to (channelDetail.companyAddressDetail ?: ""))
                    }
                }
                findViewById<Button>(R.id.bt_start_visit).onClick {
                    // Pairs the range-check outcome with the location that produced it.
                    class LocResult(val success: Boolean, val location: LocationBean)

                    // Wraps the callback-based location lookup. Only onNext is called, once per
                    // usable fix; on a permission error or failed fix nothing is emitted, so the
                    // subscriber does not run and only a toast shows.
                    Observable.create(object: Observable.OnSubscribe<LocResult> {
                        override fun call(t: Subscriber<in LocResult>?) {
                            getLocation(true) { location ->
                                if (location?.errorCode == 12) {
                                    toast("定位权限请求失败")
                                } else if (location!= null && location.isSuccess.orFalse()) {
                                    //判断是否需要地理位置检测
                                    if (visitStrategy != null) {
                                        // Strategies with checkPosition off accept any successful
                                        // fix without measuring distance.
                                        if (!visitStrategy.checkPosition) {
                                            t?.onNext(LocResult(true, location))
                                        } else {
                                            //获取渠道地理位置到当前地址的距离,单位为米
                                            val distance = MapUtil.GetDistance(location.lat, location.lon, channelDetail.lat, channelDetail.lon)*1000
                                            //策略门店距离及上报误差距离
                                            val range1 = visitStrategy.range1
                                            //判断距离是否符合上报要求
                                            if (distance > range1) {
                                                t?.onNext(LocResult(false, location))
                                            } else {
                                                t?.onNext(LocResult(true, location))
                                            }
                                        }
                                    } else {
                                        // With no strategy at all, any successful fix is accepted.
                                        t?.onNext(LocResult(true, location))
                                    }
                                } else {
                                    toast("定位失败，请稍后重试。")
                                }
                            }
                        }
                    }).subscribe { it ->
                        if (it.success) {
                            // Both hasStrategy and a non-null strategy are needed for the full
                            // visit flow; otherwise the visit is submitted directly.
                            if (channelDetail.hasStrategy && visitStrategy != null) {
                                val params = mapOf("channelId" to channelDetail.channelid.toString())
                                // The request uses the application context, while the progress
                                // dialog is tied to this activity.
                                HttpCall.request(applicationContext, URLConstant.GET_SERVER_TIME, params, object: GsonDialogHttpCallback<TimeBean>(this@FacilityInspectionClockActivity, "") {
                                    override fun onSuccess(result: ResultHolder<TimeBean>) {
                                        super.onSuccess(result)
                                        // Only result 1 continues; any other value closes the
                                        // dialog with no message. timeLong is read from the first
                                        // element of dataList, and strategyId falls back to "-1"
                                        // when the channel id is null.
                                        if (result.result == 1) {
                                            //巡检拜访
                                            startActivityForResult<VisitDetailNewActivity>(0,
                                                    "visitStrategy" to visitStrategy,
                                                    "visitList" to visitStrategy.visitList,
                                                    "strategyId" to (channelDetail.id?.toString() ?: "-1"),
                                                    "channel" to channelDetail,
                                                    "location" to it.location,
                                                    "isPlan" to false,
                                                    "timeLong" to result.dataList[0].timeLong,
                                                    "roleType" to roleType)
                                        }
                                    }

                                    override fun onFailure(msg: String, errorCode: Int) {
                                        super.onFailure(msg, errorCode)
                                        toast(msg)
                                    }

                                })
                            } else {
                                //巡检上报，直接提交
                                uploadData(channelDetail, it.location)
                            }
                        } else {
                            //离设施太远
                            toast("距离设施超过${visitStrategy.range1}米")
                        }
                    }
                }
                // Runs after the handlers are set. tv_attributionsName is written again below from
                // the detail response, so that later value is what shows.
                setData()

                // A visitDate above 0 counts as a previous visit; it is formatted in the device's
                // default time zone.
                if (visitRecord != null && visitRecord.visitDate > 0) {
                    val format = SimpleDateFormat("yyyy-MM-dd HH:mm")
                    //上次拜访日期
                    findViewById<TextView>(R.id.label5).text = format.format(visitRecord.visitDate)
                    findViewById<LinearLayout>(R.id.visitPreTime_ll).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.tv_last_visitTime).text = "上次巡检时间："
                    findViewById<Button>(R.id.bt_last_visit_info).visibility = View.VISIBLE
                    findViewById<View>(R.id.line1).visibility = View.VISIBLE
                    findViewById<View>(R.id.line2).visibility = View.VISIBLE
                } else {
                    findViewById<LinearLayout>(R.id.visitPreTime_ll).visibility = View.GONE
                    findViewById<Button>(R.id.bt_last_visit_info).visibility = View.GONE
                    // Dividers are hidden only when there is neither a previous visit date nor a
                    // summary.
                    if (visitRecord?.visitPreSummary.isNullOrEmpty()) {
                        //上次上报时间和内容都为空，设置分割线不显示
                        findViewById<View>(R.id.line1).visibility = View.GONE
                        findViewById<View>(R.id.line2).visibility = View.GONE
                    }
                }

                //填充归属方信息，如果没有就不显示
                if (channelDetail?.attributionsName.isNullOrEmpty()) {
                    findViewById<LinearLayout>(R.id.ll_attributionsType).visibility = View.GONE
                } else {
                    findViewById<LinearLayout>(R.id.ll_attributionsType).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.tv_attributionsName).text = channelDetail?.attributionsName
                            ?: ""
                }
                //设置上次拜访总结,如果没有就不显示
                if (visitRecord?.visitPreSummary.isNullOrEmpty()) {
                    findViewById<LinearLayout>(R.id.visitPreSummary_LL).visibility = View.GONE
                } else {
                    findViewById<LinearLayout>(R.id.visitPreSummary_LL).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.visitPreSummary_Tv).text = visitRecord?.visitPreSummary
                            ?: ""
                }
            }

            // The progress HUD is dismissed immediately so the alert is not covered. Button index
            // 1 re-runs getInfo; any other choice closes the screen.
            override fun onFailure(msg: String, errorCode: Int) {
                super.onFailure(msg, errorCode)
                mSVProgressHUD.dismissImmediately()
                alert("提示", msg, "取消", "重试") { index, view ->
                    if (index == 1) {
                        //点击重试
                        getInfo()
                    } else {
                        this@FacilityInspectionClockActivity.finish()
                    }
                }
            }
        })
    }

    /**
     * Posts a visit with no strategy. startDate and endDate are both the current time, taken by
     * two separate calls, and strategyId is sent empty.
     */
    fun uploadData(channelDetail: ChannelRelationBean, locationBean: LocationBean) {
        val hs = HashMap<String, String>()
        hs["channelId"] = channelDetail.channelid.toString()
        hs["utilityField"] = channelDetail.attributions.toString()
        hs["startDate"] = System.currentTimeMillis().toString()
        hs["isCheckFrequencyInfo"] = "2"
        hs["endDate"] = System.currentTimeMillis().toString()
        hs["strategyId"] = ""
        hs["roleType"] = roleType
        hs["checkStrategy"] = "2"
        hs["billDefine"] = "[]"
        // The whole LocationBean is serialized by Gson into the single location form field.
        val s = Gson().toJson(locationBean)
        hs["location"] = s
        HttpCall.post(this, URLConstant.SAVE_VISIT_DATA, hs, null, object:GsonProgressHttpCallback<BaseBean>(this, "正在提交") {

            override fun onSuccess(result: ResultHolder<BaseBean>) {
                super.onSuccess(result)
                toast("提交成功")
                // Removes any locally cached visit info for this facility (key: its channel id).
                PreferenceUtil.delete(this@FacilityInspectionClockActivity, channelDetail?.id.toString(), LocalVisitInfoBean::class.java)
                // RESULT_OK tells the launching screen that a visit was saved before this one
                // closes.
                setResult(Activity.RESULT_OK)
                finish()
            }

            override fun onFailure(msg: String, errorCode: Int) {
                super.onFailure(msg, errorCode)
                toast(msg)
            }

            override fun onFinish() {
                super.onFinish()
            }
        })
    }


    /**
     * Only an OK result from the selection screen is handled here: its "customer" extra replaces
     * selectBean and the detail is reloaded. A cancelled selection keeps the current facility. The
     * request code 0 used for VisitDetailNewActivity is not handled in this method.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == FacilityInspectionSelectListActivity.REQUEST_CODE) {
                selectBean = data?.getSerializableExtra("customer") as ChannelRelationBean
                getInfo()
            }
        }
    }
}
