/*
 * Lists wallet transaction flows for one of two pages, chosen by pageIndex. The flows come from
 * the first WalletBean in dataList: its balance list on page 0, its rebateBalance list otherwise.
 * Page 0 adds a summary row at position 0 that totals incoming and outgoing amounts, so every flow
 * row there sits one position later than its list index. pageIndex is read by the item count, the
 * view type, binding and the click handler, so it must be set before the list is bound. Tapping a
 * row fetches that transaction's details from the server and opens the matching recharge, payment
 * or order detail screen.
 */
package com.dordanix.yuerduo.activity.prepayments

import android.app.Activity
import android.content.Intent
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.dordanix.yuerduo.R
import com.dordanix.yuerduo.activity.common.CommonDataListAdapter
import com.dordanix.yuerduo.activity.order.MyOrderDetailActivity
import com.dordanix.yuerduo.bean.AssetFlow
import com.dordanix.yuerduo.bean.OrderBean
import com.dordanix.yuerduo.bean.PaymentBean
import com.dordanix.yuerduo.bean.RechargeBean
import com.dordanix.yuerduo.bean.WalletBean
import com.dordanix.yuerduo.constant.URLConstant
import com.dordanix.yuerduo.extention.getResColor
import com.dordanix.yuerduo.net.GsonDialogHttpCallback
import com.dordanix.yuerduo.net.HttpCall
import com.dordanix.yuerduo.net.ResultHolder

import java.io.Serializable

import org.jetbrains.anko.onClick
import org.jetbrains.anko.textColor
import org.jetbrains.anko.toast

class WalletListAdapter(val activity: Activity) : CommonDataListAdapter<WalletBean, WalletListAdapter.ItemViewHolder>() {

    /**
     * Page selector. 0 means balance flows with the summary row; any other value means
     * rebateBalance flows. The colouring code checks for 1 specifically.
     */
    var pageIndex = 0


    override fun onBindViewHolder(holder: ItemViewHolder, dataList: MutableList<WalletBean>, position: Int) {
        if (holder.itemViewType == 0) {
            var itemView = holder.itemView
            var bean = AssetFlow()
            // On page 0 the summary row takes position 0, so position 3 maps to flow index 2.
            if (pageIndex == 0) {
                bean = getRealDataList()[position - 1]
            } else {
                bean = getRealDataList()[position]
            }
            itemView.findViewById<TextView>(R.id.tv_describe).text = bean.describe
            itemView.findViewById<TextView>(R.id.tv_transactionAmount).text = String.format("%.2f", bean.transactionAmount)
            itemView.findViewById<TextView>(R.id.tv_transactionHour).text = bean.transactionHour
            itemView.findViewById<TextView>(R.id.tv_method).text = bean.paymentWayName

            itemView.findViewById<TextView>(R.id.tv_balance).text = String.format("余额：%.2f", bean.balance)
            // Only the first flow row (position 1 on page 0, position 0 on page 1) gets a coloured
            // balance: orange_deep when zero or above, blue_green when negative. Every other row
            // is reset to textNormal, because recycled holders would otherwise keep the old
            // colour.
            if ((pageIndex == 0 && position == 1)) {
                itemView.findViewById<TextView>(R.id.tv_balance).setTextColor(if ((bean.balance) >= 0) itemView.context.getResColor(R.color.orange_deep) else itemView.context.getResColor(R.color.blue_green))
            } else if ((pageIndex == 1 && position == 0)) {
                itemView.findViewById<TextView>(R.id.tv_balance).setTextColor(if ((bean.balance) >= 0) itemView.context.getResColor(R.color.orange_deep) else itemView.context.getResColor(R.color.blue_green))
            } else {
                itemView.findViewById<TextView>(R.id.tv_balance).textColor = itemView.context.getResColor(R.color.textNormal)
            }

            // The tag carries the bound flow to the holder's click listener. The summary row never
            // sets it, so taps on it are ignored.
            holder.itemView.tag = bean
        } else {
            var itemView = holder.itemView
            var jkAmount = 0.0
            var kkAmount = 0.0
            // Positive amounts add to jkAmount; zero or negative amounts add to kkAmount, which
            // therefore stays at or below zero. For example, amounts 100, -30 and 0 give 100.00
            // and -30.00.
            getRealDataList().map {
                if (it.transactionAmount > 0) {
                    jkAmount += it.transactionAmount
                } else {
                    kkAmount += it.transactionAmount
                }
            }
            if (pageIndex == 0 && position == 0) {
                itemView.findViewById<TextView>(R.id.tv_jiaokuan).text = String.format("%.2f", jkAmount)
                itemView.findViewById<TextView>(R.id.tv_koukuan).text = String.format("%.2f", kkAmount)
            }
        }
    }

    override fun getItemCount(): Int {
        // Page 0 counts the summary row even when there are no flows, so an empty wallet still
        // shows one row with 0.00 totals.
        return if (pageIndex == 0) getRealDataList().size + 1 else getRealDataList().size
    }

    private fun getRealDataList(): List<AssetFlow> {
        // An empty dataList yields no flows instead of failing on dataList[0].
        return if (dataList.size == 0) {
            mutableListOf()
        } else {
            if (pageIndex == 0) {
                dataList[0].balance
            } else {
                dataList[0].rebateBalance
            }
        }
    }

    override fun onCreateItemHolder(parent: ViewGroup?, viewType: Int): ItemViewHolder {
        val inflater = LayoutInflater.from(parent?.context)
        var realView: View
        if (viewType == 0) { //list条目
            realView = inflater.inflate(R.layout.layout_my_prepayments_list_item, parent, false)
        } else {  //置顶交款扣款item
            realView = inflater.inflate(R.layout.layout_item_my_wallet_total, parent, false)
        }
        return ItemViewHolder(realView)
    }

    /**
     * View type 1 (the summary layout) is used only for position 0 on page 0. Everything else is
     * view type 0, a flow row.
     */
    override fun getItemViewType(position: Int): Int {
        return if (position == 0 && pageIndex == 0) {
            1
        } else {
            0
        }
    }


    /**
     * Declared as an inner class so the click handler can read pageIndex and call the adapter's
     * request methods.
     */
    inner class ItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        init {
            itemView.onClick {
                val bean = itemView.tag as? AssetFlow ?: return@onClick
                if (pageIndex == 0) {
                    // On page 0, rechargeType "1" is sent. Type 1 opens the recharge detail, type
                    // 5 the payment detail, and any other type the order detail. The `!!` means
                    // rechargeId or orderId must be present for the type used, or the tap throws.
                    when (bean.transactionType) {
                        1 -> {
                            //充值交易
                            getData("1", "1", bean.rechargeId!!)
                        }
                        5 -> {
                            //收款交易
                            getPaymentData("1", "5", bean.rechargeId!!)
                        }
                        else -> {
                            getOrderDetail(bean.orderId!!)
                        }
                    }
                } else {
                    // On the other page, rechargeType "2" is sent. Types 1 and 7 both open the
                    // recharge detail, and any other type opens the order detail.
                    when (bean.transactionType) {
                        1 -> {
                            //充值交易
                            getData("2", "1", bean.rechargeId!!)
                        }
                        7 -> {
                            //返利充值
                            getData("2", "7", bean.rechargeId!!)
                        }
                        else -> {
                            getOrderDetail(bean.orderId!!)
                        }
                    }
                }
            }
        }
    }

    /**
     * Queries QUERY_CHARGE_DETAIL with the three values while a loading dialog shows. On success
     * it hands result.data to RechargeDetailActivity under "data", the key that activity casts.
     */
    fun getData(rechargeType: String, transactionType: String, rechargeId: String) {
        val params = mapOf(
                "rechargeType" to rechargeType,
                "transactionType" to transactionType,
                "rechargeId" to rechargeId
        )

        HttpCall.request(activity, URLConstant.QUERY_CHARGE_DETAIL, params, object : GsonDialogHttpCallback<RechargeBean>(activity, "加载中...") {
            override fun onFailure(msg: String, errorCode: Int) {
                super.onFailure(msg, errorCode)
            }

            override fun onSuccess(result: ResultHolder<RechargeBean>) {
                super.onSuccess(result)

                val rechargeBean = result.data

                val intent = Intent(activity, RechargeDetailActivity::class.java)
                intent.putExtra("data", rechargeBean as Serializable?)
                activity.startActivity(intent)
            }

        })
    }


    /**
     * Uses the same endpoint as getData but parses the reply as a PaymentBean and opens
     * PaymentDetailActivity with it.
     */
    fun getPaymentData(rechargeType: String, transactionType: String, rechargeId: String) {
        val params = mapOf(
                "rechargeType" to rechargeType,
                "transactionType" to transactionType,
                "rechargeId" to rechargeId
        )

        HttpCall.request(activity, URLConstant.QUERY_CHARGE_DETAIL, params, object : GsonDialogHttpCallback<PaymentBean>(activity, "加载中...") {
            override fun onFailure(msg: String, errorCode: Int) {
                super.onFailure(msg, errorCode)
            }

            override fun onSuccess(result: ResultHolder<PaymentBean>) {
                super.onSuccess(result)

                val payBean = result.data

                val intent = Intent(activity, PaymentDetailActivity::class.java)
                intent.putExtra("data", payBean as Serializable?)
                activity.startActivity(intent)
            }

        })
    }

    fun getOrderDetail(orderId: String) {

        val param = mapOf("orderid" to orderId)

        HttpCall.request(activity, URLConstant.ORDER_DETAIL, param, object : GsonDialogHttpCallback<OrderBean>(activity, "正在查询订单") {
            override fun onSuccess(result: ResultHolder<OrderBean>) {
                super.onSuccess(result)
                // A result code of 0 or a missing body counts as failure. The server message is
                // shown, or a fallback text if there is none, and no screen opens.
                if (result.result == 0 || result.data == null) {
                    activity.toast(result.msg ?: "订单详情加载失败，请重试")
                    return
                }
                val item = result.data!!
                // Turns the numeric order state into the display name before passing the bean on;
                // for example, 25 becomes "部分发货". Codes not listed keep whatever stateName the
                // bean already had.
                when (item.orderState) {
                    10 -> item.stateName = "已提交"
                    20 -> item.stateName = "已审核"
                    25 -> item.stateName = "部分发货"
                    30 -> item.stateName = "已出库"
                    40 -> item.stateName = "已取货"
                    50 -> item.stateName = "发货中"
                    60 -> item.stateName = "已送达"
                    70 -> item.stateName = "交易完成"
                    80 -> item.stateName = "订单取消"
                    99 -> item.stateName = "已驳回"
                }

                val intent = Intent(activity, MyOrderDetailActivity::class.java)
                intent.putExtra("data", item as Serializable)
                activity.startActivity(intent)


            }

            // Adds a retry toast on top of the base callback's own failure handling.
            override fun onFailure(msg: String, errorCode: Int) {
                super.onFailure(msg, errorCode)
                activity.toast("订单详情加载失败，请重试")
            }

        })
    }


}
