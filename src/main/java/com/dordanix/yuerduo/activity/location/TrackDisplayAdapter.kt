/*
 * Inflates one row per TrackBean and fills its staff name, creation time and address text from the
 * bean at the bound position. The CommonDataListAdapter base calls the two overrides and passes
 * the data list into onBindViewHolder. The inner holder only sets up row clicks.
 */
package com.dordanix.yuerduo.activity.location

import android.app.Activity
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.dordanix.yuerduo.R
import com.dordanix.yuerduo.activity.common.CommonDataListAdapter
import com.dordanix.yuerduo.bean.TrackBean
import org.jetbrains.anko.onClick

class TrackDisplayAdapter(val activity: Activity) : CommonDataListAdapter<TrackBean, TrackDisplayAdapter.TrackListItemHolder>() {
    override fun onCreateItemHolder(parent: ViewGroup?, viewType: Int): TrackDisplayAdapter.TrackListItemHolder {
        var view = LayoutInflater.from(activity).inflate(R.layout.activity_track_display_adapter, parent, false)
        return TrackListItemHolder(view)
    }

    /**
     * Each bind looks its three TextViews up again with findViewById; the holder does not cache
     * them.
     */
    override fun onBindViewHolder(holder: TrackDisplayAdapter.TrackListItemHolder, dataList: MutableList<TrackBean>, position: Int) {
        holder.itemView.apply {
            val bean = dataList[position]
            findViewById<TextView>(R.id.tv_track_username).text = bean.staffname
            findViewById<TextView>(R.id.tv_track_createtime).text = bean.createtimeStr
            // The address is plain concatenation of province, city, county and content with no
            // separator between the parts.
            findViewById<TextView>(R.id.tv_track_address).text = bean.provice + bean.city + bean.county + bean.content
        }
    }

    inner class TrackListItemHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * The listener is set once per holder in init, so a recycled row keeps it without being
         * set again on bind.
         */
        init {
            itemView.apply {
                // 条目可点击，但没有点击动作
                onClick {

                }
            }

        }

    }
}
