/*
 * Shows FunctionBean entries as simple grid cells, each with a title and an optional icon, and
 * launches the function when a cell is tapped. Callers fill or replace dataList, and getItemCount
 * follows its size. Each bound cell keeps its bean in the view tag, and the click listener
 * installed when the holder is created reads it back.
 */
package com.dordanix.yuerduo.adapter

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.dordanix.yuerduo.R
import com.dordanix.yuerduo.bean.FunctionBean
import com.norbsoft.typefacehelper.TypefaceHelper
import org.jetbrains.anko.onClick

/**
 * 简单的GridView
 */
class FunctionGridAdapter : RecyclerView.Adapter<FunctionGridAdapter.MyViewHolder>() {

   /**
    * Nothing here tells the RecyclerView about changes, so whoever edits this list must notify the
    * adapter.
    */
   var dataList = mutableListOf<FunctionBean>()


    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        val functionBean = dataList[position]
        var view = holder.itemView
        (view.findViewById(R.id.tv_title) as TextView).text = functionBean.funcTitle
        // A null iconName marks a cell without an icon. Its image is hidden, and the tap handler
        // below ignores it too. Visibility is set on both branches because a recycled cell keeps
        // the previous item's setting.
        if (functionBean.iconName == null) {
            (view.findViewById(R.id.functionImage) as ImageView).visibility = View.GONE
        } else {
            (view.findViewById(R.id.functionImage) as ImageView).visibility = View.VISIBLE
            functionBean.bindImageView(view.findViewById(R.id.functionImage) as ImageView)
        }
        view.tag = functionBean


    }

    override fun getItemCount(): Int {
        return dataList.size
    }

    override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): MyViewHolder? {

        var inflate = LayoutInflater.from(parent?.context).inflate(R.layout.layout_grid_item_function_simple, parent, false)
        // The typeface is applied once per created holder, not on every bind.
        TypefaceHelper.typeface(inflate)
        return MyViewHolder(inflate)
    }


    inner class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        init {
            itemView.onClick {
                val functionBean = itemView.tag as FunctionBean
                val context = itemView.context
                // Both names must be present before launching. A cell missing either one does
                // nothing when tapped.
                if (functionBean.iconName != null && functionBean.funcName != null) {
                    functionBean.startActivity(context)
                }
            }
        }
    }


}
