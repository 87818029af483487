/*
 * Binds transfer-order beans into list rows that show the bill code, date, state text and the
 * outgoing and incoming customer names, and makes each row open a detail screen. Binding stores
 * the bean in the row view's tag. The holder's click listener is installed once per created holder
 * and reads that tag. It first asks the server whether the current user is a salesman, and only
 * after a successful non-null reply starts TransferOrderDetailActivity for a result.
 */
package com.dordanix.yuerduo.activity.transferOrder

import android.app.Activity
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.dordanix.yuerduo.R
import com.dordanix.yuerduo.activity.common.CommonDataListAdapter
import com.dordanix.yuerduo.bean.TransferOrderBean
import com.dordanix.yuerduo.net.GsonDialogHttpCallback
import com.dordanix.yuerduo.net.HttpCall
import com.dordanix.yuerduo.net.ResultHolder
import com.dordanix.yuerduo.constant.URLConstant
import kotlinx.android.synthetic.main.activity_transfer_list.view.*
import org.jetbrains.anko.onClick
import org.jetbrains.anko.startActivityForResult
import org.jetbrains.anko.toast

class TransferListAdapter(val activity: Activity) : CommonDataListAdapter<TransferOrderBean, TransferListAdapter.ItemViewHolder>() {

    override fun onBindViewHolder(holder: ItemViewHolder, dataList: MutableList<TransferOrderBean>, position: Int) {
        val bean = dataList[position]
        holder.itemView.apply {
            // The tag is rewritten on every bind, so a recycled holder's click reads the bean now
            // shown in that row.
            tag = bean

            tv_title_small.text = bean.billCode
            tv_date.text = bean.addtimeStr
            tv_state.text = bean.getStateStr(bean.status)

            tv_title_out.text = "${bean.outCustomerName}"
            tv_title_in.text = "${bean.inCustomerName}"
        }
    }

    override fun onCreateItemHolder(parent: ViewGroup?, viewType: Int): ItemViewHolder {
        return ItemViewHolder(LayoutInflater.from(activity).inflate(R.layout.activity_transfer_list, parent, false))
    }

    inner class ItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        init {
            itemView.onClick {
                val bean = itemView.tag as TransferOrderBean
                // No parameters are sent, and the dialog callback gets an empty message text; a
                // failure only toasts the message and opens nothing.
                HttpCall.request(activity, URLConstant.SHIPPING_ORDER_IS_SALES_MAN, null, object : GsonDialogHttpCallback<IsSalesMan>(activity, "") {
                    override fun onFailure(msg: String, errorCode: Int) {
                        super.onFailure(msg, errorCode)
                        activity.toast(msg)
                    }

                    override fun onSuccess(result: ResultHolder<IsSalesMan>) {
                        super.onSuccess(result)
                        if (result.data != null) {
                            // Launched with TransferListActivity.ACTION_FINISH as the request
                            // code, and the detail screen sets RESULT_OK after a status change.
                            // "myself" is always true from this list, which makes the detail
                            // screen offer cancel rather than agree and reject.
                            activity.startActivityForResult<TransferOrderDetailActivity>(
                                    TransferListActivity.ACTION_FINISH,
                                    "data" to bean,
                                    "myself" to true,
                                    "isSaleMan" to result.data.isSalesMan
                            )
                        }
                    }
                })
            }
        }
    }
}
