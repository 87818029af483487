/*
 * Draws one row per inspection area showing its name and turns a tap on a row into a selection on
 * the owning activity. Each bind stores the row's bean in its view tag. The click listener,
 * attached once per holder, reads that tag back, so a recycled row reports whichever area it was
 * last bound to.
 */
package com.dordanix.yuerduo.activity.facility

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.dordanix.yuerduo.R
import com.dordanix.yuerduo.activity.common.CommonDataListAdapter
import com.dordanix.yuerduo.bean.InspectionAreaBean
import org.jetbrains.anko.onClick

class InspectionAreaAdapter(internal val activity: InspectionAreaActivity) : CommonDataListAdapter<InspectionAreaBean, InspectionAreaAdapter.SignItemHolder>() {

    override fun onBindViewHolder(holder: SignItemHolder, dataList: MutableList<InspectionAreaBean>, position: Int) {
        val view = holder.itemView
        val bean = dataList[position]
        (view.findViewById(R.id.tv_name) as TextView).text = bean.name
        view.tag = bean
    }

    override fun onCreateItemHolder(parent: ViewGroup?, viewType: Int): SignItemHolder {
        // The row layout needs a TextView with id tv_name, because the bind step casts that view
        // to set the name.
        val view = LayoutInflater.from(parent?.context).inflate(R.layout.layout_sales_area, parent, false)
        return SignItemHolder(view)
    }

    /**
     * Declared inner so the click listener can reach the adapter's activity.
     */
    inner class SignItemHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        init {
            itemView.onClick { activity.setOk(itemView.tag as InspectionAreaBean) }
        }
    }
}
