/*
 * Shows each prepaid deposit account transaction as a RecyclerView row and, when a row is tapped,
 * fetches the matching document over HTTP and opens its detail screen. onBindViewHolder stores the
 * row's bean in itemView.tag. The click listener, set once in ItemViewHolder's init, reads that
 * tag back, so a row must be bound before its tap can be handled. The transactionType string
 * decides which callback bean type parses the response and which Activity opens. Types "2", "3"
 * and "4" go through getOrderDetail instead, which queries the order endpoint by orderId and fills
 * in a readable state name first.
 */
package com.dordanix.yuerduo.activity.customerDeposit

import android.app.Activity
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
import com.dordanix.yuerduo.bean.CustomerDepositDetailBean
import com.dordanix.yuerduo.bean.DeliveryReturnGoodsBean
import com.dordanix.yuerduo.bean.OrderBean
import com.dordanix.yuerduo.bean.PaymentBean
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
import org.jetbrains.anko.toast

/**
 * 预存款账户明细  Adapter
 */
class CustomerDepositDetailAdapter : CommonDataListAdapter<CustomerDepositDetailBean, CustomerDepositDetailAdapter.ItemViewHolder>() {

    /**
     * attachToRoot is false because the RecyclerView adds the row view itself. parent is nullable,
     * so its context is read with a safe call.
     */
    override fun onCreateItemHolder(parent: ViewGroup?, viewType: Int): ItemViewHolder = ItemViewHolder(LayoutInflater.from(parent?.context).inflate(R.layout.layout_customer_deposit_detail_list_item, parent, false))

    override fun onBindViewHolder(holder: ItemViewHolder, dataList: MutableList<CustomerDepositDetailBean>, position: Int) {

        val data = dataList[position]

        val itemView = holder.itemView
        // The tag is rewritten on every bind, so a recycled holder's listener always sees the bean
        // now shown in that row, not the one it first displayed.
        itemView.tag = data

        itemView.findViewById<TextView>(R.id.tv_describe).setText(data.describe)
        // Formats the amount to two decimals, so 12.5 appears as "12.50". String.format uses the
        // default locale, which decides the decimal separator.
        itemView.findViewById<TextView>(R.id.tv_transactionAmount).setText(String.format("%.2f", data.transactionAmount))
        itemView.findViewById<TextView>(R.id.tv_transactionHour).setText(data.transactionHour)
        itemView.findViewById<TextView>(R.id.tv_balance).setText(String.format("预存款：%.2f", data.balance))
        val method = itemView.findViewById<TextView>(R.id.tv_method)
        method.setText(data.paymentWayName)
        // Only the row at position 0 gets a signed colour: orange_deep when the balance is zero or
        // more, blue_green when it is negative. Every other row is explicitly reset to textNormal,
        // because a recycled holder would otherwise keep the first row's colour.
        if (position == 0) {
            itemView.findViewById<TextView>(R.id.tv_balance).setTextColor(if (data.balance >= 0) {
                itemView.context.getResColor(R.color.orange_deep)
            } else {
                itemView.context.getResColor(R.color.blue_green)
            })
        } else {
            itemView.findViewById<TextView>(R.id.tv_balance).setTextColor(itemView.context.getResColor(R.color.textNormal))
        }
    }


    /**
     * Loads one order by id behind a loading dialog and opens MyOrderDetailActivity with the bean
     * under the "data" extra. A failed request shows a fixed retry toast. A response rejected by
     * the check below shows the server msg, or the same retry text if msg is null.
     */
    fun getOrderDetail(activity: Activity, orderId: String) {
        val param = mapOf(
                "orderid" to orderId
        )
        HttpCall.request(activity, URLConstant.ORDER_DETAIL, param, object : GsonDialogHttpCallback<OrderBean>(activity, "正在查询订单") {
            override fun onFailure(msg: String, errorCode: Int) {
                super.onFailure(msg, errorCode)
                activity.toast("订单详情加载失败，请重试")
            }

            override fun onSuccess(result: ResultHolder<OrderBean>) {
                super.onSuccess(result)
                // A nonzero result field counts as success here. If result is 0 or data is null,
                // control goes to the toast branch.
                if (result.result != 0 && result.data != null) {
                    var orderBean = result.data!!

                    // Maps the numeric orderState to a display label. For example, 25 becomes
                    // "部分发货". A code with no branch here, such as 35, leaves stateName as it was
                    // parsed.
                    when (orderBean.orderState) {
                        10 -> {
                            orderBean.stateName = "已提交"

                        }
                        20 -> {
                            orderBean.stateName = "已审核"
                        }
                        25 -> {
                            orderBean.stateName = "部分发货"
                        }
                        30 -> {
                            orderBean.stateName = "已出库"
                        }
                        40 -> {
                            orderBean.stateName = "已取货"
                        }
                        50 -> {
                            orderBean.stateName = "发货中"
                        }
                        60 -> {
                            orderBean.stateName = "已送达"
                        }
                        70 -> {
                            orderBean.stateName = "交易完成"
                        }
                        80 -> {
                            orderBean.stateName = "订单取消"
                        }
                        99 -> {
                            orderBean.stateName = "已驳回"
                        }
                    }

                    val intent = Intent(activity, MyOrderDetailActivity::class.java)
                    // The bean travels in the Intent, so MyOrderDetailActivity receives the
                    // stateName set above.
                    intent.putExtra("data", orderBean)

                    activity.startActivity(intent)
                } else {
                    activity.toast(result.msg ?: "订单详情加载失败，请重试")
                }
            }
        })
    }

    /**
     * Holds one row view. Its click handler is created once per holder and resolves the current
     * row through the view's tag.
     */
    inner class ItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        init {
            itemView.onClick {
                // This is a non-null cast, so it throws unless onBindViewHolder has already stored
                // a CustomerDepositDetailBean in the tag.
                val data = itemView?.tag as CustomerDepositDetailBean
                /**
                 * 查询参数
                 */
                val params = mapOf(
                        "orderSn" to data.orderSn,
                        "transactionType" to data.transactionType.toString(),
                        "accountRechargeId" to data.accountRechargeId.toString())

                // 按交易类型查询并打开对应的单据详情，其他类型不处理
                when (data.transactionType) {
                    "1" -> {
                        // Type "1": the shared params go to GET_RECEIVABLES_ORDER_DETAIL, and the
                        // response is parsed as RechargeBean. The same endpoint serves every type
                        // below except "2", "3" and "4"; only the generic bean type changes how
                        // the reply is read.
                        HttpCall.request(itemView.context, URLConstant.GET_RECEIVABLES_ORDER_DETAIL, params, object : GsonDialogHttpCallback<RechargeBean>(itemView.context as Activity, "加载中...") {
                            override fun onFailure(msg: String, errorCode: Int) {
                                super.onFailure(msg, errorCode)
                                activity.toast(msg)
                            }

                            override fun onSuccess(result: ResultHolder<RechargeBean>) {
                                // Opens RechargeDetailActivity with the first element of the
                                // returned dataList under the "data" extra.
                                super.onSuccess(result)
                                (itemView.context as Activity).startActivity<RechargeDetailActivity>("data" to result.dataList[0])
                            }
                        })
                    }
                    "2", "3", "4" -> {
                        // Order transactions skip the shared params and query the order endpoint
                        // with the row's orderId.
                        getOrderDetail(itemView.context as Activity, data.orderId)
                    }
                    "5" -> {
                        //收款
                        HttpCall.request(itemView.context, URLConstant.GET_RECEIVABLES_ORDER_DETAIL, params, object : GsonDialogHttpCallback<PaymentBean>(itemView.context as Activity, "加载中...") {
                            override fun onFailure(msg: String, errorCode: Int) {
                                super.onFailure(msg, errorCode)
                                activity.toast(msg)
                            }

                            override fun onSuccess(result: ResultHolder<PaymentBean>) {
                                super.onSuccess(result)
                                (itemView.context as Activity).startActivity<PaymentDetailActivity>("data" to result.dataList[0])
                            }
                        })
                    }
                    "6" -> {
                        //退货单
                        HttpCall.request(itemView.context, URLConstant.GET_RECEIVABLES_ORDER_DETAIL, params, object : GsonDialogHttpCallback<DeliveryReturnGoodsBean>(itemView.context as Activity, "加载中...") {
                            override fun onFailure(msg: String, errorCode: Int) {
                                super.onFailure(msg, errorCode)
                                activity.toast(msg)
                            }

                            override fun onSuccess(result: ResultHolder<DeliveryReturnGoodsBean>) {
                                super.onSuccess(result)
                                (itemView.context as Activity).startActivityForResult<DeliveryReturnGoodsDetailActivity>(10002, "bean" to result.dataList[0])
                            }
                        })
                    }
                    "11", "99" -> {
                        // Types "11" and "99" both parse as TransferOrderBean. They open
                        // TransferOrderDetailActivity for result 10002 with "myself" set to true
                        // alongside "data".
                        HttpCall.request(itemView.context, URLConstant.GET_RECEIVABLES_ORDER_DETAIL, params, object : GsonDialogHttpCallback<TransferOrderBean>(itemView.context as Activity, "加载中...") {
                            override fun onFailure(msg: String, errorCode: Int) {
                                super.onFailure(msg, errorCode)
                                activity.toast(msg)
                            }

                            override fun onSuccess(result: ResultHolder<TransferOrderBean>) {
                                super.onSuccess(result)
                                (itemView.context as Activity).startActivityForResult<TransferOrderDetailActivity>(10002, "data" to result.dataList[0], "myself" to true)
                            }
                        })
                    }
                    "12" -> {
                        // Type "12" is handled exactly like "1": it parses as RechargeBean and
                        // opens RechargeDetailActivity.
                        HttpCall.request(itemView.context, URLConstant.GET_RECEIVABLES_ORDER_DETAIL, params, object : GsonDialogHttpCallback<RechargeBean>(itemView.context as Activity, "加载中...") {
                            override fun onFailure(msg: String, errorCode: Int) {
                                super.onFailure(msg, errorCode)
                                activity.toast(msg)
                            }

                            override fun onSuccess(result: ResultHolder<RechargeBean>) {
                                super.onSuccess(result)
                                (itemView.context as Activity).startActivity<RechargeDetailActivity>("data" to result.dataList[0])
                            }
                        })
                    }
                    "13", "98" -> {
                        // Types "13" and "98" parse as ReportDamageOrderBean. They open
                        // ReportDamageOrderDetailActivity for result 10002, passing "data" and
                        // "myself" = true.
                        HttpCall.request(itemView.context, URLConstant.GET_RECEIVABLES_ORDER_DETAIL, params, object : GsonDialogHttpCallback<ReportDamageOrderBean>(itemView.context as Activity, "加载中...") {
                            override fun onFailure(msg: String, errorCode: Int) {
                                super.onFailure(msg, errorCode)
                                activity.toast(msg)
                            }

                            override fun onSuccess(result: ResultHolder<ReportDamageOrderBean>) {
                                // As in the other branches, only dataList[0] is forwarded and any
                                // further items in the reply are ignored.
                                super.onSuccess(result)
                                (itemView.context as Activity).startActivityForResult<ReportDamageOrderDetailActivity>(10002, "data" to result.dataList[0], "myself" to true)
                            }
                        })
                    }
                }


            }
        }
    }
}
