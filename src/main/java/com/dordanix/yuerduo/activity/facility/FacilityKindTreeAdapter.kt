/*
 * Shows facility kinds as an expandable tree inside a RecyclerView. dataList holds only the rows
 * currently visible, and it grows or shrinks as branches open and close. Tapping a branch bean
 * inserts its sorted children right after it, or removes its shown children. Tapping a leaf
 * toggles its check state and records the leaf's targetId in selectId. Rows are indented by their
 * bean's levels, and only leaves show a checkbox.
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
import com.dordanix.yuerduo.bean.FacilityKindBean
import com.dordanix.yuerduo.util.TreeHandleUtil
import com.dordanix.yuerduo.util.UIUtils
import org.jetbrains.anko.onClick

class FacilityKindTreeAdapter(activity: FacilityKindsListActivity) : RecyclerView.Adapter<FacilityKindTreeAdapter.ItemViewHolder>() {
    /**
     * Base indent unit in pixels, computed once from the activity. Each tree level adds twice this
     * amount of left padding.
     */
    var dp10 = UIUtils.dip2px(activity, 10f);
    /**
     * Visible rows in display order; expanding and collapsing edits this list in place.
     */
    var dataList = mutableListOf<FacilityKindBean>()
    /**
     * Beans against which onCheckedChanged clears other selections. It is a separate list from the
     * displayed dataList.
     */
    var list = mutableListOf<FacilityKindBean>()
    var selectId: String = ""

    override fun getItemCount(): Int {
        return dataList.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
        val from = LayoutInflater.from(parent.context)
        val inflate: View
        if (1 == viewType) {
            inflate = from.inflate(R.layout.layout_tree_channel_root, parent, false)
        } else {
            inflate = from.inflate(R.layout.layout_tree_channel_node, parent, false)
        }
        return ItemViewHolder(inflate)
    }

    /**
     * Type 1 is used for beans with a non-empty child list and selects the root layout. Type 0 is
     * used for every other bean and selects the node layout.
     */
    override fun getItemViewType(position: Int): Int {
        var type = 0
        if (dataList!!.size > 0 && dataList!![position].FacilityKindBeanList != null && dataList!![position].FacilityKindBeanList.size > 0) {
            type = 1
        }
        return type
    }

    override fun onBindViewHolder(holder: FacilityKindTreeAdapter.ItemViewHolder, position: Int) {

        val bean = dataList[position];
        val view = holder.itemView
        view.findViewById<TextView>(R.id.tv_name).text = bean.targetName
        view.tag = bean
        if(selectId == bean.targetId.toString()) bean.isChecked = true
        val findViewById = view.findViewById<LinearLayout>(R.id.list_item)
        // The left indent grows with depth. For example, levels 1 gives dp10 and levels 3 gives
        // dp10 + 2 * dp10 * 2 = 5 * dp10.
        findViewById.setPadding(dp10 + (bean.levels - 1) * dp10 * 2, dp10, dp10, dp10)
        if(bean.isChecked){
            view.findViewById<ImageView>(R.id.checkbox).setImageResource((R.drawable.icon_choice))
        }else{
            view.findViewById<ImageView>(R.id.checkbox).setImageResource((R.drawable.icon_choice_no))
        }
        // Branch beans hide the checkbox, so only leaves show a check state.
        if(bean.FacilityKindBeanList != null && bean.FacilityKindBeanList.size > 0){
            view.findViewById<ImageView>(R.id.checkbox).visibility = View.GONE
        }else{
            view.findViewById<ImageView>(R.id.checkbox).visibility = View.VISIBLE
        }
    }


    inner class ItemViewHolder(itemView: View): RecyclerView.ViewHolder(itemView) {
        /**
         * Set to the tapped bean on each click.
         */
        var bean: FacilityKindBean? = null
        init {
            itemView.onClick {
                val bean = itemView.tag as FacilityKindBean
                this.bean = bean
                // A bean with a null or empty child list is treated as a leaf and toggles
                // selection. Any other bean expands or collapses.
                if (bean.FacilityKindBeanList == null || bean.FacilityKindBeanList.size <= 0) {
                    onCheckedChanged()
                } else {
                    val location = dataList.indexOf(bean)
                    // Collapsing removes every bean that getAllShowedChildren(true) returns and
                    // then refreshes the whole list.
                    if (bean.isShowChildren){
                        val children = bean.getAllShowedChildren(true)
                        dataList.removeAll(children)
                        notifyDataSetChanged()
                    } else {
                        // Expanding sorts the children in place through TreeHandleUtil and inserts
                        // them directly after the parent. For example, a parent at position 4 with
                        // 3 children fills positions 5 to 7.
                        val childList = bean.FacilityKindBeanList
                        TreeHandleUtil.sortData(childList)
                        dataList.addAll(location + 1, childList)
                        notifyItemRangeInserted(location + 1, childList.size)
                    }
                    // The flag is flipped only after the rows change, so the branch above reads
                    // the state from before the tap.
                    bean.isShowChildren = !bean.isShowChildren
                }
            }
        }

        /**
         * Toggles the tapped leaf and updates selectId to match. When the leaf becomes checked,
         * every other checked bean in list is flipped off, and rows 0 up to list.size are redrawn
         * after each flip.
         */
        fun onCheckedChanged() {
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
                for (bean2 in list) {
                    if (bean2.isChecked && bean2 != bean) {
                        bean2.isChecked = !bean2.isChecked
                        notifyItemRangeChanged(0, list.size)
                    }
                }
            }

        }

    }

}
