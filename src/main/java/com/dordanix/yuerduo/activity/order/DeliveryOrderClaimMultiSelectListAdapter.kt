/*
 * Binds delivery orders into checkable rows whose tick state mirrors membership in the activity's
 * selectedList. Each holder sets its click listeners once, and they read the row's current order
 * from itemView.tag, which every bind overwrites. Tapping the check area toggles that order in
 * selectedList, refreshes the activity's summary, and rebinds all rows. Tapping elsewhere opens
 * the order's detail screen with request code TYPE_CLAIM, and the activity handles the result in
 * onActivityResult.
 */
package com.dordanix.yuerduo.activity.order

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.dordanix.yuerduo.R
import com.dordanix.yuerduo.activity.common.CommonDataListAdapter
import com.dordanix.yuerduo.bean.DeliveryOrderBean
import kotlinx.android.synthetic.main.layout_delivery_order_multi_list_item.view.*
import org.jetbrains.anko.onClick
import org.jetbrains.anko.startActivityForResult

class DeliveryOrderClaimMultiSelectListAdapter(val activity: DeliveryOrderClaimMultiSelectActivity) : CommonDataListAdapter<DeliveryOrderBean, DeliveryOrderClaimMultiSelectListAdapter.ItemHolder>() {
    override fun onBindViewHolder(holder: ItemHolder, dataList: MutableList<DeliveryOrderBean>, position: Int) {
        val bean = dataList.get(position)
        holder.itemView.apply {
            //设置数据
            holder.itemView.tag = bean
            tv_title.text=bean.buyerName
            tv_title_small.text=bean.distributionBillCode
            tv_date.text = bean.addTimeStr
             tv_state.visibility = View.GONE
            tv_storage.text = bean.mathStorageName

            tv_freight.text ="运费："+ bean.freight
            // Same goodsType split as the activity's summary; with a null child list both counts
            // print as "null".
            val fitting=bean.distributionInvoiceChilds?.sumBy { if ("1".equals(it.goodsType)) (it.packingUnitGoodsNum+it.baseUnitGoodsNum)!! else 0 }
            val heaves=bean.distributionInvoiceChilds?.sumBy { if (!"1".equals(it.goodsType)) (it.packingUnitGoodsNum+it.baseUnitGoodsNum)!! else 0 }
            tv_sumNum.text="件数："+fitting.toString()+"+ "+heaves.toString()
                 // Membership is checked with equals. Since the checkbox itself ignores taps, its
                 // state changes only through selectedList and a rebind.
                 checkbox.setChecked(activity.selectedList.indexOf(bean)!=-1)
            checkbox.setClickable(false)
        }
    }

    override fun onCreateItemHolder(parent: ViewGroup?, viewType: Int): ItemHolder {
        val inflate = LayoutInflater.from(parent?.context).inflate(R.layout.layout_delivery_order_multi_list_item, parent, false)
        return ItemHolder(inflate)
    }

    inner class ItemHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        init {
            itemView.layout_check.onClick {
                val holder = itemView.tag as DeliveryOrderBean
                // Toggles the order: adds it if absent, otherwise removes the matching entry.
                val indexOf = activity.selectedList.indexOf(holder)
                if (indexOf == -1) {
                    activity.selectedList.add(holder)
                } else {
                    activity.selectedList.removeAt(indexOf)
                }
                activity.onOrderChange()
                // Rebinds every row so the checkbox reflects the updated selection.
                notifyDataSetChanged();
            }
            itemView.onClick {
                activity.startActivityForResult<DeliveryDetailActivity>(
                    DeliveryOrderListActivity.TYPE_CLAIM,
                    "OrderBean" to itemView.tag as DeliveryOrderBean
                )
            }
        }
    }
}
