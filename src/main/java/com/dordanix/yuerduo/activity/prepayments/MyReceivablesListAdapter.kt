/*
 * Shows receivable records under a totals header row and opens a detail screen when a record is
 * tapped. Position 0 gets view type 0 and is bound from totalRow and totalAmount of the first
 * element. Every other position uses the record layout and stores its AssetFlow in the view tag.
 * The holder's click listener reads that tag and picks one of three request methods by
 * transactionType. Each request goes through HttpCall with a loading-dialog callback and, on
 * success, starts the matching activity with the parsed result as the "data" extra.
 */
package com.dordanix.yuerduo.activity.prepayments

import android.app.Activity
import android.content.Intent
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.dordanix.yuerduo.R
import com.dordanix.yuerduo.activity.common.CommonDataListAdapter
import com.dordanix.yuerduo.activity.order.MyOrderDetailActivity
import com.dordanix.yuerduo.bean.AssetFlow
import com.dordanix.yuerduo.bean.OrderBean
import com.dordanix.yuerduo.bean.PaymentBean
import com.dordanix.yuerduo.bean.RechargeBean
import com.dordanix.yuerduo.constant.URLConstant
import com.dordanix.yuerduo.extention.getResColor
import com.dordanix.yuerduo.net.GsonDialogHttpCallback
import com.dordanix.yuerduo.net.HttpCall
import com.dordanix.yuerduo.net.ResultHolder

import kotlinx.android.synthetic.main.layout_item_my_strips_total.view.*
import kotlinx.android.synthetic.main.layout_my_receivable_list_item.view.*
import org.jetbrains.anko.onClick
import org.jetbrains.anko.toast

/**
 * The Activity is the context for requests, dialogs, toasts and starting the detail screens.
 */
class MyReceivablesListAdapter(val activity: Activity) : CommonDataListAdapter<AssetFlow, MyReceivablesListAdapter.ItemViewHolder>() {

    override fun onBindViewHolder(holder: ItemViewHolder, dataList: MutableList<AssetFlow>, position: Int) {
        val bean = dataList[position]
        // The header reads totals from dataList[0], so the first element carries totals rather
        // than a record shown as a row.
        if (holder.itemViewType == 0) {
            holder.itemView.apply {
                tv_jianshu.text = "${bean.totalRow}"
                tv_zongjine.text = String.format("￥%.2f", bean.totalAmount)
            }
        } else {
            holder.itemView.apply {
                tv_describe.text = bean.describe
                // payinState 1 selects the unpaid label in orange_deep. Any other value, including
                // 0, selects the paid label in loginTitle color.
                tv_state.text = if (bean.payinState == 1) "未缴款" else "已缴款"
                if (bean.payinState == 1) tv_state.setTextColor(getResColor(context, R.color.orange_deep)) else
                    tv_state.setTextColor(getResColor(context, R.color.loginTitle))
                tv_receiptMethod.text = bean.paymentWayName
                // Set explicitly on every bind so the state label is visible whatever a recycled
                // view held before.
                tv_state.visibility = View.VISIBLE
                tv_transactionAmount.text = String.format("%.2f", bean.transactionAmount)
                tv_transactionHour.text = bean.transactionHour
                // The tag is the only link from a row to its click handler. Header rows never set
                // it, so taps on the header do nothing.
                holder.itemView.tag = bean
            }
        }
    }

    override fun onCreateItemHolder(parent: ViewGroup?, viewType: Int): ItemViewHolder {
        val inflater = LayoutInflater.from(parent?.context)
        // Picks the layout from the type returned by getItemViewType, so the header and record
        // layouts never swap.
        val view = if (viewType == 0) {
            inflater.inflate(R.layout.layout_item_my_strips_total, parent, false)
        } else {
            inflater.inflate(R.layout.layout_my_receivable_list_item, parent, false)
        }
        return ItemViewHolder(view)
    }

    // The first row shows the totals, the rest are single records
    override fun getItemViewType(position: Int): Int {
        return if (position == 0) 0 else 1
    }

    /**
     * Posts the three fields to QUERY_CHARGE_DETAIL and opens RechargeDetailActivity with the
     * RechargeBean. On failure it only does what the base callback does.
     */
    internal fun getData(rechargeType: String, transactionType: String, rechargeId: String) {
        val params: Map<String, String> = mapOf("rechargeType" to rechargeType,
                "transactionType" to transactionType, "rechargeId" to rechargeId)
        HttpCall.request(activity, URLConstant.QUERY_CHARGE_DETAIL, params,
                object : GsonDialogHttpCallback<RechargeBean>(activity, "加载中...") {
                    override fun onFailure(msg: String, errorCode: Int) {
                        super.onFailure(msg, errorCode)
                    }

                    override fun onSuccess(result: ResultHolder<RechargeBean>) {
                        super.onSuccess(result)
                        val rechargeBean = result.data
                        val intent = Intent(activity, RechargeDetailActivity::class.java)
                        intent.putExtra("data", rechargeBean)
                        activity.startActivity(intent)
                    }
                })
    }

    /**
     * Uses the same endpoint and parameters as getData, but parses the response as PaymentBean and
     * opens PaymentDetailActivity, which reads the "data" extra.
     */
    internal fun getPaymentData(rechargeType: String, transactionType: String, rechargeId: String) {
        val params: Map<String, String> = mapOf("rechargeType" to rechargeType,
                "transactionType" to transactionType, "rechargeId" to rechargeId)
        HttpCall.request(activity, URLConstant.QUERY_CHARGE_DETAIL, params,
                object : GsonDialogHttpCallback<PaymentBean>(activity, "加载中...") {
                    override fun onFailure(msg: String, errorCode: Int) {
                        super.onFailure(msg, errorCode)
                    }

                    override fun onSuccess(result: ResultHolder<PaymentBean>) {
                        super.onSuccess(result)
                        val payBean = result.data
                        val intent = Intent(activity, PaymentDetailActivity::class.java)
                        intent.putExtra("data", payBean)
                        activity.startActivity(intent)
                    }
                })
    }

    /**
     * 获取该条订单详情，并跳转到订单详情页
     * @param orderId 订单id
     */
    internal fun getOrderDetail(orderId: String) {
        val param = mapOf<String, String>(
                "orderid" to orderId
        )
        HttpCall.request(activity, URLConstant.ORDER_DETAIL, param,
                object : GsonDialogHttpCallback<OrderBean>(activity, "正在查询订单") {
                    override fun onFailure(msg: String, errorCode: Int) {
                        super.onFailure(msg, errorCode)
                        activity.toast("订单详情加载失败，请重试")
                    }

                    override fun onSuccess(result: ResultHolder<OrderBean>) {
                        super.onSuccess(result)
                        // Success needs a nonzero result code and non-null data. Otherwise it
                        // toasts the server message, or the fallback text when that message is
                        // null.
                        if (result.result != 0 && result.data != null) {
                            val orderBean = result.data
                            // Converts the numeric state code to a display name before navigation.
                            // Codes not listed, such as 35, leave stateName as the server sent it.
                            when (orderBean.orderState) {
                                10 -> orderBean.stateName = "已提交"
                                20 -> orderBean.stateName = "已审核"
                                25 -> orderBean.stateName = "部分发货"
                                30 -> orderBean.stateName = "已出库"
                                40 -> orderBean.stateName = "已取货"
                                50 -> orderBean.stateName = "发货中"
                                60 -> orderBean.stateName = "已送达"
                                70 -> orderBean.stateName = "交易完成"
                                80 -> orderBean.stateName = "订单取消"
                                99 -> orderBean.stateName = "已驳回"
                            }
                            val intent = Intent(activity, MyOrderDetailActivity::class.java)
                            intent.putExtra("data", orderBean)
                            activity.startActivity(intent)
                        } else {
                            activity.toast(result.msg ?: "订单详情加载失败，请重试")
                        }
                    }
                })
    }

    inner class ItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        init {
            itemView.onClick {
                // "as?" yields null for a missing or foreign tag, so the click returns early
                // instead of throwing.
                val bean: AssetFlow = itemView.tag as? AssetFlow ?: return@onClick
                // Type 1 requests recharge detail with ("1","1") and type 5 requests payment
                // detail with ("1","5"). Every other type opens the order detail by orderId.
                when (bean.transactionType) {
                    1 -> getData("1", "1", bean.rechargeId)
                    5 -> getPaymentData("1", "5", bean.rechargeId)
                    else -> getOrderDetail(bean.orderId)
                }
            }
        }
    }
}
