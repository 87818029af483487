/*
 * Shows combined orders as checkable rows whose selection lives in the activity's selectedList
 * rather than in the adapter. Binding reads that list to set each checkbox, and tapping a row
 * toggles the bean in the list, asks the activity to recompute its total, then redraws every row.
 */
package com.dordanix.yuerduo.activity.dealerOrder

import android.annotation.SuppressLint
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.dordanix.yuerduo.R
import com.dordanix.yuerduo.activity.common.CommonDataListAdapter
import com.dordanix.yuerduo.bean.CombinedOrderBean
import com.dordanix.yuerduo.widget.CheckBoxView
import org.jetbrains.anko.onClick
import java.text.SimpleDateFormat
import java.util.Locale

class DealerCombinedOrderAddAdapter(val activity: DealerCombinedOrderAddActivity) :
        CommonDataListAdapter<CombinedOrderBean, DealerCombinedOrderAddAdapter.ItemViewHolder>() {

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: ItemViewHolder, dataList: MutableList<CombinedOrderBean>, position: Int) {
        val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA)
        val bean = dataList[position]
        val itemView = holder.itemView
        itemView.run {
            // The click listener is attached once per holder, so the current bean is stored in the
            // tag for it to read after recycling.
            tag = bean
            findViewById<TextView>(R.id.tv_title).text = bean.buyerName
            findViewById<TextView>(R.id.tv_state).text = if (bean.stateType == 1) "待配送" else ""
            // Items with goodsType "1" count as large and all others as small, each adding packing
            // plus base units. For example, a "1" item with 2+3 and a "2" item with 1+0 display
            // "件数：5+ 1".
            val totalLargeNum = bean?.distributionInvoiceChilds?.sumBy { if ("1" == it.goodsType) it.packingUnitGoodsNum + it.baseUnitGoodsNum else 0 }
            val totalSmallNum = bean?.distributionInvoiceChilds?.sumBy { if ("1" != it.goodsType) it.packingUnitGoodsNum + it.baseUnitGoodsNum else 0 }
            findViewById<TextView>(R.id.tv_title_small).text = "件数：${totalLargeNum}+ ${totalSmallNum}"
            findViewById<TextView>(R.id.tv_date).text = bean.addTimeStr
            findViewById<TextView>(R.id.tv_order_manager_billcode).visibility = View.GONE
            print("${activity.selectedList.size}")
            findViewById<CheckBoxView>(R.id.checkbox).checked = activity.selectedList.indexOf(bean) != -1
            // Taps reach the row's click handler instead, so selection changes only through the
            // toggle below.
            findViewById<CheckBoxView>(R.id.checkbox).isClickable = false
        }

    }

    override fun onCreateItemHolder(parent: ViewGroup?, viewType: Int): ItemViewHolder {
        val view = LayoutInflater.from(activity).inflate(R.layout.layout_item_combined_order_checkable, parent, false)
        return ItemViewHolder(view)
    }

    inner class ItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        init {
            itemView.onClick {
                val bean = itemView.tag as CombinedOrderBean
                // Lookup uses the bean's equals; an absent bean is added, otherwise its first
                // match is removed.
                val indexOf = activity.selectedList.indexOf(bean)
                if (indexOf == -1) {
                    activity.selectedList.add(bean)
                } else {
                    activity.selectedList.removeAt(indexOf)
                }
                activity.setTotal()
                // Redraws every row so each checkbox matches the updated list.
                notifyDataSetChanged()
            }
        }
    }
}
