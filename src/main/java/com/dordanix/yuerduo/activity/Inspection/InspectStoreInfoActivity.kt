package com.dordanix.yuerduo.activity.Inspection

import android.os.Bundle
import android.view.View

import com.dordanix.yuerduo.R
import com.dordanix.yuerduo.activity.BaseActivity
import com.dordanix.yuerduo.activity.ask.RefreshEvent
import com.dordanix.yuerduo.activity.main.RefreshNumberEvent
import com.dordanix.yuerduo.activity.MarkCustomerOnMap
import com.dordanix.yuerduo.activity.visit.VisitRecordDteailActivity
import com.dordanix.yuerduo.bean.ChannelRelationBean
import com.dordanix.yuerduo.bean.ChannelVisitDetailBean
import com.dordanix.yuerduo.bean.FunctionNumBean
import com.dordanix.yuerduo.bean.VisitDataDetailBean
import com.dordanix.yuerduo.constant.FunctionName
import com.dordanix.yuerduo.constant.URLConstant
import com.dordanix.yuerduo.extention.getLogin
import com.dordanix.yuerduo.net.GsonDialogHttpCallback
import com.dordanix.yuerduo.net.HttpCall
import com.dordanix.yuerduo.net.ResultHolder
import com.dordanix.yuerduo.util.PreferenceUtil
import com.dorbeza.lightdialog.alert.AlertView
import com.dorbeza.lightdialog.common.listener.OnDismissListener
import com.dorbeza.lightdialog.common.listener.OnItemClickListener

import java.text.SimpleDateFormat
import java.util.HashMap
import java.util.Locale

import kotlinx.android.synthetic.main.activity_inspect_store_info.*
import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.toast
import org.jetbrains.anko.onClick

class InspectStoreInfoActivity:BaseActivity() {

    var alertView: AlertView? = null

    var roleType = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_inspect_store_info)
        val id = intent.getStringExtra("id")?:""
        roleType = intent.getStringExtra("roleType")
        if (titleStr.isNullOrBlank()){
            titleStr = "拜访历史"
        }
        if (!id.isBlank()) getVisitStoreInfo(id) else {
            toast("数据异常")
            finish()
        }
        topBar_title.text = titleStr
        topBar_right_img.visibility = View.VISIBLE
        //刷新我的拜访记录总数目
        val loginData = getLogin(this)
        // The preference key is per member; with no login it falls back to 0.
        val uniqueId = loginData?.let { loginData.memberId }?:0
        var functionNum: FunctionNumBean? = PreferenceUtil.find(this, "functionNumBean$uniqueId", FunctionNumBean::class.java)
        if (functionNum==null){
            functionNum = FunctionNumBean()
        }
        // Opening a record marks it as seen. Its id is removed and the count is set to the
        // remaining list size. The change is saved and the badge and visit list are refreshed only
        // when the id was still in the list.
        if (functionNum.visitIdList.contains(id)){
            functionNum.visitIdList.remove(id)
            functionNum.myVisitRecordNum = functionNum.visitIdList.size
            PreferenceUtil.save(this,functionNum,"functionNumBean$uniqueId")
            EventBus.getDefault().post(RefreshNumberEvent(FunctionName.visit,"0"))
            EventBus.getDefault().post(RefreshEvent(FunctionName.VisitRecord))
        }

    }

    fun getVisitStoreInfo(id:String) {
        // Content stays hidden until a response arrives, including on every retry.
        layout_content.visibility = View.GONE
        val params = HashMap<String, String>()
        params["id"] = id
        var url = URLConstant.GET_VISIT_RECORD_DATA_DETAIL
        // roleType "1" loads from the station endpoint; any other value uses the visit record
        // endpoint.
        if (roleType == "1") {
            url = URLConstant.GET_VISIT_STATION_DATA_DETAIL
        }
        HttpCall.request(this, url, params, object : GsonDialogHttpCallback<ChannelVisitDetailBean>(this, "正在加载数据...") {
            override fun onSuccess(result: ResultHolder<ChannelVisitDetailBean>) {
                super.onSuccess(result)
                layout_content.visibility = View.VISIBLE
                val visitRecord = result.data.visitRecord
                val channelDetail = result.data.channelDetail
                val visitStrategy = result.data.visitStrategy
                // These handlers capture this response's data, and a later successful load
                // replaces them.
                bt_visit_detail.onClick {
                    if (visitStrategy == null) {
                        toast("没有详情数据")
                    } else {
                        startActivity<VisitRecordDteailActivity>("storeName" to (channelDetail?.channelCompanyName ?: ""),
                                "visitList" to visitStrategy.visitList,"channel" to channelDetail,"id" to id)
                    }
                }
                topBar_right_img.onClick {
                    if (channelDetail == null) toast("没有位置信息") else startActivity<MarkCustomerOnMap>("lat" to channelDetail.lat,
                            "lon" to channelDetail.lon,
                            "district" to (channelDetail.companyAddress ?: ""),
                            "address" to (channelDetail.companyAddressDetail)
                    )
                }
                setView(channelDetail,visitRecord)
            }

            override fun onFailure(msg: String, errorCode: Int) {
                super.onFailure(msg, errorCode)
                // The loading indicator is closed right away so it does not stay up behind the
                // retry alert.
                getMSVProgressHUD().dismissImmediately()
                alertView = AlertView("提示", msg, "取消", arrayOf("重试"), null, this@InspectStoreInfoActivity, AlertView.Style.Alert,
                        object: OnItemClickListener {
                            override fun onItemClick(alert: Any, position: Int) {
                                // The dismiss listener is set before dismiss() so the chosen
                                // action runs only after the alert has closed. Position -1 is the
                                // cancel button and closes the screen; 0 is "重试" and repeats the
                                // request with the same id.
                                alertView?.setOnDismissListener(object: OnDismissListener {
                                    override fun onDismiss(alert: Any) {
                                        when(position){
                                            -1 -> finish()
                                            0 -> getVisitStoreInfo(id)
                                        }
                                    }
                                })
                                alertView?.dismiss()
                            }
                        })
                // Not cancelable, so the user has to pick retry or cancel and the screen is never
                // left empty with no request running.
                alertView?.setCancelable(false)
                alertView?.show()
            }
        })
    }

    fun setView(channelDetail: ChannelRelationBean?, visitRecord: VisitDataDetailBean?) {
        tv_title1.text = "设施地址："
        tv_title2.text = "设施种类："
        tv_title3.text = "设施类型："
        label1.text = channelDetail?.channelCompanyName ?: ""
        label2.text = channelDetail?.contactsName ?: ""
        label3.text = channelDetail?.attributionsName ?: ""
        label4.text = channelDetail?.contactsPhone ?: ""

        // A null or zero time leaves the label untouched. The Long is read as epoch milliseconds.
        if ((visitRecord?.visitDate ?: 0L) > 0) {
            val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA)
            tv_title9.text = "巡检时间："
            label10.text = simpleDateFormat.format(visitRecord?.visitDate)
        }
        if ((visitRecord?.approveTime ?: 0L) > 0) {
            val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA)
            label11.text = simpleDateFormat.format(visitRecord?.approveTime)
        }
        // 0 (not yet reviewed) hides the review time and remark rows. Any other value leaves the
        // label as it was.
        when (visitRecord?.approveType) {
            1 -> label12.text = "合格"
            2 -> label12.text = "不合格"
            0 -> {
                label12.text = "未审核"
                approveTime_ll.visibility = View.GONE
                remark_ll.visibility = View.GONE
            }
        }
        label13.text = visitRecord?.remark?:""

    }
}
