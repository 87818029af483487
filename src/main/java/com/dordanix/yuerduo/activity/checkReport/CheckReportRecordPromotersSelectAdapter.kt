/*
 * Lists a report's subject items as tappable rows for picking one in
 * CheckReportRecordPromotersSelectActivity. onBindViewHolder hands each position to the inner
 * ViewHolder, which reads the item from the adapter's dataList and fills the row's title and state
 * views. A tap passes the row's bound item back to the hosting activity through setOk. addTime
 * must be set on the adapter before binding, because every row displays that one shared value.
 */
package com.dordanix.yuerduo.activity.checkReport

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.dordanix.yuerduo.R
import com.dordanix.yuerduo.activity.common.CommonDataListAdapter
import com.dordanix.yuerduo.bean.CheckReportRecordBean
import org.jetbrains.anko.onClick

class CheckReportRecordPromotersSelectAdapter : CommonDataListAdapter<CheckReportRecordBean.SubjectItem, CheckReportRecordPromotersSelectAdapter.ViewHolder>() {

    var topTitle: String? = null
    var addTime: String? = null
    var planBean: CheckReportRecordBean.SubjectItem ?= null


    /**
     * The dataList parameter is ignored; bindData reads the item by position from the adapter's
     * own dataList, which the inner class can reach.
     */
    override fun onBindViewHolder(holder: ViewHolder, dataList: MutableList<CheckReportRecordBean.SubjectItem>, position: Int) = holder.bindData(position)

    override fun onCreateItemHolder(parent: ViewGroup?, viewType: Int): ViewHolder {
        val view: View = LayoutInflater.from(parent?.context).inflate(R.layout.list_item_check_report_promoter, parent, false)
        return ViewHolder(view)
    }

    inner class ViewHolder(itemView : View?) : RecyclerView.ViewHolder(itemView){

        init {
            // Rows only report a selection when the item view's context is a
            // CheckReportRecordPromotersSelectActivity. Under any other host the safe cast gives
            // null and a tap does nothing.
            itemView?.onClick {
                (itemView.context as? CheckReportRecordPromotersSelectActivity)?.setOk(bean!!)
            }
        }

        var bean:CheckReportRecordBean.SubjectItem?=null

        fun bindData(position:Int){

            // The bound item is kept in bean so the click handler set up in init can read
            // whichever item this reused holder currently shows.
            bean = dataList[position]
            bean?.let {
                with(itemView){
                    findViewById<TextView>(R.id.tv_title).text = it.subjectName
                    // Every row shows the same adapter-wide addTime in the state view rather than
                    // a value from its own item.
                    findViewById<TextView>(R.id.tv_checkState).text = addTime
                    findViewById<TextView>(R.id.tv_checkState).setTextColor(itemView.context.getResources().getColor(R.color.orange_deep))
                }
            }
        }
    }

}
