/*
 * Binds delivery orders into list rows showing buyer name, bill code, time text and storage name,
 * with the state label removed. Tapping a row opens DeliveryDetailActivity for a result, passing
 * the row's order under the "OrderBean" extra. The request code is
 * DeliveryOrderListActivity.TYPE_CLAIM, and the result returns to the
 * DeliveryOrderClaimListActivity that owns this adapter.
 */
package com.dordanix.yuerduo.activity.order

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.dordanix.yuerduo.R
import com.dordanix.yuerduo.activity.common.CommonDataListAdapter
import com.dordanix.yuerduo.bean.DeliveryOrderBean
import kotlinx.android.synthetic.main.layout_delivery_order_list_item.view.*
import org.jetbrains.anko.sdk15.listeners.onClick
import org.jetbrains.anko.startActivityForResult

class DeliveryOrderClaimListAdapter(val activity: DeliveryOrderClaimListActivity) : CommonDataListAdapter<DeliveryOrderBean, DeliveryOrderClaimListAdapter.ItemHolder>() {
    override fun onBindViewHolder(holder: ItemHolder, dataList: MutableList<DeliveryOrderBean>, position: Int) {
        val bean = dataList[position]
        val context = holder.itemView.context
        // Holders are reused, so the click handler reads the current order from this tag.
        holder.itemView.tag = bean
        holder.itemView.tv_title.text = bean.buyerName
        holder.itemView.tv_title_small.text = bean.distributionBillCode
        holder.itemView.tv_date.text = bean.addTimeStr
        // GONE removes the state label from the layout.
        holder.itemView.tv_state.visibility = View.GONE
        holder.itemView.tv_storage.text = bean.mathStorageName
    }

    override fun onCreateItemHolder(parent: ViewGroup?, viewType: Int): ItemHolder {
        // Inflating with the parent but without attaching gives the row the parent's layout
        // params; the RecyclerView attaches it later.
        val inflate = LayoutInflater.from(parent?.context).inflate(R.layout.layout_delivery_order_list_item, parent, false)
        return ItemHolder(inflate)
    }

    inner class ItemHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        init {
            itemView.onClick {
                // Started from the activity, not the item context, so the result goes to that
                // activity's onActivityResult.
                activity.startActivityForResult<DeliveryDetailActivity>(DeliveryOrderListActivity.TYPE_CLAIM,
                        "OrderBean" to (itemView.tag as DeliveryOrderBean))
            }
        }
    }
}
