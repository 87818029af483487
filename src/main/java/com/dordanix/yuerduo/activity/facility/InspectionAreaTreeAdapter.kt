// The inspection-area tree: parents expand and collapse, one leaf checkable.
package com.dordanix.yuerduo.activity.facility

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.dordanix.yuerduo.R
import com.dordanix.yuerduo.bean.InspectionAreaBean
import com.dordanix.yuerduo.util.TreeHandleUtil
import com.dordanix.yuerduo.util.UIUtils

import org.jetbrains.anko.find
import org.jetbrains.anko.onClick
class InspectionAreaTreeAdapter(activity: InspectionAreaListActivity) : RecyclerView.Adapter<InspectionAreaTreeAdapter.ItemViewHolder>() {

    public var dataList: MutableList<InspectionAreaBean> = mutableListOf()
    public var list: MutableList<InspectionAreaBean> = mutableListOf()

    var selectId: String = ""
    var dp10 = UIUtils.dip2px(activity, 10f)

    override fun getItemCount(): Int {
        return dataList.size
    }

    override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
        val bean = dataList.get(position)
        val itemView = holder.itemView
        itemView.find<TextView>(R.id.tv_name).text = bean.name
        itemView.tag = bean
        if (selectId == bean.id.toString()) {
            bean.isChecked = true
        }
        itemView.find<LinearLayout>(R.id.list_item).setPadding(dp10 + ((bean.levels - 1) * dp10 * 2), dp10, dp10, dp10)

        if (bean.isChecked) {
            itemView.find<ImageView>(R.id.checkbox).setImageResource(R.drawable.icon_choice)
        } else {
            itemView.find<ImageView>(R.id.checkbox).setImageResource(R.drawable.icon_choice_no)
        }
        if (bean.shopSalesAreaList != null && bean.shopSalesAreaList.size > 0) {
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
            if (dataList[position].shopSalesAreaList != null && dataList[position].shopSalesAreaList.size > 0) {
                type = 1
            }
        }
        return type
    }


    inner class ItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var bean: InspectionAreaBean? = null

        init {
            itemView.onClick {
                val bean = itemView.tag as InspectionAreaBean
                this.bean = bean

                if (bean.shopSalesAreaList != null && bean.shopSalesAreaList.size > 0) {
                    var location = dataList.indexOf(bean)
                    if (bean.isShowChildren) {//折叠
                        val allShowedChildren = bean.getAllShowedChildren(true)
                        dataList.removeAll(allShowedChildren)
                        notifyDataSetChanged()
                    } else {
                        TreeHandleUtil.sortData(bean.shopSalesAreaList)
                        dataList.addAll(location + 1, bean.shopSalesAreaList)
                        notifyItemRangeInserted(location + 1, bean.shopSalesAreaList.size)
                    }
                    bean.isShowChildren = !bean.isShowChildren

                } else {
                    onCheckedChanged()
                }
            }
        }

        fun onCheckedChanged() {
            val bean = itemView.tag as InspectionAreaBean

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
