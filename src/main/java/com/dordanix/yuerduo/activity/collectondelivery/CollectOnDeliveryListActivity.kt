/*
 * Shows a paged list of collection records and a pop-up filter that narrows them by date range and
 * receipt method. onCreate sets up the date format and a shared date picker, starts loading the
 * receipt methods, and wires the filter rows to their pickers. The picks are kept in startDate,
 * endDate and mReceiptMethodId. grabPopData turns these into request parameters, and resetPopUI
 * clears them. The receipt-method sheet opens only after a successful load; until then, tapping
 * the row retries the load.
 */
package com.dordanix.yuerduo.activity.collectondelivery

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.RecyclerView
import android.view.View
import com.dordanix.yuerduo.R
import com.dordanix.yuerduo.activity.common.CommonDataListAdapter
import com.dordanix.yuerduo.activity.common.CommonListActivity
import com.dordanix.yuerduo.bean.CollectOnDeliveryBean
import com.dordanix.yuerduo.bean.ReceiptMethodBean
import com.dordanix.yuerduo.constant.URLConstant
import com.dordanix.yuerduo.net.GsonDialogHttpCallback
import com.dordanix.yuerduo.net.HttpCall
import com.dordanix.yuerduo.net.ResultHolder
import com.dordanix.yuerduo.util.TimeUtil
import com.dorbeza.lightdialog.alert.AlertView
import com.dorbeza.lightdialog.common.listener.OnItemClickListener
import com.dorbeza.lightdialog.picker.TimePickerView
import kotlinx.android.synthetic.main.layout_collect_on_delivery_filter.*
import org.jetbrains.anko._LinearLayout
import org.jetbrains.anko.dip
import org.jetbrains.anko.include
import org.jetbrains.anko.onClick
import org.jetbrains.anko.toast
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date
import java.util.HashMap
import java.util.Locale

/**
 * 收款单列表
 */
class CollectOnDeliveryListActivity : CommonListActivity<CollectOnDeliveryBean>() {

    /**
     * Checked in onActivityResult: a RESULT_OK result with this code forces the list to reload.
     */
    var REQUESTCODE = 10100

    /**
     * Falls back to the fixed title whenever titleStr is null.
     */
    override fun getTitle_2() = titleStr ?: "我的收款单"

    override fun getUrl(): String = URLConstant.GET_COLLECT_DELIVERY_LIST

    override fun getAdapter(): CommonDataListAdapter<CollectOnDeliveryBean, out RecyclerView.ViewHolder> =
            CollectOnDeliveryListAdapter() as CommonDataListAdapter<CollectOnDeliveryBean, out RecyclerView.ViewHolder>

    override fun getPaging() = true

    override val hasSplitLine = true

    lateinit var startDate: String

    lateinit var endDate: String

    /**
     * Stays true until grabPopData first runs, which then fills both dates with today.
     */
    var first = true

    lateinit var sdf: SimpleDateFormat
    lateinit var pvTime: TimePickerView


    var mReceiptMethodList: ArrayList<ReceiptMethodBean> = ArrayList()
    var mReceiptMethodId: String = ""       //收款方式Id

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        sdf = SimpleDateFormat("yyyy-MM-dd", Locale.CHINA)
        pvTime = TimePickerView(this, TimePickerView.Type.YEAR_MONTH_DAY)
        getReceiptMethod()
        orderFilter()
        initDateSelect()
    }

    /**
     * Set only when a load succeeds, and never cleared, so after one success later taps always
     * open the sheet.
     */
    var isMethodGet = false

    /**
     * 收款方式过滤
     */
    private fun orderFilter() {
        layout_receiptMethod.onClick {
            if (isMethodGet)
                showMethod()
            else {
                //如果初次获取款方式失败,重新加载
                tv_receiptMethod.hint = "数据加载中..."
                getReceiptMethod()
            }
        }
    }

    private fun showMethod() {
        // The titles keep the list order, so a sheet position indexes mReceiptMethodList directly:
        // position 1 selects the second bean's id.
        var ss = mReceiptMethodList.map { it.ReceiptMethod }.toTypedArray()
        AlertView("收款方式", null, "取消", null,
                ss, this, AlertView.Style
                .ActionSheet, OnItemClickListener { o, position ->
            // -1 表示点击了取消
            if (position != -1) {
                tv_receiptMethod.setText(mReceiptMethodList[position].ReceiptMethod)
                mReceiptMethodId = mReceiptMethodList[position].id
            }
        }).show()
    }

    private fun getReceiptMethod() {
        tv_receiptMethod.setText("数据正在加载中...")
        HttpCall.request(this, URLConstant.GET_RECEIPT_METHOD_LIST, null, object : GsonDialogHttpCallback<ReceiptMethodBean>
        (this, "正在获取收款方式") {

            override fun onFailure(msg: String, errorCode: Int) {
                super.onFailure(msg, errorCode)
                tv_receiptMethod.setText("收款方式获取失败，请点击重试")
                toast(msg)
            }

            override fun onSuccess(result: ResultHolder<ReceiptMethodBean>) {
                super.onSuccess(result)
                // A null dataList becomes an empty list, so the load still counts as done and the
                // sheet opens with no entries.
                mReceiptMethodList = (result.dataList ?: arrayListOf()) as ArrayList<ReceiptMethodBean>
                isMethodGet = true
                // Empties the loading text so that the hint below shows through.
                tv_receiptMethod.setText("")
                tv_receiptMethod.hint = "请选择"
            }
        })
    }

    override fun getPopHeight(): Int = dip(150)

    override fun _LinearLayout.initPopLayout() {
        include<View>(R.layout.layout_collect_on_delivery_filter)
    }

    override fun grabPopData(): MutableMap<String, String> {
        val params = HashMap<String, String>()
        // On the first call, both text views and both fields get today's date, so the first
        // request is limited to today.
        if (first) {
            sdf = SimpleDateFormat("yyyy-MM-dd", Locale.CHINA)
            tv_startDate.text = sdf.format(Date())
            tv_endDate.text = sdf.format(Date())
            startDate = sdf.format(Date())
            endDate = sdf.format(Date())
            first = false
        }

        // Whether a date is sent depends on the text view, but its value comes from the field.
        // After resetPopUI empties the texts, both dates are left out even though the fields keep
        // their old values.
        if (!tv_startDate.text.isNullOrEmpty()) {
            params.put("filterStartDate", "${TimeUtil.chooseStartDate(startDate)}")
        }
        if (!tv_endDate.text.isNullOrEmpty()) {
            params.put("filterEndDate", "${TimeUtil.chooseEndDate(endDate)}")
        }

        // paymentWayIds depends on mReceiptMethodId, which starts as "" and is set only by a pick.
        if (mReceiptMethodId.isNotEmpty())
            params.put("paymentWayIds", mReceiptMethodId)
        return params
    }

    /**
     * first is not reset here, so today's dates are filled in only once per activity.
     */
    override fun resetPopUI() {
        tv_startDate.text = ""
        tv_endDate.text = ""
        tv_receiptMethod.setText("")
        mReceiptMethodId = ""
        param.clear()
    }

    private fun initDateSelect() {
        pvTime.setTime(Date())// 初始化时间
        pvTime.setCyclic(true)
        pvTime.setCancelable(true)
        TimeUtil.compareDate(tv_startDate, tv_endDate)
        layout_start_date.onClick {
            if (!tv_startDate.text.isNullOrEmpty())
                // Parses the shown text with the same pattern so the picker opens on the current
                // choice; empty text opens it with null.
                pvTime.setTime(sdf.parse(tv_startDate.text.toString()))
            else pvTime.setTime(null)
            // The start and end rows share one picker, so each tap replaces the listener; the
            // listener set by the last tap decides which date a pick updates.
            pvTime.setOnTimeSelectListener {
                // If the picker returns null, today's date is used.
                val date = sdf.format(it ?: Date())
                tv_startDate.text = date
                startDate = date
            }
            pvTime.show()
        }
        layout_end_date.onClick {
            if (!tv_endDate.text.isNullOrEmpty())
                pvTime.setTime(sdf.parse(tv_endDate.text.toString()))
            else pvTime.setTime(null)
            pvTime.setOnTimeSelectListener {
                val date = sdf.format(it ?: Date())
                tv_endDate.text = date
                endDate = date
            }
            pvTime.show()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK && requestCode == REQUESTCODE) {
            recyclerView.forceRefresh()
        }
    }

}
