/*
 * Binds facility kinds into simple text rows for FacilityKindsListActivity. Each bound row stores
 * its bean in its view tag. A tap on a row reads the bean back from the tag and hands it to the
 * activity's setOk, which returns it to the caller and closes the screen.
 */
package com.dordanix.yuerduo.activity.facility

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.dordanix.yuerduo.R
import com.dordanix.yuerduo.activity.common.CommonDataListAdapter
import com.dordanix.yuerduo.bean.FacilityKindBean
import org.jetbrains.anko.onClick

class FacilityKindsListItemAdapter(val activity: FacilityKindsListActivity) : CommonDataListAdapter<FacilityKindBean, FacilityKindsListItemAdapter.ItemHolder>() {
    override fun onBindViewHolder(holder: FacilityKindsListItemAdapter.ItemHolder, dataList: MutableList<FacilityKindBean>, position: Int) {
        val view = holder.itemView
        val bean = dataList.get(position)
        view.findViewById<TextView>(R.id.tv_sign_area).text = bean.targetName
        // The click listener is created once for each holder, so the tag tells it which bean is
        // currently bound.
        view.tag = bean
    }

    override fun onCreateItemHolder(parent: ViewGroup?, viewType: Int): FacilityKindsListItemAdapter.ItemHolder {
        val view: View = LayoutInflater.from(parent?.context).inflate(R.layout.layout_list_item_area, parent, false)
        return ItemHolder(view);
    }

    inner class ItemHolder(itemView: View): RecyclerView.ViewHolder(itemView) {
        init {

            // Each tap ends the picker at once, passing the tapped bean to setOk.
            itemView.onClick{
                val data = itemView.tag as FacilityKindBean
                activity.setOk(data)
            }
        }
    }

}
