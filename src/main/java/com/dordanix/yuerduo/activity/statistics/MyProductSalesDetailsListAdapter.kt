/*
 * Binds ProductSalesDetailsBean records to rows of the layout_item_sum_of_business layout, which
 * MySumOfBusinessListAdapter inflates as well. onCreateItemHolder inflates a row, and
 * onBindViewHolder fills it from the bean at the given position. Each row shows two child lines as
 * a fixed pair: sales volume and sales amount.
 */
package com.dordanix.yuerduo.activity.statistics

import android.app.Activity
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.dordanix.yuerduo.R
import com.dordanix.yuerduo.activity.common.CommonDataListAdapter
import com.dordanix.yuerduo.bean.ProductSalesDetailsBean
import com.dordanix.yuerduo.extention.getResColor
import org.jetbrains.anko.onClick

class MyProductSalesDetailsListAdapter(val activity: Activity) :
        CommonDataListAdapter<ProductSalesDetailsBean, MyProductSalesDetailsListAdapter.ItemViewHolder>() {
    /**
     * 每一项的ViewHolder
     */
    inner class ItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        init {
            itemView.onClick {
                val bean = itemView.tag as ProductSalesDetailsBean
            }
        }
    }


    override fun onBindViewHolder(holder: ItemViewHolder, dataList: MutableList<ProductSalesDetailsBean>, position: Int) {
        val bean = dataList[position]
        val itemView = holder.itemView
        itemView.tag = bean

        itemView.findViewById<TextView>(R.id.tv_title).text = bean.name//产品名称
        // Both lines are made visible on every bind, whatever the layout's default is, so each row
        // always shows the pair; childrenLayout3 is not touched here.
        itemView.findViewById<LinearLayout>(R.id.childrenLayout1).visibility = View.VISIBLE
        itemView.findViewById<LinearLayout>(R.id.childrenLayout2).visibility = View.VISIBLE
        itemView.findViewById<TextView>(R.id.tv_title_small1).text = "销售量:"
        itemView.findViewById<TextView>(R.id.tv_title_small2).text = "销售额:"
        // totalNum and totalAmount are shown in their toString form, with no unit or number
        // formatting applied.
        itemView.findViewById<TextView>(R.id.tv_num_or_amount_small1).text = bean.totalNum.toString()
        itemView.findViewById<TextView>(R.id.tv_num_or_amount_small2).text = bean.totalAmount.toString()

        // Each line gets its own colour, so volume and amount can be told apart.
        itemView.findViewById<TextView>(R.id.tv_num_or_amount_small1).setTextColor(getResColor(itemView.context, R.color.blue_green))
        itemView.findViewById<TextView>(R.id.tv_num_or_amount_small2).setTextColor(getResColor(itemView.context, R.color.orange_deep))
    }

    /**
     * attachToRoot is false, so the parent only supplies layout params; the RecyclerView adds the
     * view itself.
     */
    override fun onCreateItemHolder(parent: ViewGroup?, viewType: Int): ItemViewHolder {
        val view = LayoutInflater.from(activity).inflate(R.layout.layout_item_sum_of_business, parent, false)
        return ItemViewHolder(view)
    }
}
