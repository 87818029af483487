/*
 * Binds a list of IOU records whose first row is a summary and whose remaining rows are per-order
 * entries. getItemViewType makes position 0 type 0 and every other position type 1, and
 * onCreateItemHolder inflates the summary or entry layout to match. Tapping an entry requests its
 * details by order number over HTTP and, when data comes back, opens the delivery detail screen
 * for a result.
 */
package com.dordanix.yuerduo.activity.order

import android.app.Activity
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.dordanix.yuerduo.R
import com.dordanix.yuerduo.activity.common.CommonDataListAdapter
import com.dordanix.yuerduo.bean.DeliveryOrderBean
import com.dordanix.yuerduo.bean.WhiteStripsBean
import com.dordanix.yuerduo.constant.URLConstant
import com.dordanix.yuerduo.net.GsonDialogHttpCallback
import com.dordanix.yuerduo.net.HttpCall
import com.dordanix.yuerduo.net.ResultHolder
import org.jetbrains.anko.onClick
import org.jetbrains.anko.startActivityForResult
import org.jetbrains.anko.toast

class MyWhiteStripsListAdapter(val activity: MyWhiteStripsListActivity) : CommonDataListAdapter<WhiteStripsBean, MyWhiteStripsListAdapter.ItemHolder>() {

    override fun onBindViewHolder(holder: ItemHolder, dataList: MutableList<WhiteStripsBean>, position: Int) {
        val ctx = holder.itemView.context
        val itemBean = dataList[position]
        // The summary row reads totalRow and totalAmount from the bean at position 0 and sets no
        // tag, which makes its clicks do nothing.
        if (holder.itemViewType == 0 && position == 0) {
            (holder.itemView.findViewById(R.id.tv_jianshu) as TextView).text = itemBean.totalRow.toString()
            (holder.itemView.findViewById(R.id.tv_zongjine) as TextView).text = "￥%.2f".format(itemBean.totalAmount)
        } else {
            holder.itemView.tag = itemBean
            (holder.itemView.findViewById(R.id.tv_title) as TextView).text = itemBean.channelName
            (holder.itemView.findViewById(R.id.tv_title_small) as TextView).text = itemBean.orderSn
            (holder.itemView.findViewById(R.id.tv_date) as TextView).text = itemBean.deliveryTime
            (holder.itemView.findViewById(R.id.tv_money) as TextView).text = "￥%.2f".format(itemBean.receiptAmount)
            // iousState maps 0, 1 and 2 to not handed in, not collected and collected; any other
            // value leaves the state text as the layout or an earlier bind left it.
            when (itemBean.iousState) {
                0 -> (holder.itemView.findViewById(R.id.tv_state) as TextView).text = "未上缴"
                1 -> (holder.itemView.findViewById(R.id.tv_state) as TextView).text = "未领取"
                2 -> (holder.itemView.findViewById(R.id.tv_state) as TextView).text = "已领取"
            }
        }

    }

    override fun onCreateItemHolder(parent: ViewGroup?, viewType: Int): ItemHolder {
        // Inflating from the activity makes each item view's context the activity, which the click
        // handler casts to Activity for the loading dialog.
        val inflater = LayoutInflater.from(activity)
        val view = if (viewType == 0) inflater.inflate(R.layout.layout_item_my_strips_total, parent, false)
        else inflater.inflate(R.layout.layout_item_my_strips_freight, parent, false)
        return ItemHolder(view)
    }

    override fun getItemViewType(position: Int): Int {
        if (position == 0)
            return 0
        else
            return 1
    }

    inner class ItemHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        init {
            itemView.onClick {
                // Untagged views, namely the summary row, make the as? cast yield null, so the
                // click returns early.
                val bean = itemView.tag as? WhiteStripsBean ?: return@onClick
                HttpCall.request(itemView.context, URLConstant.QUERY_MY_IOUS_DETAILS, mapOf("orderSn" to bean.orderSn), object : GsonDialogHttpCallback<DeliveryOrderBean>(itemView.context as Activity, "加载中...") {

                    override fun onFailure(msg: String, errorCode: Int) {
                        super.onFailure(msg, errorCode)
                        // The toast follows the callback's own failure handling, and nothing is
                        // started.
                        itemView.context.toast(msg)
                    }

                    override fun onSuccess(result: ResultHolder<DeliveryOrderBean>) {
                        super.onSuccess(result)
                        // The detail screen opens only when the response carries data, which is
                        // passed as the "OrderBean" extra with request code TYPE_ADD.
                        if (result.data != null) {
                            activity.startActivityForResult<DeliveryDetailActivity>(MyWhiteStripsListActivity.TYPE_ADD, "OrderBean" to result.data)
                        }
                    }
                })
            }
        }
    }
}
