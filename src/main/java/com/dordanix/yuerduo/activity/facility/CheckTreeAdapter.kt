// A picker tree shown as a flat list: parents expand and collapse, one leaf checkable. Subclasses name the
// bean's id, name, children and shown descendants.
package com.dordanix.yuerduo.activity.facility

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.dordanix.yuerduo.R
import com.dordanix.yuerduo.bean.BaseTreeBean
import com.dordanix.yuerduo.util.TreeHandleUtil
import com.dordanix.yuerduo.util.UIUtils

import org.jetbrains.anko.find
import org.jetbrains.anko.onClick
abstract class CheckTreeAdapter<T : BaseTreeBean>(activity: Context) : RecyclerView.Adapter<CheckTreeAdapter<T>.ItemViewHolder>() {

    public var dataList: MutableList<T> = mutableListOf()
    public var list: MutableList<T> = mutableListOf()

    var selectId: String = ""

    abstract fun idOf(bean: T): Int
    abstract fun nameOf(bean: T): String?
    abstract fun childrenOf(bean: T): List<T>?
    /** The rows a collapse removes: the bean's getAllShowedChildren(true). */
    abstract fun shownChildrenOf(bean: T): List<T>
    var dp10 = UIUtils.dip2px(activity, 10f)

    override fun getItemCount(): Int {
        return dataList.size
    }

    override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
        val bean = dataList.get(position)
        val itemView = holder.itemView
        itemView.find<TextView>(R.id.tv_name).text = nameOf(bean)
        itemView.tag = bean
        if (selectId == idOf(bean).toString()) {
            bean.isChecked = true
        }
        itemView.find<LinearLayout>(R.id.list_item).setPadding(dp10 + ((bean.levels - 1) * dp10 * 2), dp10, dp10, dp10)

        if (bean.isChecked) {
            itemView.find<ImageView>(R.id.checkbox).setImageResource(R.drawable.icon_choice)
        } else {
            itemView.find<ImageView>(R.id.checkbox).setImageResource(R.drawable.icon_choice_no)
        }
        if (!childrenOf(bean).isNullOrEmpty()) {
            itemView.find<ImageView>(R.id.checkbox).setVisibility(View.GONE)
        } else {
            itemView.find<ImageView>(R.id.checkbox).setVisibility(View.VISIBLE)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
        val context = parent.context
        val inflater = LayoutInflater.from(context)

        val root_view: View
        if (1 == viewType) {
            root_view = inflater.inflate(R.layout.layout_tree_channel_root, parent, false)
        } else {
            root_view = inflater.inflate(R.layout.layout_tree_channel_node, parent, false)
        }
        return ItemViewHolder(root_view);
    }


    override fun getItemViewType(position: Int): Int {
        var type = 0
        if (dataList.size > 0) {
            if (!childrenOf(dataList[position]).isNullOrEmpty()) {
                type = 1
            }
        }
        return type
    }


    inner class ItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var bean: T? = null

        init {
            itemView.onClick {
                val bean = itemView.tag as T
                this.bean = bean

                if (!childrenOf(bean).isNullOrEmpty()) {
                    var location = dataList.indexOf(bean)
                    if (bean.isShowChildren) {//折叠
                        val allShowedChildren = shownChildrenOf(bean)
                        dataList.removeAll(allShowedChildren)
                        notifyDataSetChanged()
                    } else {
                        val children = childrenOf(bean)!!
                        TreeHandleUtil.sortData(children)
                        dataList.addAll(location + 1, children)
                        notifyItemRangeInserted(location + 1, children.size)
                    }
                    bean.isShowChildren = !bean.isShowChildren

                } else {
                    onCheckedChanged()
                }
            }
        }

        fun onCheckedChanged() {
            val bean = itemView.tag as T

            var location = dataList.indexOf(bean)
            bean.isChecked = !bean.isChecked
            notifyItemRangeChanged(location, 1)
            if (bean.isChecked) {
                selectId = idOf(bean).toString()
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
