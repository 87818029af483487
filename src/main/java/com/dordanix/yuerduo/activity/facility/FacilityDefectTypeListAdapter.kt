/*
 * Shows a flat list of FacilityDefectTypeBean types with one checkbox each and keeps at most one
 * of them selected. A click toggles the tapped bean, stores its typeId in selectId or clears
 * selectId, and then unchecks every other checked bean in dataList. During binding, the row whose
 * typeId matches selectId is marked checked again.
 */
package com.dordanix.yuerduo.activity.facility

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.dordanix.yuerduo.R
import com.dordanix.yuerduo.bean.FacilityDefectTypeBean

import org.jetbrains.anko.onClick

class FacilityDefectTypeListAdapter: RecyclerView.Adapter<FacilityDefectTypeListAdapter.ItemViewHolder>() {

    /**
     * Rows in display order, filled from outside the adapter.
     */
    var dataList:ArrayList<FacilityDefectTypeBean> =ArrayList<FacilityDefectTypeBean>()
    /**
     * typeId of the checked type as a string, or empty when none is checked.
     */
    var selectId="";
    inner class ItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        init {
            itemView.onClick {
                val bean = itemView.tag as FacilityDefectTypeBean;
                val location=dataList.indexOf(bean);
                bean.isChecked=!bean.isChecked;
                // Redraws only the tapped row; other rows are refreshed below only if one of them
                // gets unchecked.
                notifyItemRangeChanged(location, 1);
                if (bean.isChecked) {
                    selectId=bean.typeId.toString();
                }else{
                    selectId="";
                }
                if(bean.isChecked){
                    for(data in dataList){
                        if(data.isChecked && data!=bean){
                            data.isChecked=false;
                            // Runs once for each bean that gets unchecked and refreshes the whole
                            // list.
                            notifyItemRangeChanged(0, dataList.size);
                        }
                    }
                }
            }
        }
    }

    override fun getItemCount(): Int {
        return dataList.size;
    }

    override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
        val bean = dataList.get(position)
        val itemView = holder.itemView
        // Falls back to desc when typeName is null.
        if(bean.typeName!=null){
            itemView.findViewById<TextView>(R.id.tv_name).text = bean.typeName;
        }else{
            itemView.findViewById<TextView>(R.id.tv_name).text = bean.desc;
        }
        itemView.tag = bean
        // Re-applies the stored selection when a row is rebound. It never clears isChecked.
        if(selectId.equals(bean.typeId.toString())){
            bean.isChecked=true;
        }
        if(bean.isChecked){
            itemView.findViewById<ImageView>(R.id.checkbox).setImageResource(R.drawable.icon_choice)
        }else{
            itemView.findViewById<ImageView>(R.id.checkbox).setImageResource(R.drawable.icon_choice_no)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): FacilityDefectTypeListAdapter.ItemViewHolder {
        val inflate = LayoutInflater.from(parent?.context)
        var view: View
        view = inflate.inflate(R.layout.layout_tree_channel_node, parent, false)
        return ItemViewHolder(view)
    }


}
