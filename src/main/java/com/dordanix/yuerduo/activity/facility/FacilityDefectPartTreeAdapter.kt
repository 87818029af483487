/*
 * Shows a tree of FacilityDefectPartBean parts as a flat RecyclerView list, where dataList holds
 * only the rows now visible and a part's children are spliced in right after it when it expands.
 * Parts with children act as expandable headers with their own layout and no checkbox. Leaf parts
 * are checkable, and selectId records the one checked leaf. Binding re-checks any row whose id
 * matches selectId, so the selection reappears when rows are rebound. Checking a leaf clears the
 * other checked beans held in list.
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
import com.dordanix.yuerduo.bean.FacilityDefectPartBean
import com.dordanix.yuerduo.util.TreeHandleUtil
import com.dordanix.yuerduo.util.UIUtils

import org.jetbrains.anko.onClick

class FacilityDefectPartTreeAdapter(activity: FacilityPartListActivity) : RecyclerView.Adapter<FacilityDefectPartTreeAdapter.ItemViewHolder>() {
    var dp10: Int
    /**
     * The rows currently shown, in display order; getItemCount, binding and click handling all
     * read positions from it.
     */
    var dataList: MutableList<FacilityDefectPartBean> = ArrayList<FacilityDefectPartBean>() //主要数据源
    var list: MutableList<FacilityDefectPartBean> = ArrayList<FacilityDefectPartBean>()
    /**
     * Id of the checked leaf as a string, or empty when none is checked.
     */
    var selectId="";
    init {
        // Base spacing unit used for row padding and for indentation per tree level.
        dp10 = UIUtils.dip2px(activity, 10f)
    }

    override fun getItemCount(): Int {
        return dataList.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
        val inflate = LayoutInflater.from(parent.context)
        var view: View
        if (1 == viewType) {
            view = inflate.inflate(R.layout.layout_tree_channel_root, parent, false)
        } else {
            view = inflate.inflate(R.layout.layout_tree_channel_node, parent, false)
        }
        return ItemViewHolder(view)
    }

    /**
     * Returns 1 for rows whose partList is non-empty, which onCreateViewHolder inflates as the
     * root layout; every other row gets type 0 and the node layout.
     */
    override fun getItemViewType(position: Int): Int {
        var type = 0
        //嵌套前提条件
        if (dataList.size > 0) {
            //嵌套头。 这里只要有子节点就显示嵌套头
            if (dataList.get(position).partList != null && dataList.get(position).partList.size > 0) {
                type = 1
            } else {
                type = 0
            }
        }
        return type
    }

    override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
        val bean = dataList.get(position)
        val itemView = holder.itemView
        itemView.findViewById<TextView>(R.id.tv_name).text = bean.partName
        itemView.tag = bean
        // Only ever sets isChecked to true, never false, so a previously checked bean stays
        // checked until a click clears it.
        if(selectId.equals(bean.id.toString())){
            bean.isChecked=true;
        }
        //这里动态设置子条目的缩进排版。
        itemView.findViewById<LinearLayout>(R.id.list_item).setPadding(dp10 + (bean.levels - 1) * dp10 * 2, dp10, dp10, dp10)
        if(bean.isChecked){
            itemView.findViewById<ImageView>(R.id.checkbox).setImageResource(R.drawable.icon_choice)
        }else{
            itemView.findViewById<ImageView>(R.id.checkbox).setImageResource(R.drawable.icon_choice_no)
        }
        // Headers hide the checkbox, so only leaves show a check state.
        if (bean.partList != null && bean.partList.size > 0) {
            itemView.findViewById<ImageView>(R.id.checkbox).visibility=View.GONE;
        } else {
            itemView.findViewById<ImageView>(R.id.checkbox).visibility=View.VISIBLE;
        }
    }


    inner class ItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var bean:FacilityDefectPartBean?=null;
        init {
            // The bean is read from the tag set in onBindViewHolder, because the holder can be
            // rebound to other rows.
            itemView.onClick {
                val bean = itemView.tag as FacilityDefectPartBean;
                this@ItemViewHolder.bean=bean;
                if (bean.partList != null && bean.partList.size > 0) {
                    val location = dataList.indexOf(bean);
                    // To collapse, the rows returned by getAllShowedChildren(true) are removed and
                    // the whole list is refreshed. To expand, the sorted direct children are
                    // inserted just below the header.
                    if (bean.isShowChildren) {
                        val children = bean.getAllShowedChildren(true);
                        dataList.removeAll(children);
                        notifyDataSetChanged();
                    } else {
                        TreeHandleUtil.sortData(bean.partList)
                        dataList.addAll(location + 1, bean.partList);
                        notifyItemRangeInserted(location + 1, bean.partList.size);
                    }
                    // Flipped after the list change, so the branch above runs on the state from
                    // before the click.
                    bean.isShowChildren = !bean.isShowChildren;
                } else {
                    onCheckedChanged();
                }
            }
        }
        /**
         * Toggles the tapped leaf and redraws its row. It then sets or clears selectId, and when
         * the leaf becomes checked it unchecks every other checked bean in list.
         */
        fun onCheckedChanged() {
            val bean = itemView.tag as FacilityDefectPartBean
            val location = dataList.indexOf(bean);
            bean.isChecked = !bean.isChecked;
            notifyItemRangeChanged(location, 1);
            if (bean.isChecked) {
                selectId = bean.id.toString();
            } else {
                selectId = "";
            }
            if(bean.isChecked){
                for(data in list){
                    if(data.isChecked && data!=bean){
                        data.isChecked=false;
                        // Runs once for each bean that gets unchecked and refreshes positions 0 up
                        // to list.size.
                        notifyItemRangeChanged(0, list.size);
                    }
                }
            }
        }


    }



}
