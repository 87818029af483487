/*
 * Binds MyNeedBean rows into layout_my_need_list_item views for MyNeedListActivity. Each bind
 * looks up the item's TextViews by id and fills them from the bean at that position, showing the
 * on-road label and count only when staffType is not 2.
 */
package com.dordanix.yuerduo.activity.order

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.dordanix.yuerduo.R
import com.dordanix.yuerduo.activity.common.CommonDataListAdapter
import com.dordanix.yuerduo.bean.MyNeedBean

class MyNeedListAdapter(activity: MyNeedListActivity) : CommonDataListAdapter<MyNeedBean,MyNeedListAdapter.ItemHolder>(){
    val activity: MyNeedListActivity = activity

    /**
     * Here tv_order_num shows orderNumStr and tv_stock_num shows allStockNumStr, which is the
     * reverse of the available-sale adapter.
     */
    override fun onBindViewHolder(holder: ItemHolder, dataList: MutableList<MyNeedBean>, position: Int) {
        val actualPosition = position
        val bean = dataList[actualPosition]
        val context = holder.itemView.context
        holder.itemView.tag = bean
        holder.itemView.findViewById<TextView>(R.id.tv_good_name).text = bean.goodsName
        holder.itemView.findViewById<TextView>(R.id.tv_order_num).text = bean.orderNumStr
        // Visibility is set in both branches so a recycled view that was hidden for a staffType 2
        // row shows its on-road fields again for other rows. A hidden row keeps its stale count
        // text.
        if(bean.staffType!=2){
            holder.itemView.findViewById<TextView>(R.id.tv_onroad_num).text = bean.myOrderNumStr
            holder.itemView.findViewById<TextView>(R.id.tv_onroad).visibility = View.VISIBLE
            holder.itemView.findViewById<TextView>(R.id.tv_onroad_num).visibility = View.VISIBLE
        }else{
            holder.itemView.findViewById<TextView>(R.id.tv_onroad).visibility = View.GONE

            holder.itemView.findViewById<TextView>(R.id.tv_onroad_num).visibility = View.GONE

        }

        holder.itemView.findViewById<TextView>(R.id.tv_stock_num).text = bean.allStockNumStr
        holder.itemView.findViewById<TextView>(R.id.tv_need_num).text = bean.needNumStr

    }


    /**
     * Passing attachToRoot as false leaves attaching to the RecyclerView, and parent is used only
     * for layout params.
     */
    override fun onCreateItemHolder(parent: ViewGroup?, viewType: Int): ItemHolder{
        val inflate = LayoutInflater.from(parent?.context).inflate(R.layout.layout_my_need_list_item,parent,false)
        return ItemHolder(inflate)
    }


    inner class ItemHolder(itemView: View) : RecyclerView.ViewHolder(itemView){

    }
}
