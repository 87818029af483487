/*
 * Shows report-damage orders in a RecyclerView and opens an order's detail screen only after a
 * server check. Binding writes the row's bean into the item view's tag, and the single click
 * listener set when the holder is created reads it back, so a recycled row always acts on the bean
 * bound last. A click requests the sales-man endpoint; on success the detail activity opens with
 * the bean, "myself" set to true and the returned isSalesMan flag, and on failure the message is
 * toasted.
 */
package com.dordanix.yuerduo.activity.reportDamage

import android.app.Activity
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.dordanix.yuerduo.R
import com.dordanix.yuerduo.activity.common.CommonDataListAdapter
import com.dordanix.yuerduo.activity.transferOrder.IsSalesMan
import com.dordanix.yuerduo.activity.transferOrder.TransferListActivity
import com.dordanix.yuerduo.bean.ReportDamageOrderBean
import com.dordanix.yuerduo.constant.URLConstant
import com.dordanix.yuerduo.net.GsonDialogHttpCallback
import com.dordanix.yuerduo.net.HttpCall
import com.dordanix.yuerduo.net.ResultHolder
import org.jetbrains.anko.onClick
import org.jetbrains.anko.startActivityForResult
import org.jetbrains.anko.toast

class ReportDamageListAdapter(val activity: Activity) : CommonDataListAdapter<ReportDamageOrderBean, ReportDamageListAdapter.ItemViewHolder>() {
    override fun onCreateItemHolder(parent: ViewGroup?, viewType: Int): ReportDamageListAdapter.ItemViewHolder {
        val view = LayoutInflater.from(activity).inflate(R.layout.layout_list_item_order, parent, false)
        return ItemViewHolder(view)
    }

    override fun onBindViewHolder(holder: ItemViewHolder, dataList: MutableList<ReportDamageOrderBean>, position: Int) {
        val bean = dataList[position]
        // The click listener in ItemViewHolder reads this tag, so it must be set before any click
        // can happen on the bound row.
        holder.itemView.tag = bean
        holder.itemView.findViewById<TextView>(R.id.tv_title_small).text = bean.billCode
        holder.itemView.findViewById<TextView>(R.id.tv_date).text = bean.addtimeStr
        holder.itemView.findViewById<TextView>(R.id.tv_state).text = bean.getStateStr(bean.status)
        holder.itemView.findViewById<TextView>(R.id.tv_title).text = bean.customerName.toString() + ""
    }

    inner class ItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        init {
            itemView.onClick {
                val bean = itemView.tag as ReportDamageOrderBean
                // No request parameters are sent, and the dialog callback gets an empty message
                // string.
                HttpCall.request(activity, URLConstant.SHIPPING_ORDER_IS_SALES_MAN, null, object : GsonDialogHttpCallback<IsSalesMan>(activity, "") {
                    override fun onFailure(msg: String, errorCode: Int) {
                        // The base failure handling runs first, then the server message is also
                        // shown as a toast.
                        super.onFailure(msg, errorCode)
                        activity.toast(msg)
                    }

                    override fun onSuccess(result: ResultHolder<IsSalesMan>) {
                        super.onSuccess(result)
                        // When the call succeeds but carries no data, nothing opens and no message
                        // is shown.
                        if (result.data != null) {
                            // The result code reuses TransferListActivity.ACTION_FINISH, so the
                            // calling activity must match that constant in onActivityResult.
                            activity.startActivityForResult<ReportDamageOrderDetailActivity>(TransferListActivity.ACTION_FINISH, "data" to bean, "myself" to true, "isSaleMan" to result.data.isSalesMan)
                        }
                    }
                })
            }
        }
    }
}
