/*
 * Shows facility names as an expandable tree in a RecyclerView, where parent nodes open or close
 * their children in place and leaf nodes act as a single-choice selection. dataList holds only the
 * rows now visible, in display order. Expanding inserts a parent's direct children right after it,
 * and collapsing removes its shown descendants. Each bound row keeps its bean in the view tag so
 * the click handler can find it again. The layout and checkbox visibility depend on whether a node
 * has children, and the indent depends on its levels value.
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
import com.dordanix.yuerduo.bean.FacilityNameBean
import com.dordanix.yuerduo.util.TreeHandleUtil
import com.dordanix.yuerduo.util.UIUtils

import org.jetbrains.anko.onClick

class FacilityNameTreeAdapter(activity: FacilityNamesListActivity) : RecyclerView.Adapter<FacilityNameTreeAdapter.ItemViewHolder>() {
    /**
     * Ten dp converted to pixels for this activity, used as the base unit for padding and
     * indentation.
     */
    var dp10 = UIUtils.dip2px(activity, 10f)
    var dataList: MutableList<FacilityNameBean> = mutableListOf()
    var list: MutableList<FacilityNameBean> = mutableListOf()
    var selectId = ""

    inner class ItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private var bean: FacilityNameBean? = null

        init {
            // Parent nodes expand or collapse their children; leaf nodes toggle selection
            itemView.onClick {
                bean = itemView.tag as FacilityNameBean
                // Only nodes with a non-empty child list expand or collapse, and every other tap
                // goes to onCheckedChanged.
                if((bean as FacilityNameBean).FacilityNameBeanList != null && (bean as FacilityNameBean).FacilityNameBeanList.size > 0){
                    val location = dataList.indexOf(bean)
                    if (bean!!.isShowChildren) {
                        val childrenList = bean!!.getAllShowedChildren(true)
                        dataList.removeAll(childrenList)
                        notifyDataSetChanged()
                    } else {
                        // Children are sorted before insertion, so a parent at position 2 with 3
                        // children puts them at positions 3 to 5.
                        TreeHandleUtil.sortData(bean!!.FacilityNameBeanList)
                        dataList.addAll(location + 1, bean!!.FacilityNameBeanList)
                        notifyItemRangeInserted(location + 1, bean!!.FacilityNameBeanList.size)
                    }
                    // The flag is flipped after the list change, so the branch above reads the
                    // state from before the tap.
                    bean!!.isShowChildren = !bean!!.isShowChildren
                }else{
                    onCheckedChanged()

                }
            }
        }

        fun onCheckedChanged(){
            val bean = itemView.tag as FacilityNameBean
            val location = dataList.indexOf(bean)
            bean.isChecked = !bean.isChecked
            notifyItemRangeChanged(location, 1)
            if (bean.isChecked) {
                selectId = bean.id.toString()
            } else {
                selectId = ""
            }
            if (bean.isChecked) {
                // Unchecks every other checked bean held in list, so at most one of them stays
                // selected.
                list.forEach {
                    if (it.isChecked && it != bean) {
                        it.isChecked = false
                        notifyItemRangeChanged(0, list.size)
                    }
                }
            }


        }
    }
    override fun getItemViewType(position: Int): Int {
        if (dataList.size > 0) {
            return if (dataList[position].FacilityNameBeanList != null && dataList[position].FacilityNameBeanList.size > 0) 1 else 0
        }
        return 0
    }

    override fun onBindViewHolder(holder: ItemViewHolder, i: Int) {
        val bean = dataList[i]
        val itemView = holder.itemView
        itemView.findViewById<TextView>(R.id.tv_name).text = bean.name
        itemView.tag = bean
        if(selectId == bean.id.toString()){
            bean.isChecked = true

        }
        // The indent grows by two dp10 for each level past 1: levels 1 gives dp10 of left padding,
        // and levels 3 gives dp10 + 2*2*dp10 = 5*dp10.
        itemView.findViewById<LinearLayout>(R.id.list_item).setPadding(dp10 + (bean.levels - 1) * dp10 * 2, dp10, dp10, dp10)
        if (bean.isChecked) {
            itemView.findViewById<ImageView>(R.id.checkbox).setImageResource(R.drawable.icon_choice)
        } else {
            itemView.findViewById<ImageView>(R.id.checkbox).setImageResource(R.drawable.icon_choice_no)
        }
        // Parent rows hide the checkbox because tapping them expands or collapses instead of
        // selecting.
        if( bean.FacilityNameBeanList != null && bean.FacilityNameBeanList.size > 0){
            itemView.findViewById<ImageView>(R.id.checkbox).visibility = View.GONE
        }else{
            itemView.findViewById<ImageView>(R.id.checkbox).visibility = View.VISIBLE
        }
    }

    override fun getItemCount(): Int {
        return dataList.size
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, i: Int): ItemViewHolder {
        val inflate = LayoutInflater.from(viewGroup.context)
        val view: View
        // View type 1 from getItemViewType picks the root layout for parents, and any other type
        // uses the node layout.
        view = if (1 == i) {
            inflate.inflate(R.layout.layout_tree_channel_root, viewGroup, false)
        } else {
            inflate.inflate(R.layout.layout_tree_channel_node, viewGroup, false)
        }
        return ItemViewHolder(view)
    }
}
