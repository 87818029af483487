/*
 * Shows a staff tree as a flat RecyclerView list. A parent row expands by inserting its children
 * into dataList right after itself, and collapses by removing them again. A leaf row toggles a
 * check mark, and the checked leaves' staffId strings are kept in selectIds. Binding reads
 * selectIds and sets beans as checked, so ids placed there before the list is shown appear ticked.
 * Each row is indented according to its bean's levels value.
 */
package com.dordanix.yuerduo.activity.dealerOrder

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.dordanix.yuerduo.R
import com.dordanix.yuerduo.bean.ItineraryStaffBean
import com.dordanix.yuerduo.util.TreeHandleUtil
import com.dordanix.yuerduo.util.UIUtils

import org.jetbrains.anko.onClick

class StaffMultChooseTreeAdapter (activity: StaffMultChooseTreeActivity) : RecyclerView.Adapter<StaffMultChooseTreeAdapter.ItemViewHolder>() {
    /**
     * Rows currently on screen, in display order; expanding and collapsing change this list
     * directly.
     */
    var dataList: MutableList<ItineraryStaffBean> = mutableListOf()
    var list: MutableList<ItineraryStaffBean> = mutableListOf()
    /**
     * Computed once from the activity's density; it is used both as the base padding and as the
     * indent unit per tree level.
     */
    var dp10: Int = UIUtils.dip2px(activity, 10f)  //padding

    /**
     * Holds the staffId of each checked leaf as a String; it can be filled before binding to
     * preselect rows.
     */
    var selectIds: ArrayList<String> = arrayListOf()

    override fun getItemCount(): Int {
        return dataList.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
        val mInflater = LayoutInflater.from(parent.context)
        val view: View
        if (1 == viewType) {
            view = mInflater.inflate(R.layout.layout_tree_channel_root, parent, false)
        } else {
            view = mInflater.inflate(R.layout.layout_tree_channel_node, parent, false)
        }
        return ItemViewHolder(view)
    }

    /**
     * Rows whose staffBeanList is non-empty get type 1 and the root layout; all other rows get
     * type 0 and the node layout.
     */
    override fun getItemViewType(position: Int): Int {
        if (dataList.size > 0) {
            if (dataList[position].staffBeanList != null && dataList[position].staffBeanList.size > 0) {
                return 1
            } else
                return 0
        }
        return 0
    }

    override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
        val bean = dataList[position]
        val itemView = holder.itemView
        itemView.findViewById<TextView>(R.id.tv_name).text = bean.staffName
        itemView.tag = bean

        // This only ever sets the flag to true, so a bean whose id is in selectIds shows as
        // checked whatever its earlier flag was.
        if (selectIds.contains(bean.staffId.toString())) {
            bean.isChecked = true
        }

        // Left padding grows by two dp10 units per level: levels 1 gives 10dp, and levels 3 gives
        // 10 + 2·20 = 50dp.
        itemView.findViewById<LinearLayout>(R.id.list_item).setPadding(dp10 + (bean.levels - 1) * dp10 * 2, dp10, dp10, dp10)
        if (bean.isChecked) {
            itemView.findViewById<ImageView>(R.id.checkbox).setImageResource(R.drawable.icon_choice)
        } else {
            itemView.findViewById<ImageView>(R.id.checkbox).setImageResource(R.drawable.icon_choice_no)
        }
        // Parent rows hide the checkbox, so only leaves can be selected.
        if (bean.staffBeanList != null
                && bean.staffBeanList.size > 0) {
            itemView.findViewById<ImageView>(R.id.checkbox).visibility = View.GONE
        } else {
            itemView.findViewById<ImageView>(R.id.checkbox).visibility = View.VISIBLE
        }
    }

    fun updateListView(filterDataList: List<ItineraryStaffBean>) {
        // The cast succeeds only if the caller passes an ArrayList at runtime; any other List type
        // throws ClassCastException.
        dataList = filterDataList as ArrayList<ItineraryStaffBean>
        notifyDataSetChanged()
    }

    inner class ItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var bean: ItineraryStaffBean? = null

        init {
            itemView.onClick {
                // The tag set in onBindViewHolder identifies the bean this holder currently shows.
                bean = itemView.tag as ItineraryStaffBean
                if (bean!!.staffBeanList != null && bean!!.staffBeanList.size > 0) {
                    val location = dataList.indexOf(bean!!)
                    if (bean!!.isShowChildren) {
                        // Collapsing removes every bean returned by getAllShowedChildren(true)
                        // from the visible list.
                        val children = bean!!.getAllShowedChildren(true)
                        dataList.removeAll(children)
                        notifyDataSetChanged()

                    } else {
                        // Expanding sorts the children, then inserts them directly after the
                        // parent's position.
                        TreeHandleUtil.sortData(bean!!.staffBeanList)
                        dataList.addAll(location + 1, bean!!.staffBeanList)
                        notifyItemRangeInserted(location + 1, bean!!.staffBeanList.size)
                    }
                    // The flag is flipped after the list change, so the next click does the
                    // opposite action.
                    bean!!.isShowChildren = !bean!!.isShowChildren
                } else {
                    onCheckedChanged()
                }
            }
        }

        fun onCheckedChanged() {
            var bean = itemView.tag as ItineraryStaffBean
            // indexOf relies on the bean's equals; only this one row is redrawn.
            val location = dataList.indexOf(bean)
            bean.isChecked = !bean.isChecked
            notifyItemRangeChanged(location, 1)

            if (bean.isChecked) {
                selectIds.add(bean.staffId.toString())
            } else {
                if (selectIds.contains(bean.staffId.toString())) {
                    // Unchecking removes the first matching id string from selectIds.
                    selectIds.remove(bean.staffId.toString())
                }
            }
        }
    }
}
