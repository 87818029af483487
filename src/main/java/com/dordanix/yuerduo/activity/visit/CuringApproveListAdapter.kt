/*
 * Binds maintenance work approval records into list rows and opens the approval detail screen when
 * a row is tapped. The inner holder fills five text fields from the record at the bound position,
 * read from the adapter's own dataList rather than the list argument given to onBindViewHolder. A
 * tap passes the record's id and topTitle as extras and starts the detail screen for a result
 * under VISITAPPROVEINFO.
 */
package com.dordanix.yuerduo.activity.visit

import android.app.Activity
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.dordanix.yuerduo.R
import com.dordanix.yuerduo.activity.common.CommonDataListAdapter
import com.dordanix.yuerduo.bean.MaintainWorkApproveBean
import org.jetbrains.anko.onClick
import org.jetbrains.anko.startActivityForResult
import java.text.SimpleDateFormat
import java.util.Locale

class CuringApproveListAdapter : CommonDataListAdapter<MaintainWorkApproveBean, CuringApproveListAdapter.ViewHolder>() {

    /**
     * Request code handed to startActivityForResult; the hosting activity gets it back in its own
     * onActivityResult.
     */
    var VISITAPPROVEINFO = 10040

    override fun onCreateItemHolder(parent: ViewGroup?, viewType: Int): ViewHolder {
        var view = LayoutInflater.from(parent?.context).inflate(R.layout.list_item_curing_work, parent,false)
        return ViewHolder(view)
    }

    var topTitle: String? = null
    var roleType = ""

    override fun onBindViewHolder(holder: ViewHolder, dataList: MutableList<MaintainWorkApproveBean>, position: Int) {
        holder.bindData(position)
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var bean: MaintainWorkApproveBean? = null
        var dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA)

        init {
            // The listener is set once per holder but reads bean when tapped, so a recycled holder
            // opens the record it was last bound to; the row's context must be an Activity or the
            // cast throws.
            itemView.onClick {
                bean?.let {
                    (itemView.context as Activity).startActivityForResult<CuringAproveInfoActivity>(
                            VISITAPPROVEINFO, "id" to it.id, "title" to (topTitle ?: ""))
                }
            }
        }

        fun bindData(position: Int) {
            bean = dataList[position]
            if (bean != null) {
                itemView.findViewById<TextView>(R.id.tv_title).text = bean!!.billCode ?: ""
                itemView.findViewById<TextView>(R.id.tv_title1).text = bean!!.constructionUnitName ?: ""
                itemView.findViewById<TextView>(R.id.tv_title2).text = bean!!.projectName ?: ""
                itemView.findViewById<TextView>(R.id.tv_title3).text = bean!!.staffName ?: ""
                itemView.findViewById<TextView>(R.id.tv_time).text = bean!!.addTimeStr ?: ""
            }
        }
    }


}
