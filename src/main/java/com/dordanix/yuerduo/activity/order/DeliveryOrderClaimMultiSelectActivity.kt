/*
 * Shows a paged list of delivery orders open for claiming, lets the user tick several of them, and
 * submits them together in one claim request. The list adapter adds and removes orders in
 * selectedList and then calls onOrderChange, which rebuilds the piece count and amount summary
 * from that list. The top bar's 确定 button runs doCommit, which posts the ids of the selected
 * orders. On success it finishes with RESULT_OK. Rows also open a detail screen, and a RESULT_OK
 * from it reloads the list.
 */
package com.dordanix.yuerduo.activity.order

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import com.dordanix.yuerduo.R
import com.dordanix.yuerduo.activity.common.CommonDataListAdapter
import com.dordanix.yuerduo.activity.common.CommonListActivity
import com.dordanix.yuerduo.bean.BaseBean
import com.dordanix.yuerduo.bean.DeliveryOrderBean
import com.dordanix.yuerduo.constant.URLConstant
import com.dordanix.yuerduo.net.GsonDialogHttpCallback
import com.dordanix.yuerduo.net.HttpCall
import com.dordanix.yuerduo.net.ResultHolder
import com.dorbeza.lightdialog.picker.TimePickerView
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Locale
import org.jetbrains.anko._LinearLayout
import org.jetbrains.anko.layoutInflater
import org.jetbrains.anko.onClick
import org.jetbrains.anko.toast

class DeliveryOrderClaimMultiSelectActivity : CommonListActivity<DeliveryOrderBean>() {
    override fun getPaging(): Boolean = true
    override val hasSplitLine: Boolean = true
    override fun getTitle_2() = "批量认领"
    override fun getUrl() = URLConstant.DELIVERY_CLAIM_LIST
    override fun getAdapter(): CommonDataListAdapter<DeliveryOrderBean, out RecyclerView.ViewHolder> = DeliveryOrderClaimMultiSelectListAdapter(this)

    lateinit var sdf: SimpleDateFormat
    lateinit var pvTime: TimePickerView
    lateinit var state: String
    lateinit var storeId: String
    lateinit var startDate: String
    lateinit var endDate: String


    /**
     * 当前已选择的订单
     */
    val selectedList: ArrayList<DeliveryOrderBean> = arrayListOf()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        sdf = SimpleDateFormat("yyyy-MM-dd", Locale.CHINA)
        pvTime = TimePickerView(this, TimePickerView.Type.YEAR_MONTH_DAY)

        // The top bar's right button is hidden by default here, so it is relabelled and made
        // visible before it gets its handler.
        findViewById<TextView>(R.id.topBar_right_button).text = "确定"
        findViewById<TextView>(R.id.topBar_right_button).visibility = View.VISIBLE

        findViewById<TextView>(R.id.topBar_right_button).onClick {
            doCommit()
        }
    }

    private fun doCommit() {
        // An empty selection never reaches the network; it only shows a prompt.
        if (selectedList.isEmpty()) {
            toast("请选择订单")
        } else {
            // All ids travel as one comma-joined value under a single key, so ids 12 and 15 are
            // sent as deliveryIdList[]=12,15.
            val ids = selectedList.map { item -> item.id }
            val param = mapOf<String, String>(
                    Pair("deliveryIdList[]", ids.joinToString(","))
            )
            HttpCall.request(this, URLConstant.TO_CLAIM_ORDER, param, object : GsonDialogHttpCallback<BaseBean>(this, "正在确认") {
                override fun onFailure(msg: String, errorCode: Int) {
                    super.onFailure(msg, errorCode)
                    toast(msg)
                }

                override fun onSuccess(result: ResultHolder<BaseBean>) {
                    super.onSuccess(result)
                    toast("认领成功")
                    // RESULT_OK tells the screen that launched this one that orders were claimed.
                    setResult(Activity.RESULT_OK)
                    finish()
                }
            })
        }
    }


    /**
     * Recomputes the whole summary from selectedList on every call rather than adjusting it by the
     * change. Children whose goodsType is "1" count toward fitting and all others toward heaves,
     * each adding packing plus base units. For example, one order with totalAmount "10.5", a type
     * "1" child with 2+1 units and a type "2" child with 0+4 units shows 已选：3+4件  合计：￥10.50元.
     */
    fun onOrderChange() {
        var sumNum = ""
        var sum = 0.0
        var fitting = 0
        var heaves = 0
        selectedList.forEach {
            // Orders with a null or empty amount add nothing to the total.
            if (!it.totalAmount.isNullOrEmpty()) {
                sum += it.totalAmount.toDouble()
            }
            it.distributionInvoiceChilds?.forEach {
                if ("1" == it.goodsType) {
                    fitting += (it.packingUnitGoodsNum + it.baseUnitGoodsNum)!!
                } else {
                    heaves += (it.packingUnitGoodsNum + it.baseUnitGoodsNum)!!
                }
            }
        }
        sumNum += (fitting).toString() + "+" + (heaves).toString()
        findViewById<TextView>(R.id.tv_order_select_sum).setText("已选：" + sumNum + "件  合计：" + String.format("￥%.2f", sum) + "元")
    }

    override fun _LinearLayout.initBottomLayout() { val layout = this
        // Inflates the selection summary bar into the bottom area provided by the base list
        // screen.
        val v = layout.context.layoutInflater.inflate(R.layout.layout_order_select_bottom, null)
        layout.addView(v)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // TYPE_CLAIM is the request code the adapter uses when it opens an order's detail screen.
        if (resultCode == Activity.RESULT_OK && requestCode == DeliveryOrderListActivity.TYPE_CLAIM) {
            recyclerView.forceRefresh()
        }
    }

    companion object {
        var ACTION_FINISH = 10060
            private set
    }
}
