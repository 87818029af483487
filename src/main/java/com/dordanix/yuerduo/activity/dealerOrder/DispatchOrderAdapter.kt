/*
 * Shows each combined order as a checkable row, with the selection kept in the activity's
 * selectedList rather than in the adapter. On bind, a row's checkbox is set from whether its order
 * is in that list. A tap on a row adds or removes its order, calls activity.setTotal, then redraws
 * every row. The row's tag carries the bound order from onBindViewHolder to the click handler.
 */
package com.dordanix.yuerduo.activity.dealerOrder

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.dordanix.yuerduo.R
import com.dordanix.yuerduo.activity.common.CommonDataListAdapter
import com.dordanix.yuerduo.bean.CombinedOrderBean
import com.dordanix.yuerduo.widget.CheckBoxView
import java.text.SimpleDateFormat
import java.util.Locale
import org.jetbrains.anko.onClick

class DispatchOrderAdapter(val activity: DispatchOrderActivity) : CommonDataListAdapter<CombinedOrderBean, DispatchOrderAdapter.ItemViewHolder>() {
    override fun onBindViewHolder(holder: DispatchOrderAdapter.ItemViewHolder, dataList: MutableList<CombinedOrderBean> , position: Int) {
        val dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA)
        val data = dataList[position]
        // Holders are recycled, so the click handler reads the order from the tag instead of
        // keeping the first one it saw.
        holder.itemView.tag = data
        val item = holder.itemView;
        item.findViewById<TextView>(R.id.tv_title).text= data.buyerName;
        item.findViewById<TextView>(R.id.tv_state).text= if((data.stateType==1)) "待配送" else ""
        // Base and packing unit counts are summed separately for children whose goodsType is "1"
        // and for all others. For example, children ("1", 2+1) and ("2", 3+0) show "件数：3+ 3". If
        // distributionInvoiceChilds is null, both sums are null and the template prints "null".
        var num_1 = data.distributionInvoiceChilds?.sumBy { if ("1".equals(it.goodsType)) it.baseUnitGoodsNum + it.packingUnitGoodsNum else 0 }
        var num_other = data.distributionInvoiceChilds?.sumBy { if (!"1".equals(it.goodsType)) it.baseUnitGoodsNum + it.packingUnitGoodsNum else 0 }
        item.findViewById<TextView>(R.id.tv_title_small).text= "件数：${num_1}+ $num_other"
        item.findViewById<TextView>(R.id.tv_date).text= data.addTimeStr
        item.findViewById<TextView>(R.id.tv_order_manager_billcode).visibility= View.GONE
        System.out.print(activity.selectedList.size.toString())
        // indexOf matches by equals, so an equal bean from a refreshed list still shows as
        // checked. The checkbox is not clickable, so a tap on the row is the only way to toggle
        // it.
        item.findViewById<CheckBoxView>(R.id.checkbox).checked = (activity.selectedList.indexOf(data) != -1)
        item.findViewById<CheckBoxView>(R.id.checkbox).isClickable = false
        }

    override fun onCreateItemHolder(parent: ViewGroup?, viewType: Int):DispatchOrderAdapter. ItemViewHolder {
        val view = LayoutInflater.from(activity).inflate(R.layout.layout_item_combined_order_checkable, parent, false)
        return ItemViewHolder(view)
    }

    inner class ItemViewHolder( itemView: View):  RecyclerView.ViewHolder(itemView)  {
        init {
            itemView.onClick {
                val bean = itemView.tag as CombinedOrderBean
                // An index of -1 means the order is not selected, so it is added; otherwise it is
                // removed at the index found.
                val position = activity.selectedList.indexOf(bean)
                if(position == -1){
                    activity.selectedList.add(bean)
                }else{
                    activity.selectedList.removeAt(position);
                }
                // setTotal runs after the list has changed so the totals include this tap. The
                // full refresh then updates every checkbox.
                activity.setTotal()
                notifyDataSetChanged()
            }
        }
    }
}
