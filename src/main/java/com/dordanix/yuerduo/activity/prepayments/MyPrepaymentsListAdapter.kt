/*
 * Lists prepayment asset-flow records, formatting amounts to two decimals and coloring only the
 * newest balance. CommonDataListAdapter passes its data list into onBindViewHolder, and
 * onCreateItemHolder inflates the same row layout for every view type.
 */
package com.dordanix.yuerduo.activity.prepayments

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.dordanix.yuerduo.R
import com.dordanix.yuerduo.activity.common.CommonDataListAdapter
import com.dordanix.yuerduo.bean.AssetFlow
import com.dordanix.yuerduo.extention.getResColor

import kotlinx.android.synthetic.main.layout_my_prepayments_list_item.view.*
import org.jetbrains.anko.textColor

class MyPrepaymentsListAdapter : CommonDataListAdapter<AssetFlow, MyPrepaymentsListAdapter.ItemViewHolder>() {
    override fun onBindViewHolder(holder: ItemViewHolder, dataList: MutableList<AssetFlow>, position: Int) {
        val bean = dataList[position]
        holder.itemView.apply {
            tv_describe.text = bean.describe
            // "%.2f" rounds to two decimals using the default locale, so 3.5 shows as "3.50" and
            // 12.345 as "12.35" or "12.34" depending on binary rounding.
            tv_transactionAmount.text = String.format("%.2f", bean.transactionAmount)
            tv_transactionHour.text = bean.transactionHour
            tv_balance.text = String.format("余额：%.2f", bean.balance)
            // Only the first row's balance is colored by sign: zero or more uses orange_deep and
            // negative uses blue_green. Every other row is reset to textNormal, so a recycled view
            // does not keep the first row's color.
            if (position == 0) {
                tv_balance.setTextColor(
                        if (bean.balance >= 0) getResColor(context, R.color.orange_deep)
                        else getResColor(context, R.color.blue_green)
                )
            } else {
                tv_balance.textColor = getResColor(context, R.color.textNormal)
            }
        }
    }

    override fun onCreateItemHolder(parent: ViewGroup?, viewType: Int): ItemViewHolder {
        val view = LayoutInflater.from(parent?.context).inflate(R.layout.layout_my_prepayments_list_item, parent, false)
        return ItemViewHolder(view)
    }

    inner class ItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
