/*
 * Shows a tree of QuDaoType nodes as a flat RecyclerView list. dataList holds only the rows
 * currently visible, while list is the full node set that is scanned to clear other checks.
 * Tapping a row with children either inserts its direct children right after it or removes its
 * shown descendants. Tapping a leaf toggles its check and records the checked id in selectId,
 * which onBindViewHolder uses to restore the check when the row is bound again.
 */
package com.dordanix.yuerduo.activity.store

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.dordanix.yuerduo.R
import com.dordanix.yuerduo.bean.QuDaoType
import com.dordanix.yuerduo.util.TreeHandleUtil
import com.dordanix.yuerduo.util.UIUtils

import org.jetbrains.anko.onClick

/**
 * 渠道分类树适配器
 *
 */
class ChannelTypeTreeAdapter(activity: ChannelTypeTreeActivity) : RecyclerView.Adapter<ChannelTypeTreeAdapter.ItemViewHolder>() {
    /**
     * Base padding unit in pixels. A row at levels 3 gets a left padding of dp10 + 2*2*dp10 =
     * 5*dp10, and a row at level 1 gets just dp10.
     */
    var dp10 = UIUtils.dip2px(activity, 10f)

    var dataList: MutableList<QuDaoType> = mutableListOf()//显示的数据集
    var list: MutableList<QuDaoType> = mutableListOf()//全部数据集
    var selectId = ""//单选时，用于标记之前被 选中的对象

    override fun getItemCount(): Int {
        return dataList.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        // View type 1 comes from getItemViewType for a node with children and uses the root
        // layout; any other type uses the node layout.
        val view = if (1 == viewType) {
            inflater.inflate(R.layout.layout_tree_channel_root, parent, false)
        } else {
            inflater.inflate(R.layout.layout_tree_channel_node, parent, false)
        }
        val holder = ItemViewHolder(view)
        return holder
    }

    override fun getItemViewType(position: Int): Int {
        var flag = 0
        // Guards an empty dataList; otherwise a row is type 1 only when its quDaoTypeList is
        // non-empty.
        if (dataList.size > 0) {
            //如果 item 的子 孩子 List 大于 0 就认为他是一个 parent
            flag = if (dataList[position].quDaoTypeList.size > 0) {
                1
            } else {
                0
            }
        }
        return flag
    }


    override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
        val bean = dataList[position]
        val itemView = holder.itemView
        itemView.findViewById<TextView>(R.id.tv_name).text = bean.name

        // The tag carries the bound node, so the click handlers can read it back without needing
        // the adapter position.
        itemView.tag = bean
        //单选后只保存了ID，根据ID重新查找对应对象，并标注为选中状态
        if (selectId == bean.id.toString()) {
            bean.isChecked = true
        }

        //根据 level 设置子 item 缩进距离，根节点的子 item 一般比根节点缩进 20dp
        itemView.findViewById<LinearLayout>(R.id.list_item).setPadding(dp10 + (bean.levels - 1) * dp10 * 2, dp10, dp10, dp10)

        if (bean.isChecked) {
            itemView.findViewById<ImageView>(R.id.checkbox).setImageResource(R.drawable.icon_choice)
        } else {
            itemView.findViewById<ImageView>(R.id.checkbox).setImageResource(R.drawable.icon_choice_no)
        }

        if (bean.quDaoTypeList != null && bean.quDaoTypeList.size > 0) {
            //将父节点的选择功能 隐藏
            itemView.findViewById<ImageView>(R.id.checkbox).setVisibility(View.GONE)
        } else {
            itemView.findViewById<ImageView>(R.id.checkbox).setVisibility(View.VISIBLE)
        }
    }

    inner class ItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * Refreshed from the tag on each click; the handler then shadows it with a non-null local.
         */
        var bean : QuDaoType ?= null

        init {
            itemView.onClick {
                bean = itemView.tag as QuDaoType

                val bean = bean as QuDaoType

                if (bean.quDaoTypeList != null && bean.quDaoTypeList.size > 0) {
                    // Index of the parent in the visible list, used as the insertion point for its
                    // children.
                    val location = dataList.indexOf(bean)

                    if (bean.isShowChildren) {
                        //如果已经是展开状态,需要收缩child
                        val allShowedChildren = bean.getAllShowedChildren(true)

                        dataList.removeAll(allShowedChildren)//移除所有展开的child
                        notifyDataSetChanged()
                    } else {
                        // Children are sorted before they are inserted. Only direct children are
                        // added, so grandchildren stay hidden until their own parent is tapped.
                        TreeHandleUtil.sortData(bean.quDaoTypeList)
                        dataList.addAll(location + 1, bean.quDaoTypeList)//将子孩子插入到父的后面
                        // For example, a parent at index 2 with 3 children fills indices 3 to 5
                        // and shifts the later rows down by 3.
                        notifyItemRangeInserted(location + 1, bean.quDaoTypeList.size)
                    }

                    bean.isShowChildren = !bean.isShowChildren//将展开 或 收缩的状态取反并保存
                } else {
                    onCheckedChanged()
                }
            }
        }

        //checkbox 的选择事件
        fun onCheckedChanged() {
            val bean = itemView.tag as QuDaoType
            val location = dataList.indexOf(bean)
            //先设置该对象的选择状态  单选状态
            bean.isChecked = !bean.isChecked
            // Only the tapped row is refreshed here; other rows are refreshed below when they are
            // unchecked.
            notifyItemRangeChanged(location, 1)

            if (bean.isChecked) {
                //选中，保存ID
                selectId = bean.id.toString()
            } else {
                //未选中，重置ID
                selectId = ""
            }

            //判断是否被选中，如果是则设置其他的项为不选中状态
            if (bean.isChecked) {
                // Scans list rather than dataList, so checks on hidden nodes are cleared too.
                for (data in list) {
                    if (data.isChecked && data != bean) {
                        data.isChecked = false

                        notifyItemRangeChanged(0, list.size)//刷新所有列表
                    }
                }
            }
        }

    }
}
