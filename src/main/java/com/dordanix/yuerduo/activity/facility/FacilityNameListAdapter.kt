/*
 * Backs a flat single-choice list of facility names, where tapping a row toggles its check mark
 * and clears any other checked row. Each bound row keeps its bean in the view tag, and the click
 * handler reads it back to find the position to refresh. The chosen id is held as a string in
 * selectId, and binding re-checks any bean whose id matches it.
 */
package com.dordanix.yuerduo.activity.facility

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.dordanix.yuerduo.R
import com.dordanix.yuerduo.bean.FacilityNameBean

import java.util.ArrayList

import org.jetbrains.anko.onClick

class FacilityNameListAdapter : RecyclerView.Adapter<FacilityNameListAdapter.ItemViewHolder>() {
    var dataList:ArrayList<FacilityNameBean> = arrayListOf()
    var selectId = ""
    inner class ItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        init {
            itemView.onClick {
                val bean = itemView.tag as FacilityNameBean
                val location = dataList.indexOf(bean)
                bean.isChecked = !bean.isChecked
                notifyItemRangeChanged(location, 1)

                // selectId follows only the tapped row: checking stores its id, and unchecking
                // empties it.
                if (bean.isChecked) {
                    selectId = bean.id.toString()
                } else {
                    selectId = ""
                }
                if (bean.isChecked) {
                    // Clearing every other checked row keeps at most one selection, and each
                    // cleared row triggers a refresh of the whole range.
                    dataList.forEach {
                        if (it.isChecked && it != bean) {
                            it.isChecked = false
                            notifyItemRangeChanged(0, dataList.size)
                        }
                    }
                }
            }
        }
    }

    override fun getItemCount(): Int {
        return dataList.size
    }

    override fun onBindViewHolder(holder: FacilityNameListAdapter.ItemViewHolder, i: Int) {
        val bean = dataList[i]
        val itemView = holder.itemView
        itemView.findViewById<TextView>(R.id.tv_name).text = bean.name
        itemView.tag = bean

        // Binding only ever sets the flag to true and never clears it, so unchecking is left to
        // the click handler.
        if(selectId == bean.id.toString()){
                    bean.isChecked = true

        }
        if (bean.isChecked) {
            itemView.findViewById<ImageView>(R.id.checkbox).setImageResource(R.drawable.icon_choice)
        } else {
            itemView.findViewById<ImageView>(R.id.checkbox).setImageResource(R.drawable.icon_choice_no)
        }

    }

    override fun onCreateViewHolder(viewGroup: ViewGroup?, i: Int): FacilityNameListAdapter.ItemViewHolder {
        val inflate = LayoutInflater.from(viewGroup?.context)
        val view: View
        view = inflate.inflate(R.layout.layout_tree_channel_node, viewGroup, false)
        return ItemViewHolder(view)
    }
}
