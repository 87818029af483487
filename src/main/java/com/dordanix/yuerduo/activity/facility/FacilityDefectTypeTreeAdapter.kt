/*
 * Shows a collapsible tree of defect types in a RecyclerView, where only rows without children can
 * be checked. dataList holds the rows now visible. Tapping a parent row either inserts its sorted
 * descList right after it or removes its shown descendants. Tapping a leaf toggles its check and
 * stores its typeId and levelId in selectId and selectId2. Binding indents each row by its level,
 * and it re-checks any row whose levelId matches selectId2.
 */
package com.dordanix.yuerduo.activity.facility

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.dordanix.yuerduo.R
import com.dordanix.yuerduo.bean.FacilityDefectTypeBean
import com.dordanix.yuerduo.util.TreeHandleUtil
import com.dordanix.yuerduo.util.UIUtils

import org.jetbrains.anko.onClick

class FacilityDefectTypeTreeAdapter(activity: FacilityDefectTypeListActivity) : RecyclerView.Adapter<FacilityDefectTypeTreeAdapter.ItemViewHolder>() {

    /**
     * Visible rows in display order; expanding and collapsing splice beans in and out, so
     * positions shift after every parent tap.
     */
    var dataList: MutableList<FacilityDefectTypeBean> = ArrayList()
    var list: MutableList<FacilityDefectTypeBean> = ArrayList()
    /**
     * 10dp converted to pixels, the unit for all row padding.
     */
    var dp10 = UIUtils.dip2px(activity, 10f)
    /**
     * selectId holds the checked leaf's typeId and selectId2 its levelId, both as strings; both
     * are empty when nothing is checked.
     */
    var selectId: String = ""
    var selectId2: String = ""

    override fun getItemCount(): Int {
        return dataList.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
        val parentInflater = LayoutInflater.from(parent.context)
        val view: View
        if (1 == viewType) {
            view = parentInflater.inflate(R.layout.layout_tree_channel_root, parent, false)
        } else {
            view = parentInflater.inflate(R.layout.layout_tree_channel_node, parent, false)
        }
        return ItemViewHolder(view)
    }

    override fun getItemViewType(position: Int): Int {
        // Rows with a non-empty descList use type 1 (the root layout) and all others use 0; an
        // empty dataList returns 0 without indexing.
        var result = 0
        if (dataList.size > 0) {
            if (dataList.get(position).descList != null && dataList.get(position).descList.size > 0) {
                result = 1
            } else {
                result = 0
            }
        }
        return result
    }

    override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
        val data = dataList.get(position)
        val itemView = holder.itemView
        if (data.typeName != null) {
            (itemView.findViewById(R.id.tv_name) as TextView).setText(data.typeName)
        } else {
            (itemView.findViewById(R.id.tv_name) as TextView).setText(data.desc)
        }
        itemView.setTag(data)
        // A row whose levelId matches the stored selection is forced checked here, so the check
        // survives rebinding; binding never clears it.
        if (selectId2.equals(data.levelId.toString() + "")) {
            data.isChecked = true
        }
        // indent the row according to its tree level
        (itemView.findViewById(R.id.list_item) as LinearLayout).setPadding(dp10 + (data.levels - 1) * dp10 * 2, dp10, dp10, dp10)
        if (data.isChecked) {
            (itemView.findViewById(R.id.checkbox) as ImageView).setImageResource(R.drawable.icon_choice)
        } else {
            (itemView.findViewById(R.id.checkbox) as ImageView).setImageResource(R.drawable.icon_choice_no)
        }
        // Parent rows hide the checkbox, because tapping them expands or collapses instead of
        // checking.
        if (data.descList != null && data.descList.size > 0) {
            (itemView.findViewById(R.id.checkbox) as ImageView).setVisibility(View.GONE)
        } else {
            (itemView.findViewById(R.id.checkbox) as ImageView).setVisibility(View.VISIBLE)
        }
    }


    inner class ItemViewHolder : RecyclerView.ViewHolder {

        var bean: FacilityDefectTypeBean? = null

        constructor(itemView: View) : super(itemView) {
            itemView.onClick {
                val bean = itemView.tag as FacilityDefectTypeBean
                this.bean = bean
                if (bean.descList != null && bean.descList.size > 0) {
                    // The position is taken before dataList changes, so children are inserted
                    // directly under the parent.
                    val location = dataList.indexOf(bean)
                    if (bean.isShowChildren) {
                        val childs = bean.getAllShowedChildren(true)
                        dataList.removeAll(childs)
                        // Removed descendants may span several levels, so the whole list is
                        // refreshed.
                        notifyDataSetChanged()
                    } else {

                        // descList is sorted in place, and only the direct children are inserted.
                        TreeHandleUtil.sortData(bean.descList)
                        dataList.addAll(location + 1, bean.descList)
                        notifyItemRangeInserted(location + 1, bean.descList.size)
                    }
                    // The flag flips after the list change, so the branch above reads the state
                    // from before the tap.
                    bean.isShowChildren = !bean.isShowChildren

                } else {

                    onCheckedChanged()
                }
            }

        }

        fun onCheckedChanged() {
            val bean = itemView.tag as FacilityDefectTypeBean
            var i = dataList.indexOf(bean)
            bean.isChecked = !bean.isChecked
            notifyItemRangeChanged(i, 1)
            if (bean.isChecked) {
                selectId = bean.typeId.toString() + ""
                selectId2 = bean.levelId.toString() + ""
            } else {

                selectId = ""
                selectId2 = ""

            }

            // Keeps a single selection among the beans in list: each other checked bean there is
            // unchecked, and all list.size positions are refreshed for each one found. Rows
            // outside list are not cleared.
            if (bean.isChecked) {
                for (data in list) {
                    if (data.isChecked && data != bean) {
                        data.isChecked = false
                        notifyItemRangeChanged(0, list.size)
                    }
                }
            }
        }
    }
}
