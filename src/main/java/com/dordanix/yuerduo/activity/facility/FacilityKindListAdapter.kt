/*
 * Shows a flat list of facility kinds, one check icon per row, and tracks the chosen kind in
 * selectId. Each bound row keeps its bean in its view tag. A click on a row reads that bean from
 * the tag and flips its isChecked flag. Checking a bean also clears every other checked bean, and
 * the rows are then redrawn so the icons match the flags.
 */
package com.dordanix.yuerduo.activity.facility

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.dordanix.yuerduo.R
import com.dordanix.yuerduo.bean.FacilityKindBean
import org.jetbrains.anko.onClick

class FacilityKindListAdapter : RecyclerView.Adapter<FacilityKindListAdapter.ItemViewHolder>() {
    var dataList: ArrayList<FacilityKindBean> = ArrayList()
    /**
     * Holds the targetId of the checked bean as text, or an empty string when none is checked.
     * Binding marks any bean whose id matches as checked, but a bean whose id does not match is
     * never unchecked here.
     */
    var selectId: String = ""

    override fun getItemCount(): Int {
        return dataList.size
    }

    override fun onBindViewHolder(holder: FacilityKindListAdapter.ItemViewHolder, position: Int) {
        val bean = dataList[position];
        val view = holder.itemView
        view.findViewById<TextView>(R.id.tv_name).text = bean.targetName
        // The click listener is set once for each holder in init, so the tag is how it finds the
        // bean currently bound to this row.
        view.tag = bean
        if(selectId == bean.targetId.toString()) bean.isChecked = true
        if(bean.isChecked){
            view.findViewById<ImageView>(R.id.checkbox).setImageResource((R.drawable.icon_choice))
        }else{
            view.findViewById<ImageView>(R.id.checkbox).setImageResource((R.drawable.icon_choice_no))
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): FacilityKindListAdapter.ItemViewHolder {
        val view: View = LayoutInflater.from(parent?.context).inflate(R.layout.layout_tree_channel_node, parent, false)
        return ItemViewHolder(view);
    }


    inner class ItemViewHolder(itemView: View): RecyclerView.ViewHolder(itemView) {
        init {

            // Toggles the tapped bean and redraws its row. For example, checking the bean at
            // position 2 sets selectId to its targetId and flips any other checked bean off,
            // redrawing every row. Unchecking a bean resets selectId to empty.
            itemView.onClick{
                val bean = itemView.tag as FacilityKindBean
                val location = dataList.indexOf(bean)
                bean.isChecked = !bean.isChecked
                notifyItemRangeChanged(location, 1)
                if (bean.isChecked) {
                    selectId = bean.targetId.toString()
                } else {
                    selectId = ""
                }

                if (bean.isChecked) {
                    for (bean2 in dataList) {
                        if (bean2.isChecked && bean2 != bean) {
                            bean2.isChecked = !bean2.isChecked
                            notifyItemRangeChanged(0, dataList.size)
                        }
                    }
                }

            }
        }
    }

}
