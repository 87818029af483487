/*
 * Binds SumOfBusinessBean records into rows of layout_item_sum_of_business. Each record holds a
 * named total and up to three named sub-totals in children. onBindViewHolder writes the headline
 * name and amount, resets the child area, and then fills one child line per entry. The second and
 * third lines are shown only when that many children exist. The bean is stored in the row's tag
 * while binding.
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
import com.dordanix.yuerduo.bean.SumOfBusinessBean
import com.dordanix.yuerduo.extention.getResColor
import org.jetbrains.anko.onClick

class MySumOfBusinessListAdapter(val activity: Activity) :
        CommonDataListAdapter<SumOfBusinessBean, MySumOfBusinessListAdapter.ItemViewHolder>() {
    /**
     * 每一项的ViewHolder
     */
    inner class ItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        init {
            itemView.onClick {
                val bean = itemView.tag as SumOfBusinessBean
            }
        }
    }


    override fun onBindViewHolder(holder: ItemViewHolder, dataList: MutableList<SumOfBusinessBean>, position: Int) {
        val bean = dataList[position]
        val itemView = holder.itemView
        itemView.tag = bean
        itemView.findViewById<TextView>(R.id.tv_title).text = bean.name
        // amount is assigned to the text as it is, so it is shown exactly as stored, without
        // formatting.
        itemView.findViewById<TextView>(R.id.tv_num_or_amount).text = bean.amount
        itemView.findViewById<TextView>(R.id.tv_num_or_amount).setTextColor(getResColor(itemView.context, R.color.red))

        for (id in intArrayOf(R.id.childrenLayout2, R.id.childrenLayout3)) itemView.findViewById<LinearLayout>(id).visibility = View.GONE
        itemView.findViewById<TextView>(R.id.tv_title_small1).text = ""
        itemView.findViewById<TextView>(R.id.tv_num_or_amount_small1).text = ""
        // With null or empty children the row stays in the reset state: one blank child line, and
        // the other two hidden.
        if (!bean.children.isNullOrEmpty()) {

            // Only sizes 1 to 3 have a branch. A list of four or more children matches none of
            // them, so the row shows no child values at all.
            when (bean.children.size) {
                1 -> {
                    itemView.findViewById<TextView>(R.id.tv_title_small1).text = bean.children[0].name
                    itemView.findViewById<TextView>(R.id.tv_num_or_amount_small1).text = bean.children[0].amount
                }
                2 -> {
                    itemView.findViewById<TextView>(R.id.tv_title_small1).text = bean.children[0].name
                    itemView.findViewById<TextView>(R.id.tv_num_or_amount_small1).text = bean.children[0].amount
                    itemView.findViewById<LinearLayout>(R.id.childrenLayout2).visibility = View.VISIBLE
                    itemView.findViewById<TextView>(R.id.tv_title_small2).text = bean.children[1].name
                    itemView.findViewById<TextView>(R.id.tv_num_or_amount_small2).text = bean.children[1].amount
                }
                3 -> {
                    itemView.findViewById<TextView>(R.id.tv_title_small1).text = bean.children[0].name
                    itemView.findViewById<TextView>(R.id.tv_num_or_amount_small1).text = bean.children[0].amount
                    itemView.findViewById<LinearLayout>(R.id.childrenLayout2).visibility = View.VISIBLE
                    itemView.findViewById<TextView>(R.id.tv_title_small2).text = bean.children[1].name
                    itemView.findViewById<TextView>(R.id.tv_num_or_amount_small2).text = bean.children[1].amount
                    itemView.findViewById<LinearLayout>(R.id.childrenLayout3).visibility = View.VISIBLE
                    itemView.findViewById<TextView>(R.id.tv_title_small3).text = bean.children[2].name
                    itemView.findViewById<TextView>(R.id.tv_num_or_amount_small3).text = bean.children[2].amount
                }
            }


        }
    }

    /**
     * This is the same layout the product sales adapter inflates, which is why the binding code
     * refers to the same child view ids.
     */
    override fun onCreateItemHolder(parent: ViewGroup?, viewType: Int): ItemViewHolder {
        val view = LayoutInflater.from(activity).inflate(R.layout.layout_item_sum_of_business, parent, false)
        return ItemViewHolder(view)
    }
}
