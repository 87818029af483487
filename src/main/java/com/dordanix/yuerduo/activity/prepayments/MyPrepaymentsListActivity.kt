/*
 * Shows the user's prepayment wallet entries as an unpaged list whose request is filtered by a
 * start date, an end date and an order type chosen in a pop-up panel. The base list activity asks
 * grabPopData for filter parameters and calls resetPopUI to clear them. The first grabPopData call
 * creates the shared date formatter and picker and fills both dates with today. initDateSelect
 * then wires two tabs that switch the adapter's pageIndex, two date rows that share one picker,
 * and an action sheet that maps each order type to a numeric code.
 */
package com.dordanix.yuerduo.activity.prepayments

import android.os.Bundle
import android.view.View
import com.dordanix.yuerduo.R
import com.dordanix.yuerduo.activity.common.CommonDataListAdapter
import com.dordanix.yuerduo.activity.common.CommonListActivity
import com.dordanix.yuerduo.bean.WalletBean
import com.dordanix.yuerduo.constant.URLConstant
import com.dordanix.yuerduo.extention.getResColor
import com.dordanix.yuerduo.util.TimeUtil
import com.dorbeza.lightdialog.alert.AlertView
import com.dorbeza.lightdialog.common.listener.OnItemClickListener
import com.dorbeza.lightdialog.picker.TimePickerView
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.android.synthetic.main.layout_my_prepayments_filter.*
import kotlinx.android.synthetic.main.layout_wallet_bottom.*
import org.jetbrains.anko._LinearLayout
import org.jetbrains.anko.dip
import org.jetbrains.anko.include
import org.jetbrains.anko.onClick

class MyPrepaymentsListActivity : CommonListActivity<WalletBean>() {

    override fun getPaging(): Boolean = false
    override val hasSplitLine: Boolean = true
    /**
     * Falls back to the fixed wallet title only when getTitleStr returns null.
     */
    override fun getTitle_2(): String = getTitleStr() ?: "我的钱包"
    override fun getUrl(): String = URLConstant.GET_MY_PREPAYMENTS
    override fun getAdapter(): CommonDataListAdapter<WalletBean, *> = WalletListAdapter(this)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // initDateSelect reads the lateinit pvTime and sdf, which only grabPopData assigns.
        // grabPopData must therefore have run inside super.onCreate, or these accesses throw
        // UninitializedPropertyAccessException.
        initDateSelect()
    }

    lateinit var pvTime: TimePickerView
    lateinit var sdf: SimpleDateFormat
    lateinit var startDate: String    // 开始时间
    lateinit var endDate: String    // 结束时间
    /**
     * Holds the code sent as itemTypes. It stays empty until an action-sheet item is picked.
     */
    var orderType: String = ""
    /**
     * Makes the formatter, picker and default-date setup in grabPopData run once per activity
     * instance.
     */
    var inited: Boolean = false
    override fun getPopHeight(): Int = dip(150)
    override fun _LinearLayout.initPopLayout() {
        include<View>(R.layout.layout_my_prepayments_filter)
    }

    override fun _LinearLayout.initBottomLayout() {
        include<View>(R.layout.layout_wallet_bottom)
    }

    override fun grabPopData(): Map<String, String> {
        if (!inited) {
            inited = true
            sdf = SimpleDateFormat("yyyy-MM-dd", Locale.CHINA)
            pvTime = TimePickerView(this, TimePickerView.Type.YEAR_MONTH_DAY)
            // Both bounds default to today in yyyy-MM-dd form, so the first request covers a
            // single day.
            startDate = sdf.format(Date())
            endDate = sdf.format(Date())
            tv_startDate.text = sdf.format(Date())
            tv_endDate.text = sdf.format(Date())
        }
        var params = hashMapOf<String, String>()
        val startDateText = tv_startDate.text
        // The text view only decides whether the key is sent. The value comes from the startDate
        // field, which the picker updates alongside the text.
        if (startDateText != null && startDateText.isNotEmpty()) params.put("filterStartDate", TimeUtil.chooseStartDate(startDate).toString())
        val endDateText = tv_endDate.text
        if (endDateText != null && endDateText.isNotEmpty()) params.put("filterEndDate", TimeUtil.chooseEndDate(endDate).toString())
        val orderTypeText = tv_order_type.text
        // The code in orderType is sent only while the label shows a chosen type.
        if (orderTypeText != null && orderTypeText.isNotEmpty()) params.put("itemTypes", orderType)
        return params
    }

    /**
     * Blanking the two date labels makes the next grabPopData omit both date keys. startDate,
     * endDate, orderType and the order-type label keep their values, so itemTypes is still sent.
     */
    override fun resetPopUI() {
        tv_startDate.text = ""
        tv_endDate.text = ""
        param.clear()
    }

    private fun initDateSelect() {
        tab_1.onClick {
            tab_2.setTextColor(getResColor(R.color.bottomBarTextNormal))
            tab_1.setTextColor(getResColor(R.color.bottomBarTextSelected))
            (adapterLocal as? WalletListAdapter)?.pageIndex = 0
            adapterLocal.notifyDataSetChanged()
            onLoadFinish()
        }
        tab_2.onClick {
            tab_1.setTextColor(getResColor(R.color.bottomBarTextNormal))
            tab_2.setTextColor(getResColor(R.color.bottomBarTextSelected))
            (adapterLocal as? WalletListAdapter)?.pageIndex = 1
            adapterLocal.notifyDataSetChanged()
            onLoadFinish()
        }
        // 时间选择器
        pvTime.setTime(Date())
        pvTime.setCyclic(true)
        pvTime.setCancelable(true)
        TimeUtil.compareDate(tv_startDate, tv_endDate)
        layout_start_date.onClick {
            // An empty label opens the picker with no preset time. Otherwise the picker is preset
            // to the label's date parsed back with the same pattern.
            if (tv_startDate.text == null || tv_startDate.text.isEmpty()) pvTime.setTime(null) else pvTime.setTime(sdf.parse(tv_startDate.text.toString()))
            // The single picker is shared by both date rows, so its listener is replaced on every
            // open. A selection writes only to the row clicked last.
            pvTime.setOnTimeSelectListener(object : TimePickerView.OnTimeSelectListener {
                override fun onTimeSelect(date: Date?) {
                    // A null selection falls back to today, so the label and field never become
                    // empty here.
                    val dateValue = sdf.format(date ?: Date())
                    tv_startDate.text = dateValue
                    startDate = dateValue
                }
            })
            pvTime.show()
        }
        layout_end_date.onClick {
            if (tv_endDate.text == null || tv_endDate.text.isEmpty()) pvTime.setTime(null) else pvTime.setTime(sdf.parse(tv_endDate.text.toString()))
            pvTime.setOnTimeSelectListener(object : TimePickerView.OnTimeSelectListener {
                override fun onTimeSelect(date: Date?) {
                    val dateValue = sdf.format(date ?: Date())
                    tv_endDate.text = dateValue
                    endDate = dateValue
                }
            })
            pvTime.show()
        }

        layout_order_type.onClick {
            val valueList = arrayListOf("缴款单", "代收款", "退货单", "调价单", "调货单")
            AlertView("单据类型", null, "取消", null,
                    valueList.toTypedArray(), this@MyPrepaymentsListActivity, AlertView.Style.ActionSheet, object : OnItemClickListener {
                override fun onItemClick(obj: Any?, position: Int) {
                    // The position indexes valueList and maps to a code. For example, position 2
                    // shows "退货单" and sets orderType to "6". Any other position leaves both label
                    // and code unchanged.
                    when (position) {
                        0 -> {
                            tv_order_type.text = valueList[position]
                            orderType = "1"
                        }
                        1 -> {
                            tv_order_type.text = valueList[position]
                            orderType = "5"
                        }
                        2 -> {
                            tv_order_type.text = valueList[position]
                            orderType = "6"
                        }
                        3 -> {
                            tv_order_type.text = valueList[position]
                            orderType = "10"
                        }
                        4 -> {
                            tv_order_type.text = valueList[position]
                            orderType = "11"
                        }

                        else -> {
                        }
                    }
                }
            }).show()
        }
    }

}
