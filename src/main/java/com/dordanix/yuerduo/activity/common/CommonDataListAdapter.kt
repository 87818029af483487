/*
 * Base RecyclerView adapter whose item count comes from dataList; subclasses create holders and
 * bind rows from that list, and the final overrides apply the typeface to every new item view.
 */
package com.dordanix.yuerduo.activity.common

import android.support.v7.widget.RecyclerView
import android.view.ViewGroup

import com.norbsoft.typefacehelper.TypefaceHelper

abstract class CommonDataListAdapter<T, H : RecyclerView.ViewHolder> : RecyclerView.Adapter<H>() {
    /**
     * After changing or replacing this list, the caller must notify the adapter itself.
     */
    var dataList: MutableList<T> = ArrayList()
    override fun getItemCount(): Int {
        return dataList.size
    }

    abstract fun onCreateItemHolder(parent: ViewGroup?, viewType: Int): H
    abstract fun onBindViewHolder(holder: H, dataList: MutableList<T>, position: Int)
    final override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): H {
        return onCreateItemHolder(parent, viewType).apply {
            // 给条目视图应用字体
            TypefaceHelper.typeface(this.itemView)
        }

    }

    final override fun onBindViewHolder(holder: H, position: Int) {
        onBindViewHolder(holder, dataList, position)
    }

}
