/*
 * Shows a tree of BaseStationDeployBean nodes as a flat, indented RecyclerView list. Rows with a
 * non-empty shopChannelattrList act as expandable branches, and other rows are checkable leaves.
 * dataList holds the rows currently shown and grows or shrinks as branches open and close. A
 * branch click splices its children into or out of dataList. A leaf click toggles its check and
 * records its id in selectId, which binding reads back.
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
import com.dordanix.yuerduo.bean.BaseStationDeployBean
import com.dordanix.yuerduo.util.TreeHandleUtil
import com.dordanix.yuerduo.util.UIUtils

import org.jetbrains.anko.find
import org.jetbrains.anko.onClick

class BaseStationDeployTreeAdapter(activity: BaseStationDeployListActivity) : RecyclerView.Adapter<BaseStationDeployTreeAdapter.ItemViewHolder>() {

    /**
     * Visible rows in display order; every position passed to a notify call is an index into this
     * list.
     */
    public var dataList: MutableList<BaseStationDeployBean> = mutableListOf()
    /**
     * Beans scanned when a leaf becomes checked, so only beans held here get unchecked in favour
     * of the new one.
     */
    public var list: MutableList<BaseStationDeployBean> = mutableListOf()

    /**
     * Id of the checked leaf as a string, or empty when none is checked.
     */
    var selectId: String = ""
    /**
     * One indent step in pixels, converted once from the activity's display density.
     */
    var dp10 = UIUtils.dip2px(activity, 10f)

    override fun getItemCount(): Int {
        return dataList.size
    }

    override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
        val bean = dataList.get(position)
        val itemView = holder.itemView
        itemView.find<TextView>(R.id.tv_name).text = bean.name
        itemView.tag = bean

        // Binding can only set isChecked to true here; unchecking is left to the click handling.
        if (selectId == bean.id.toString()) {
            bean.isChecked = true
        }

        // Left padding grows by two steps per level below the first: with dp10 = 30 px, a level-3
        // row gets 30 + (3 - 1) * 30 * 2 = 150 px.
        itemView.find<LinearLayout>(R.id.list_item).setPadding(dp10 + ((bean.levels - 1) * dp10 * 2), dp10, dp10, dp10)

        if (bean.isChecked) {
            itemView.find<ImageView>(R.id.checkbox).setImageResource(R.drawable.icon_choice)
        } else {
            itemView.find<ImageView>(R.id.checkbox).setImageResource(R.drawable.icon_choice_no)
        }

        // Nodes with children have no checkbox
        if (bean.shopChannelattrList != null && bean.shopChannelattrList.size > 0) {
            itemView.find<ImageView>(R.id.checkbox).setVisibility(View.GONE)
        } else {
            itemView.find<ImageView>(R.id.checkbox).setVisibility(View.VISIBLE)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
        val context = parent.context
        val inflater = LayoutInflater.from(context)

        val root_view: View
        // getItemViewType returns 1 for rows with children, so branch rows use the root layout and
        // leaves use the node layout.
        if (1 == viewType) {
            root_view = inflater.inflate(R.layout.layout_tree_channel_root, parent, false)
        } else {
            root_view = inflater.inflate(R.layout.layout_tree_channel_node, parent, false)
        }
        return ItemViewHolder(root_view);
    }


    override fun getItemViewType(position: Int): Int {
        var type = 0
        // Guards against indexing when dataList is empty.
        if (dataList.size > 0) {
            if (dataList[position].shopChannelattrList != null && dataList[position].shopChannelattrList.size > 0) {
                type = 1
            }
        }
        return type
    }


    inner class ItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var bean: BaseStationDeployBean? = null

        init {
            itemView.onClick {
                val bean = itemView.tag as BaseStationDeployBean
                this.bean = bean

                if (bean.shopChannelattrList != null && bean.shopChannelattrList.size > 0) {
                    // The index is taken before any change, so expanded children land directly
                    // after this row.
                    var location = dataList.indexOf(bean)
                    if (bean.isShowChildren) {//折叠
                        // Collapsing removes the rows returned by getAllShowedChildren(true) and
                        // then redraws the whole list.
                        val allShowedChildren = bean.getAllShowedChildren(true)
                        dataList.removeAll(allShowedChildren)
                        notifyDataSetChanged()
                    } else {
                        // Children are sorted in place before insertion, and the inserted range
                        // equals their count.
                        TreeHandleUtil.sortData(bean.shopChannelattrList)
                        dataList.addAll(location + 1, bean.shopChannelattrList)
                        notifyItemRangeInserted(location + 1, bean.shopChannelattrList.size)
                    }

                    // The flag flips only after the list change, so the branch above reads the
                    // state from before this click.
                    bean.isShowChildren = !bean.isShowChildren

                } else {
                    onCheckedChanged()
                }
            }
        }

        /**
         * Toggles the bound leaf and sets selectId to match. When the leaf is now checked, it
         * clears every other checked bean in list, so at most one stays checked there.
         */
        fun onCheckedChanged() {
            val bean = itemView.tag as BaseStationDeployBean

            var location = dataList.indexOf(bean)
            bean.isChecked = !bean.isChecked
            notifyItemRangeChanged(location, 1)

            if (bean.isChecked) {
                selectId = bean.id.toString()
            } else {
                selectId = ""
            }

            if (bean.isChecked) {
                for (otherBean in list) {
                    if (otherBean.isChecked && otherBean != bean) {
                        otherBean.isChecked = false
                        notifyItemRangeChanged(0, list.size)
                    }
                }
            }
        }
    }
}
