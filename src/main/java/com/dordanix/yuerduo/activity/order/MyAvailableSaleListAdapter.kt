/*
 * Binds MyNeedBean rows into layout_my_available_sale_list_item views for
 * MyAvailableSaleListActivity. onCreateItemHolder inflates a bare holder, and onBindViewHolder
 * looks each TextView up by id on every bind, filling it from the bean at that position. The
 * on-road label and count appear only for beans whose staffType is not 2.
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

class MyAvailableSaleListAdapter(activity: MyAvailableSaleListActivity) : CommonDataListAdapter<MyNeedBean,MyAvailableSaleListAdapter.ItemHolder>(){
    val activity: MyAvailableSaleListActivity = activity

    /**
     * Here tv_order_num gets allStockNumStr and tv_stock_num gets orderNumStr, which is the
     * reverse of MyNeedListAdapter's mapping.
     */
    override fun onBindViewHolder(holder: ItemHolder, dataList: MutableList<MyNeedBean>, position: Int) {
        val actualPosition = position
        val bean = dataList[actualPosition]
        val context = holder.itemView.context
        // The bound bean is stored on the item view so any code holding the view can read the
        // row's data back.
        holder.itemView.tag = bean
        holder.itemView.findViewById<TextView>(R.id.tv_good_name).text = bean.goodsName
        holder.itemView.findViewById<TextView>(R.id.tv_order_num).text = bean.allStockNumStr
        // Both branches set visibility because holders are recycled: a view hidden for a staffType
        // 2 row must be made visible again when reused for another row. The else branch leaves the
        // old count text in place, but it is hidden.
        if(bean.staffType!=2){
            holder.itemView.findViewById<TextView>(R.id.tv_onroad_num).text = bean.myOrderNumStr
            holder.itemView.findViewById<TextView>(R.id.tv_onroad).visibility = View.VISIBLE
            holder.itemView.findViewById<TextView>(R.id.tv_onroad_num).visibility = View.VISIBLE
        }else{
            holder.itemView.findViewById<TextView>(R.id.tv_onroad).visibility = View.GONE

            holder.itemView.findViewById<TextView>(R.id.tv_onroad_num).visibility = View.GONE

        }

        holder.itemView.findViewById<TextView>(R.id.tv_stock_num).text = bean.orderNumStr
        holder.itemView.findViewById<TextView>(R.id.tv_need_num).text = bean.needNumStr

    }


    /**
     * Passing attachToRoot as false lets the RecyclerView attach the view itself, while parent
     * still supplies the layout params.
     */
    override fun onCreateItemHolder(parent: ViewGroup?, viewType: Int): ItemHolder{
        val inflate = LayoutInflater.from(parent?.context).inflate(R.layout.layout_my_available_sale_list_item,parent,false)
        return ItemHolder(inflate)
    }


    inner class ItemHolder(itemView: View) : RecyclerView.ViewHolder(itemView){

    }
}
