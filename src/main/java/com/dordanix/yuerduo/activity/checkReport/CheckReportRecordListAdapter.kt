/*
 * Adapter for the inspection record list: each row shows a record's channel name and addTimeStr,
 * and tapping a row opens CheckReportRecordPlanActivity with that record. Rows are inflated from
 * list_item_check_report_record. The holder fills them itself by reading the outer adapter's
 * dataList.
 */
package com.dordanix.yuerduo.activity.checkReport

import android.app.Activity
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.dordanix.yuerduo.R
import com.dordanix.yuerduo.activity.common.CommonDataListAdapter
import com.dordanix.yuerduo.bean.CheckReportRecordBean

import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Locale

import org.jetbrains.anko.onClick
import org.jetbrains.anko.startActivity

class CheckReportRecordListAdapter : CommonDataListAdapter<CheckReportRecordBean, CheckReportRecordListAdapter.ViewHoder>() {

    /**
     * Assigned by CheckReportRecordListActivity in onCreate, from its title or the default.
     */
    var topTitle: String? = null
    var visitIdList: MutableList<String> = ArrayList()

    /**
     * Hands off to the holder, which looks up the item by position in dataList rather than in the
     * passed list.
     */
    override fun onBindViewHolder(holder: ViewHoder, dataList: MutableList<CheckReportRecordBean>, position: Int) {
        holder.bindData(position)
    }


    override fun onCreateItemHolder(parent: ViewGroup?, viewType: Int): ViewHoder {
        val view = LayoutInflater.from(parent?.context).inflate(R.layout.list_item_check_report_record, parent, false)
        return ViewHoder(view)
    }

    inner class ViewHoder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * Keeps the last bound record, so the click handler set once in init opens the row's
         * current item even after recycling. Before any bind it is null, and a click does nothing.
         */
        var bean: CheckReportRecordBean? = null
        var dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA)
        fun bindData(position: Int) {
            bean = dataList[position]
            bean?.apply {
                itemView.findViewById<TextView>(R.id.tv_title).text = channelName.toString()
                itemView.findViewById<TextView>(R.id.tv_checkTime).text = addTimeStr
            }
        }

        init {
            // Casts the item view's context to Activity to start CheckReportRecordPlanActivity,
            // passing the record as the "bean" extra.
            itemView.onClick {
                val b = bean
                if (b != null) {
                    (itemView.context as Activity).startActivity<CheckReportRecordPlanActivity>("bean" to b)
                }
            }
        }
    }
}
