/*
 * Shows a receivables ledger as a list and opens the matching detail screen when an entry is
 * tapped. onBindViewHolder fills each row from a ReceivablesDetailBean and stores that bean in the
 * row's tag. The click listener, set once per holder, reads the tag back, so a recycled row always
 * acts on the bean it currently shows. On click, the entry's transactionType picks either
 * getOrderDetail, which looks up an order by id, or a request to GET_RECEIVABLES_ORDER_DETAIL
 * parsed into the bean type its target screen needs. Every request reports failure with a toast.
 */
package com.dordanix.yuerduo.activity.receivables

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.dordanix.yuerduo.R
import com.dordanix.yuerduo.activity.common.CommonDataListAdapter
import com.dordanix.yuerduo.activity.order.DeliveryReturnGoodsDetailActivity
import com.dordanix.yuerduo.activity.order.MyOrderDetailActivity
import com.dordanix.yuerduo.activity.prepayments.PaymentDetailActivity
import com.dordanix.yuerduo.activity.prepayments.RechargeDetailActivity
import com.dordanix.yuerduo.activity.reportDamage.ReportDamageOrderDetailActivity
import com.dordanix.yuerduo.activity.transferOrder.TransferOrderDetailActivity
import com.dordanix.yuerduo.bean.DeliveryReturnGoodsBean
import com.dordanix.yuerduo.bean.OrderBean
import com.dordanix.yuerduo.bean.PaymentBean
import com.dordanix.yuerduo.bean.ReceivablesDetailBean
import com.dordanix.yuerduo.bean.RechargeBean
import com.dordanix.yuerduo.bean.ReportDamageOrderBean
import com.dordanix.yuerduo.bean.TransferOrderBean
import com.dordanix.yuerduo.constant.URLConstant
import com.dordanix.yuerduo.extention.getResColor
import com.dordanix.yuerduo.net.GsonDialogHttpCallback
import com.dordanix.yuerduo.net.HttpCall
import com.dordanix.yuerduo.net.ResultHolder
import org.jetbrains.anko.onClick
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.startActivityForResult
import org.jetbrains.anko.textColor
import org.jetbrains.anko.toast

class ReceivablesDetailAdapter : CommonDataListAdapter<ReceivablesDetailBean, ReceivablesDetailAdapter.ItemViewHolder>() {
    /**
     * Context used only by the failure toasts inside ItemViewHolder; nothing in this class assigns
     * it, so the caller must set it.
     */
    var activity: Context? = null

    /**
     * Inflates the same row layout for every viewType; attachToRoot is false because the
     * RecyclerView adds the view itself.
     */
    override fun onCreateItemHolder(parent: ViewGroup?, viewType: Int): ItemViewHolder {
        val view = LayoutInflater.from(parent?.context).inflate(R.layout.layout_receivables_detail_list_item, parent, false);

        return ItemViewHolder(view)
    }

    override fun onBindViewHolder(holder: ItemViewHolder, dataList: MutableList<ReceivablesDetailBean>, position: Int) {
        val bean = dataList[position]
        // The click handler in ItemViewHolder reads this tag, so it must be set on every bind, not
        // only when the holder is created.
        holder.itemView.tag = bean
        holder.itemView.findViewById<TextView>(R.id.tv_describe).text = bean.describe
        holder.itemView.findViewById<TextView>(R.id.tv_method).text = bean.paymentWayName
        // Amounts are shown with two decimals, e.g. 1234.5 becomes "1234.50"; String.format uses
        // the default locale, so the decimal separator follows it.
        holder.itemView.findViewById<TextView>(R.id.tv_transactionAmount).text = String.format("%.2f", bean.transactionAmount)
        holder.itemView.findViewById<TextView>(R.id.tv_transactionHour).text = bean.transactionHour
        // Label prefix plus the balance, so a balance of -3 is shown as "应收款：-3.00".
        holder.itemView.findViewById<TextView>(R.id.tv_balance).text = String.format("应收款：%.2f", bean.balance)



        // Only the first row gets a sign-based colour: zero or positive balances use orange_deep,
        // negative ones blue_green; for example, 0.0 at position 0 is orange.
        if (position == 0) {
            holder.itemView.findViewById<TextView>(R.id.tv_balance).setTextColor(if (bean.balance  >= 0) getResColor(holder.itemView.context, R.color.orange_deep) else getResColor(holder.itemView.context, R.color.blue_green))
        } else {
            // This reset is needed because holders are recycled; without it, a row that once sat
            // at position 0 would keep its orange or blue colour.
            holder.itemView.findViewById<TextView>(R.id.tv_balance).textColor = getResColor(holder.itemView.context, R.color.textNormal)
        }
    }

    /**
     * Fetches one order by its id and, on success, opens MyOrderDetailActivity with the bean. It
     * is public and takes the Activity explicitly; ItemViewHolder calls it for the order
     * transaction types.
     */
    fun getOrderDetail(activity: Activity,orderId : String) {
        val param = mapOf("orderid" to orderId)
        HttpCall.request(activity, URLConstant.ORDER_DETAIL, param, object : GsonDialogHttpCallback<OrderBean>(activity, "正在查询订单") {

            override fun onSuccess(result: ResultHolder<OrderBean>) {
                super.onSuccess(result)
                // A result code of 0 or a missing data object counts as a failed lookup and falls
                // through to the toast branch.
                if (result.result != 0 && result.data != null) {
                    val orderBean = result.data!!
                    // Fills stateName from the numeric order state so the detail screen has
                    // readable text; a state not listed leaves stateName as it arrived.
                    when (orderBean.getOrderState()) {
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
                        else -> {
                        }
                    }
                    val intent = Intent(activity, MyOrderDetailActivity::class.java)
                    // Passed whole under the "data" key, so OrderBean must be Serializable or
                    // Parcelable for putExtra to accept it.
                    intent.putExtra("data", orderBean)
                    activity.startActivity(intent)
                } else {
                    // Prefers the server's message and falls back to a fixed text when msg is
                    // null.
                    activity.toast(result.msg ?: "订单详情加载失败，请重试")
                }
            }

            override fun onFailure(msg: String, errorCode: Int) {
                super.onFailure(msg, errorCode)
                activity.toast("订单详情加载失败，请重试")
            }
        })
    }

    /**
     * Declared inner so the click handler can reach the adapter's activity field and
     * getOrderDetail.
     */
    inner class ItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        init {
            // Registered once per holder; which entry it acts on is decided at click time from the
            // tag.
            itemView.onClick {
                val bean = itemView.tag as ReceivablesDetailBean
                // Every request below sends the same three keys, all converted to strings; the
                // order branch ignores them and uses orderId instead.
                val params = mapOf("orderSn" to bean.orderSn, "transactionType" to bean.transactionType.toString(), "accountRechargeId" to bean.accountRechargeId.toString())
                // The cases are the string forms of the numbers, so bean.transactionType is
                // compared as text; any type not listed makes the tap do nothing.
                when (bean.transactionType) {
                    1.toString() -> {//充值
                        // itemView.context is cast to Activity, so the list must be hosted in an
                        // Activity; the first item of the response list is shown in
                        // RechargeDetailActivity.
                        HttpCall.request(itemView.context, URLConstant.GET_RECEIVABLES_ORDER_DETAIL, params, object : GsonDialogHttpCallback<RechargeBean>(itemView.context as Activity, "加载中...") {
                            override fun onSuccess(result: ResultHolder<RechargeBean>) {
                                super.onSuccess(result)
                                (itemView.context as Activity).startActivity<RechargeDetailActivity>("data" to result.dataList[0])
                            }

                            override fun onFailure(msg: String, errorCode: Int) {
                                super.onFailure(msg, errorCode)
                                activity.toast(msg)
                            }

                        })
                    }
                    // These three types share one screen and are looked up by orderId through
                    // getOrderDetail rather than through params.
                    2.toString(), 3.toString(), 4.toString() -> {//订单
                        getOrderDetail(itemView.context as Activity, bean.orderId)
                    }
                    6.toString() -> {//退货
                        // The first returned item is passed under the "bean" key, unlike the other
                        // branches, which use "data"; the screen is started for result with
                        // request code 10002.
                        HttpCall.request(itemView.context, URLConstant.GET_RECEIVABLES_ORDER_DETAIL, params, object : GsonDialogHttpCallback<DeliveryReturnGoodsBean>(itemView.context as Activity, "加载中...") {
                            override fun onSuccess(result: ResultHolder<DeliveryReturnGoodsBean>) {
                                super.onSuccess(result)
                                (itemView.context as Activity).startActivityForResult<DeliveryReturnGoodsDetailActivity>(10002, "bean" to result.dataList[0])
                            }

                            override fun onFailure(msg: String, errorCode: Int) {
                                super.onFailure(msg, errorCode)
                                activity.toast(msg)
                            }
                        })
                    }

                    // Parsed as PaymentBean and opened with plain startActivity, so no result
                    // comes back, unlike the branches that use 10002.
                    5.toString() -> {//付款
                        HttpCall.request(itemView.context, URLConstant.GET_RECEIVABLES_ORDER_DETAIL, params, object : GsonDialogHttpCallback<PaymentBean>(itemView.context as Activity, "加载中...") {
                            override fun onSuccess(result: ResultHolder<PaymentBean>) {
                                super.onSuccess(result)
                                (itemView.context as Activity).startActivity<PaymentDetailActivity>("data" to result.dataList[0])
                            }

                            override fun onFailure(msg: String, errorCode: Int) {
                                super.onFailure(msg, errorCode)
                                activity.toast(msg)
                            }
                        })
                    }
                    // Both types open TransferOrderDetailActivity with the first returned item and
                    // "myself" set to true, started for result with 10002 as in the return branch.
                    11.toString(), 99.toString() -> {//调拨
                        HttpCall.request(itemView.context, URLConstant.GET_RECEIVABLES_ORDER_DETAIL, params, object : GsonDialogHttpCallback<TransferOrderBean>(itemView.context as Activity, "加载中...") {
                            override fun onSuccess(result: ResultHolder<TransferOrderBean>) {
                                super.onSuccess(result)
                                (itemView.context as Activity).startActivityForResult<TransferOrderDetailActivity>(10002, "data" to result.dataList[0], "myself" to true)
                            }

                            override fun onFailure(msg: String, errorCode: Int) {
                                super.onFailure(msg, errorCode)
                                activity.toast(msg)
                            }
                        })
                    }
                    // Follows the transfer branch, but the response is parsed as
                    // ReportDamageOrderBean and shown in ReportDamageOrderDetailActivity.
                    13.toString(), 98.toString() -> {//报损
                        HttpCall.request(itemView.context, URLConstant.GET_RECEIVABLES_ORDER_DETAIL, params, object : GsonDialogHttpCallback<ReportDamageOrderBean>(itemView.context as Activity, "加载中...") {
                            override fun onSuccess(result: ResultHolder<ReportDamageOrderBean>) {
                                super.onSuccess(result)
                                (itemView.context as Activity).startActivityForResult<ReportDamageOrderDetailActivity>(10002, "data" to result.dataList[0], "myself" to true)
                            }

                            override fun onFailure(msg: String, errorCode: Int) {
                                super.onFailure(msg, errorCode)
                                activity.toast(msg)
                            }
                        })
                    }
                    // Handled exactly like type 1: parsed as RechargeBean and opened in
                    // RechargeDetailActivity without waiting for a result.
                    12.toString() -> {
                        HttpCall.request(itemView.context, URLConstant.GET_RECEIVABLES_ORDER_DETAIL, params, object : GsonDialogHttpCallback<RechargeBean>(itemView.context as Activity, "加载中...") {
                            override fun onSuccess(result: ResultHolder<RechargeBean>) {
                                super.onSuccess(result)
                                (itemView.context as Activity).startActivity<RechargeDetailActivity>("data" to result.dataList[0])
                            }

                            override fun onFailure(msg: String, errorCode: Int) {
                                super.onFailure(msg, errorCode)
                                activity.toast(msg)
                            }

                        })
                    }
                }
            }
        }
    }

}
