/*
 * Shows the user's receivables as a list of asset flows loaded from QUERY_MY_DUS without paging,
 * with a pop-up filter panel for a date range, a receipt method and a payment state. onCreate
 * builds the date formatter and picker, starts fetching receipt methods and wires the filter rows.
 * grabPopData then turns whatever the panel's text views show into request parameters. The
 * receipt-method fetch sets isMethodGet, which gates both the method picker and the paymentWayIds
 * parameter, while the one shared pvTime picker is pointed at the start or end date on each tap.
 */
package com.dordanix.yuerduo.activity.prepayments

import android.os.Bundle
import android.text.TextUtils
import com.dordanix.yuerduo.R
import com.dordanix.yuerduo.activity.common.CommonDataListAdapter
import com.dordanix.yuerduo.activity.common.CommonListActivity
import com.dordanix.yuerduo.bean.AssetFlow
import com.dordanix.yuerduo.bean.ReceiptMethodBean
import com.dordanix.yuerduo.constant.URLConstant
import com.dordanix.yuerduo.extention.anko.ID_VALUE
import com.dordanix.yuerduo.net.GsonDialogHttpCallback
import com.dordanix.yuerduo.net.HttpCall
import com.dordanix.yuerduo.net.ResultHolder
import com.dordanix.yuerduo.util.TimeUtil
import com.dorbeza.lightdialog.alert.AlertView
import com.dorbeza.lightdialog.common.listener.OnItemClickListener
import com.dorbeza.lightdialog.picker.TimePickerView
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.android.synthetic.main.layout_my_receivables_filter.*
import org.jetbrains.anko._LinearLayout
import org.jetbrains.anko.dip
import org.jetbrains.anko.internals.AnkoInternals
import org.jetbrains.anko.layoutInflater
import org.jetbrains.anko.onClick
import org.jetbrains.anko.toast

class MyReceivablesListActivity : CommonListActivity<AssetFlow>() {

    /**
     * Set only by the end-date picker, at the same moment tv_endDate gets its text, so
     * grabPopData's non-empty check keeps it from being read before it is initialised.
     */
    lateinit var endDate: String                            //结束时间
    /**
     * Becomes true after a successful receipt-method fetch; until then tapping the method row
     * refetches instead of opening the list, and no paymentWayIds filter is sent.
     */
    var isMethodGet = false
    private var paging = false                                  //是否分页


    /**
     * Falls back to the default title when titleStr is null.
     */
    override fun getTitle_2(): String = titleStr ?: "我的应交款"

    lateinit var pvTime: TimePickerView                         //时间选择器
    lateinit var startDate: String                          //开始时间
    lateinit var sdf: SimpleDateFormat                      //时间格式类
    /**
     * Sent as the payinState parameter and kept in step with tv_state by showStateAlertView.
     */
    var payinState = "1"                                   //状态：1-未缴款，2-已缴款
    override val hasSplitLine = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Formats picked dates for display and parses the displayed text back when a date row is
        // reopened, so both must use this same pattern.
        sdf = SimpleDateFormat("yyyy-MM-dd", Locale.CHINA)
        pvTime = TimePickerView(this, TimePickerView.Type.YEAR_MONTH_DAY)
        getReceiptMethod()
        orderFilter()
        initDateSelect()
        // Matches the default payinState of "1", so the first request asks for unpaid items.
        tv_state.text = "未缴款"

        layout_state.onClick {
            showStateAlertView()
        }
    }


    override fun getUrl(): String {
        return URLConstant.QUERY_MY_DUS
    }

    override fun getAdapter(): CommonDataListAdapter<AssetFlow, *> {
        return MyReceivablesListAdapter(this)
    }

    override fun getPaging(): Boolean {
        return paging
    }

    override fun getPopHeight(): Int {
        return dip(200)
    }



    override fun _LinearLayout.initPopLayout() {
        // Inflated without a parent and added to the pop-up's LinearLayout; the synthetic view
        // references used throughout resolve to these views.
        AnkoInternals.addView(this, AnkoInternals.getContext(this).layoutInflater.inflate(R.layout.layout_my_receivables_filter, null))

    }

    /**
     * A filter is added only when its text view is non-empty, so untouched fields are left out.
     * Example: start date picked, end empty, methods loaded but none chosen, state untouched gives
     * filterStartDate plus payinState "1".
     */
    override fun grabPopData(): Map<String, String> {
        val params = mutableMapOf<String, String>()
        if (!TextUtils.isEmpty(tv_startDate.text)) {
            params["filterStartDate"] = TimeUtil.chooseStartDate(startDate).toString()
        }
        if (!TextUtils.isEmpty(tv_endDate.text)) {
            params["filterEndDate"] = TimeUtil.chooseEndDate(endDate).toString()
        }
        if (isMethodGet && !TextUtils.isEmpty(tv_receiptMethod.text)) {
            params["paymentWayIds"] = mReceiptMethodId.toString()
        }
        if (!TextUtils.isEmpty(tv_state.text)) {
            params["payinState"] = payinState
        }
        return params
    }

    /**
     * Clears only the date texts and param; the method and state texts stay, so they still feed
     * the next grabPopData.
     */
    override fun resetPopUI() {
        tv_startDate.text = ""
        tv_endDate.text = ""
        param.clear()
    }

    fun showStateAlertView() {
        /**
         * 1.处理成可以显示的数据源
         * 2.注意display和id的对应关系
         */
        val stateData = listOf("未缴款", "已缴款")
        // Ids line up by index with stateData: position 0 gives "1" and position 1 gives "2".
        val allStateList = listOf(1, 2)


        val stateList = (0 until stateData.size).map {
            ID_VALUE(allStateList[it].toString(), stateData[it])
        }

        val alertView = AlertView("当前状态", null, "取消", null, stateList.map { ((it.value)) }.toTypedArray(),
                this,
                AlertView.Style.ActionSheet,
                OnItemClickListener { _, index ->
                    if (index != -1) {
                        // Any index of -1 is skipped, leaving the previous state; otherwise the
                        // label and its id are stored together.
                        tv_state.text = stateList[index].value
                        payinState = stateList[index].id
                    }
                })
        alertView.show()
    }


    /**
     * 获取收款方式
     */
    var mReceiptMethodList = arrayListOf<ReceiptMethodBean>()
    var mReceiptMethodId: String = ""
    /**
     * Requests all methods (isAll "1") behind a loading dialog; success stores the list and swaps
     * the loading text for a hint, failure shows a retry text and toasts the message.
     */
    private fun getReceiptMethod() {
        tv_receiptMethod.text = "数据正在加载中..."
        HttpCall.request(this, URLConstant.GET_RECEIPT_METHOD_LIST,
                mapOf("isAll" to "1"), object : GsonDialogHttpCallback<ReceiptMethodBean>(this, "正在获取收款方式") {
            override fun onSuccess(result: ResultHolder<ReceiptMethodBean>) {
                super.onSuccess(result)
                // A null dataList becomes an empty list, so isMethodGet still turns true and the
                // picker then offers no items.
                val receiptMethodList = result.dataList ?: arrayListOf()
                mReceiptMethodList = receiptMethodList as ArrayList<ReceiptMethodBean>
                isMethodGet = true
                tv_receiptMethod.text = ""
                tv_receiptMethod.hint = "请选择"
            }

            override fun onFailure(msg: String, errorCode: Int) {
                super.onFailure(msg, errorCode)
                tv_receiptMethod.text = "收款方式获取失败，请点击重试"
                toast(msg)
            }
        })

    }

    /**
     * 订单筛选
     */
    private fun orderFilter() {
        /**
         * 收款方式选择
         */
        layout_receiptMethod.onClick {
            if (isMethodGet) {
                showMethod()
            } else {
                tv_receiptMethod.hint = "数据加载中..."
                getReceiptMethod()
            }
        }
    }


    /**
     * 根据获取到的数据填充收款方式Dialog
     */
    private fun showMethod() {
        if (mReceiptMethodList != null) {
            // Labels follow list order, so the chosen index maps straight back to the same bean
            // for its id.
            val alertView = AlertView("收款方式", null, "取消", null, mReceiptMethodList.map { (it.ReceiptMethod) }.toTypedArray(), this, AlertView.Style.ActionSheet,
                    OnItemClickListener { _, index ->
                        if (index != -1) {
                            tv_receiptMethod.text = mReceiptMethodList[index].ReceiptMethod
                            mReceiptMethodId = mReceiptMethodList[index].id
                        }
                    })
            alertView.show()
        }
    }


    /**
     * 初始化时间
     */
    private fun initDateSelect() {
        pvTime.setTime(Date())
        pvTime.setCyclic(true)
        pvTime.setCancelable(true)
        TimeUtil.compareDate(tv_startDate, tv_endDate)

        layout_start_date.onClick {
            if (tv_startDate.text.isNullOrEmpty()) {
                // Reopens on the day already shown when there is one; otherwise null is passed to
                // the picker.
                pvTime.setTime(null)
            } else {
                pvTime.setTime(sdf.parse(tv_startDate.text.toString()))
            }
            // The picker is shared, so each tap replaces its listener and the result goes to the
            // row that opened it last; a null date falls back to today.
            pvTime.setOnTimeSelectListener { date ->
                val strDate = sdf.format(date ?: Date())
                tv_startDate.text = strDate
                startDate = strDate

            }
            pvTime.show()
        }
        layout_end_date.onClick {
            if (tv_endDate.text.isNullOrEmpty()) {
                pvTime.setTime(null)
            } else {
                pvTime.setTime(sdf.parse(tv_endDate.text.toString()))
            }
            // Same flow as the start row, but the result is written to tv_endDate and endDate.
            pvTime.setOnTimeSelectListener { date ->
                val strDate = sdf.format(date ?: Date())
                tv_endDate.text = strDate
                endDate = strDate
            }
            pvTime.show()
        }
    }


}
