/*
 * Shows a tree of base station type beans as a flat RecyclerView list. Rows with children act as
 * expandable parents, and leaf rows act as single-select checkboxes. dataList holds the visible
 * rows in display order: expanding a parent inserts its sorted children right after it, and
 * collapsing removes them again. selectId keeps the chosen leaf's id as a string, so a rebound row
 * can restore its check mark.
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
import com.dordanix.yuerduo.bean.BaseStationTypeBean
import com.dordanix.yuerduo.util.TreeHandleUtil
import com.dordanix.yuerduo.util.UIUtils

import org.jetbrains.anko.onClick

/**
 * 基站类型树数据Adapter
 */
class BaseStationTypeTreeAdapter(activity: BaseStationTypeListActivity) : RecyclerView.Adapter<BaseStationTypeTreeAdapter.ItemViewHolder>() {
    var dp10: Int = UIUtils.dip2px(activity, 10f)
    var dataList: MutableList<BaseStationTypeBean> = ArrayList()
    /**
     * Only this list is scanned when unchecking other beans in single-select mode, so the caller
     * must fill it alongside dataList.
     */
    var list: List<BaseStationTypeBean> = ArrayList()
    /**
     * An empty string means no leaf is selected.
     */
    var selectId = ""
    override fun getItemCount(): Int {
        return dataList.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
        val inflate = LayoutInflater.from(parent.context)
        val view: View
        if (1 == viewType) {
            view = inflate.inflate(R.layout.layout_tree_channel_root, parent, false)
        } else {
            view = inflate.inflate(R.layout.layout_tree_channel_node, parent, false)
        }
        return ItemViewHolder(view)
    }

    /**
     * Returns 1 for a parent with a non-empty quDaoTypeList and 0 for a leaf; onCreateViewHolder
     * picks the root or node layout from this value.
     */
    override fun getItemViewType(position: Int): Int {
        var type = 0
        if (dataList.size > 0) {
            type = if (dataList[position].quDaoTypeList != null && dataList[position].quDaoTypeList.size > 0) {
                1
            } else {
                0
            }
        }
        return type
    }

    override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
        val bean = dataList[position]
        val view = holder.itemView
        view.findViewById<TextView>(R.id.tv_name).text = bean.name
        view.tag = bean
        // Binding can only set the check from selectId and never clears it; clearing happens in
        // onCheckedChanged.
        if (selectId == bean.id.toString()) {
            bean.isChecked = true
        }
        // Indentation grows by two units per level: with levels 1 the left padding is dp10, and
        // with levels 3 it is dp10 + 2*dp10*2 = 5*dp10.
        view.findViewById<LinearLayout>(R.id.list_item).setPadding(
                dp10 + (bean.levels - 1) * dp10 * 2, dp10, dp10, dp10)
        if (bean.isChecked) {
            view.findViewById<ImageView>(R.id.checkbox).setImageResource(R.drawable.icon_choice)
        } else {
            view.findViewById<ImageView>(R.id.checkbox).setImageResource(R.drawable.icon_choice_no)
        }
        // Only leaves show a checkbox, because parents toggle expansion instead of selection.
        if (bean.quDaoTypeList == null || bean.quDaoTypeList.size <= 0) {
            view.findViewById<ImageView>(R.id.checkbox).visibility = View.VISIBLE
        } else {
            view.findViewById<ImageView>(R.id.checkbox).visibility = View.GONE
        }
    }

    inner class ItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private var bean: BaseStationTypeBean? = null
        fun onCheckedChanged() {
            val bean = this.itemView.tag as BaseStationTypeBean
            val location = dataList.indexOf(bean)
            bean.isChecked = !bean.isChecked
            notifyItemRangeChanged(location, 1)
            if (bean.isChecked) {
                selectId = bean.id.toString()
            } else {
                selectId = ""
            }

            // 单选
            if (bean.isChecked) {
                for (data in list) {
                    if (data.isChecked && data != bean) {
                        data.isChecked = false
                        notifyItemRangeChanged(0, list.size)
                    }
                }
            }
        }

        init {
            itemView.onClick {

                // 判断点击的item是父节点还是子节点
                val bean = this.itemView.tag as BaseStationTypeBean
                this.bean = bean
                if (bean.quDaoTypeList != null && bean.quDaoTypeList.size > 0) {
                    val location = dataList.indexOf(bean)
                    if (bean.isShowChildren) { // 收缩
                        // Collapsing removes every row returned by getAllShowedChildren(true),
                        // then redraws the whole list.
                        val children: List<BaseStationTypeBean> = bean.getAllShowedChildren(true)
                        dataList.removeAll(children)
                        notifyDataSetChanged()
                    } else { // 展开
                        // The children are sorted in place, and only the direct children are
                        // inserted just below the parent.
                        TreeHandleUtil.sortData(bean.quDaoTypeList)
                        val quDaoTypeList1 = bean.quDaoTypeList
                        dataList.addAll(location + 1, quDaoTypeList1)
                        notifyItemRangeInserted(location + 1, bean.quDaoTypeList.size)
                    }
                    // The flag flips after the rows change, so the next click does the reverse.
                    bean.isShowChildren = !bean.isShowChildren
                } else {
                    onCheckedChanged()
                }
            }
        }
    }
}
