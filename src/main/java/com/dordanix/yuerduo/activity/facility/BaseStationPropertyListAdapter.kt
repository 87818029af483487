/*
 * Shows BaseStationPropertyBean items as a flat single-choice list. Clicking a row toggles its
 * check and stores its id in selectId, or empties selectId when the row is unchecked. When a row
 * becomes checked, every other checked item in dataList is unchecked. Binding reads selectId back,
 * so the chosen item stays marked when its row is rebound.
 */
package com.dordanix.yuerduo.activity.facility

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.dordanix.yuerduo.R
import com.dordanix.yuerduo.bean.BaseStationPropertyBean

import org.jetbrains.anko.find
import org.jetbrains.anko.onClick

class BaseStationPropertyListAdapter : RecyclerView.Adapter<BaseStationPropertyListAdapter.ItemViewHolder>() {

    public var dataList: ArrayList<BaseStationPropertyBean> = ArrayList<BaseStationPropertyBean>()

    /**
     * Id of the checked item as a string, or empty when nothing is checked.
     */
    var selectId: String = ""

    override fun getItemCount(): Int {
        return dataList.size
    }

    override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
        val bean = dataList.get(position)
        val itemView = holder.itemView
        itemView.find<TextView>(R.id.tv_name).text = bean.name
        itemView.tag = bean

        // Binding only ever sets isChecked to true from selectId; clearing is done by the click
        // handler.
        if (selectId == bean.id.toString()) {
            bean.isChecked = true
        }

        if (bean.isChecked) {
            itemView.find<ImageView>(R.id.checkbox).setImageResource(R.drawable.icon_choice)
        } else {
            itemView.find<ImageView>(R.id.checkbox).setImageResource(R.drawable.icon_choice_no)
        }
    }

    /**
     * Every row uses the same node layout, since there is a single view type.
     */
    override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): ItemViewHolder {
        val view = LayoutInflater.from(parent?.context).inflate(R.layout.layout_tree_channel_node, parent, false);
        return ItemViewHolder(view)
    }


    inner class ItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        init {
            itemView.onClick {
                val bean = itemView.tag as BaseStationPropertyBean

                // The bean comes from the row's tag, so the position is looked up for whatever
                // item is currently bound.
                var location = dataList.indexOf(bean)
                bean.isChecked = !bean.isChecked
                // For example, clicking an already checked item makes isChecked false and clears
                // selectId, so nothing is selected.
                notifyItemRangeChanged(location, 1)

                if (bean.isChecked) {
                    selectId = bean.id.toString()
                } else {
                    selectId = ""
                }

                // Single selection: uncheck every other item
                if (bean.isChecked) {
                    // Each other checked item is cleared, and the full range of dataList is
                    // refreshed.
                    for (otherBean in dataList) {
                        if (otherBean.isChecked && otherBean != bean) {
                            otherBean.isChecked = false
                            notifyItemRangeChanged(0, dataList.size)
                        }
                    }
                }
            }
        }
    }
}
