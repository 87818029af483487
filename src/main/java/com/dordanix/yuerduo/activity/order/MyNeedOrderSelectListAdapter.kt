/*
 * Binds each order row of the selection list and turns row taps into selection changes on the
 * owning activity. Binding derives a piece count and a price line from the bean and stores the
 * bean in the row's tag. The holder's click handler reads that tag, flips the bean's checked flag
 * and its membership in the activity's selectedList, then redraws all rows.
 */
package com.dordanix.yuerduo.activity.order

import android.app.Activity
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.dordanix.yuerduo.R
import com.dordanix.yuerduo.activity.common.CommonDataListAdapter
import com.dordanix.yuerduo.bean.OrderBean
import com.dordanix.yuerduo.util.WeekUtils

import java.util.Date

import org.jetbrains.anko.onClick

class MyNeedOrderSelectListAdapter(val activity: Activity) : CommonDataListAdapter<OrderBean, MyNeedOrderSelectListAdapter.ItemViewHolder>() {

    override fun onBindViewHolder(holder: ItemViewHolder, dataList: MutableList<OrderBean>, position: Int) {
        val bean = dataList[position]

        // count sums pieces across the order goods, gift and rebate lists, skipping any list that
        // is null; amount is only the order total, not summed from the goods.
        var count = 0
        var amount = 0.0
        amount += bean.orderAmount
        bean.orderGoodsList?.forEach {
            // A bag entry counts its own quantity times each inner item's quantity: a bag with
            // goodsNum 2 holding items of 1 and 3 adds 2*1 + 2*3 = 8. A plain entry adds goodsNum
            // as is.
            if (it.bag) {
                it.giftGoodsList.forEach { item ->
                    count += it.goodsNum * item.goodsNum
                }
            } else {
                count += it.goodsNum
            }
        }
        bean.giftList?.forEach {
            if (it.bag) {
                it.giftGoodsList.forEach { item ->
                    count += it.goodsNum * item.goodsNum
                }
            } else {
                count += it.goodsNum
            }
        }

        bean.rebateGoodsList?.forEach {
            if (it.bag) {
                it.giftGoodsList.forEach { item ->
                    count += it.goodsNum * item.goodsNum
                }
            } else {
                count += it.goodsNum
            }
        }

        // The click handler reads the bound bean back from this tag, so it must be set on every
        // bind before a tap.
        holder.itemView.tag = bean

        if (bean.checked) {
            holder.itemView.findViewById<ImageView>(R.id.checkbox).setImageResource(R.drawable.icon_choice)
        } else {
            holder.itemView.findViewById<ImageView>(R.id.checkbox).setImageResource(R.drawable.icon_choice_no)
        }

        holder.itemView.findViewById<TextView>(R.id.tv_title_small).setText(bean.orderSn)
        // addTime is either an already formatted date or a timestamp in milliseconds
        if(bean.addTime?.contains("-")?:true){
            holder.itemView.findViewById<TextView>(R.id.tv_date).setText(bean.addTime)
        }else {
            val date = Date()
            date.time = bean.addTime!!.toLong()
            val dateStr = WeekUtils.getTimeStamp(date, "yyyy-MM-dd HH:mm:ss")
            holder.itemView.findViewById<TextView>(R.id.tv_date).setText(dateStr)
        }
        holder.itemView.findViewById<TextView>(R.id.tv_state).setText(bean.stateName)

        holder.itemView.findViewById<TextView>(R.id.tv_title).setText(bean.channelName)
        holder.itemView.findViewById<TextView>(R.id.tv_count).setText("共" + count + "件商品")
        // Formats with two decimals, so an orderAmount of 12.5 shows as ￥12.50.
        holder.itemView.findViewById<TextView>(R.id.tv_money).setText("合计：" + String.format("￥%.2f", amount))
    }

    override fun onCreateItemHolder(parent: ViewGroup?, viewType: Int): ItemViewHolder {
        return ItemViewHolder(LayoutInflater.from(activity).inflate(R.layout.layout_item_my_need_order_select, parent, false))
    }


    inner class ItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        init {
            itemView.onClick {
                val bean = itemView.tag as OrderBean

                // Flipping the flag here and adding or removing below keep checked and list
                // membership in step only while both started in step.
                bean.checked = !bean.checked
                // The cast requires the adapter's activity to be a MyNeedOrderSelectListActivity,
                // or it throws.
                val indexOf = (activity as MyNeedOrderSelectListActivity).selectedList.indexOf(bean)
                // indexOf relies on OrderBean equality, so an equal bean already in the list is
                // removed rather than added.
                if(indexOf==-1){
                    (activity as MyNeedOrderSelectListActivity).selectedList.add(bean)
                }else{
                    (activity as MyNeedOrderSelectListActivity).selectedList.removeAt(indexOf)
                }
                // Rebinds every row so the tapped row's checkbox icon shows the new checked value.
                notifyDataSetChanged()
            }
        }

    }

}
