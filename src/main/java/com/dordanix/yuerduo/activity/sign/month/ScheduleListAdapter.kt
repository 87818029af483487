/*
 * Shows each scheduling strategy as a row with its name, its working hours and a check mark. Holds
 * the selected strategy id, which ScheduleListActivity sets at start and reads back on confirm.
 * Tapping a row stores that row's strategy id and redraws the whole list, so the mark moves to the
 * tapped row.
 */
package com.dordanix.yuerduo.activity.sign.month

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.dordanix.yuerduo.R
import com.dordanix.yuerduo.activity.common.CommonDataListAdapter
import com.dordanix.yuerduo.bean.ScheduleStrategyBean

import org.jetbrains.anko.onClick

class ScheduleListAdapter : CommonDataListAdapter<ScheduleStrategyBean, ScheduleListAdapter.ItemViewHolder>() {
    /**
     * Strategy id drawn with the finished mark; each bean.id is compared against it during
     * binding.
     */
    var selectStrategyId:Int? =0
    fun setSelectId(id:Int?){
        selectStrategyId  = id
    }

    fun getSelectId(): Int? {
        return selectStrategyId
    }

    override fun onBindViewHolder(holder: ItemViewHolder, dataList: MutableList<ScheduleStrategyBean>, position: Int) {
        val bean:ScheduleStrategyBean = dataList[position]
        val itemView = holder.itemView
        itemView.findViewById<TextView>(R.id.tv_strategy_name).text =bean.policyName
        // workingSystem 2 adds a second range from workingTime2 to closingTime2; any other value
        // shows only the first range.
        if(bean.workingSystem ==2){//分为两段工作
            itemView.findViewById<TextView>(R.id.tv_strategy_info).text = String.format("工作时间：%s 至 %s , %s 至 %s",bean.workingTime,bean.closingTime,bean.workingTime2,bean.closingTime2)
        }else{//正常的一天一段
            itemView.findViewById<TextView>(R.id.tv_strategy_info).text =String.format("工作时间：%s 至 %s",bean.workingTime,bean.closingTime)
        }
        // For example, with selectStrategyId 3, rows whose id is 3 get visit_finish and every
        // other row gets visit_unfinish.
        if(bean.id != selectStrategyId){
            itemView.findViewById<ImageView>(R.id.iv_schedule_ok).setImageResource(R.drawable.visit_unfinish)
        }else{
            itemView.findViewById<ImageView>(R.id.iv_schedule_ok).setImageResource(R.drawable.visit_finish)
        }
        // The click listener in ItemViewHolder reads this tag, so a click acts on the bean last
        // bound to this row.
        holder.itemView.tag =bean
    }

    override fun onCreateItemHolder(parent: ViewGroup?, viewType: Int): ItemViewHolder {
        val inflate = LayoutInflater.from(parent?.context).inflate(R.layout.activity_schedule_list_adapter,parent,false)
        return ItemViewHolder(inflate)
    }

    inner class ItemViewHolder(itemView:View):RecyclerView.ViewHolder(itemView){
        init {
            // The listener is set once per holder and reads the tag only when clicked, so it
            // follows view recycling; notifyDataSetChanged rebinds every row, which clears the
            // mark on the previously selected row.
            itemView.onClick {
                var bean:ScheduleStrategyBean = itemView.tag as ScheduleStrategyBean
                selectStrategyId = bean.id
                notifyDataSetChanged()
            }
        }
    }
}
