/*
 * Binds each customer bean to a row showing name, address and distance, and makes a tapped row
 * hand that bean back as the activity result. onBindViewHolder stores the bean in the row's tag,
 * and the click handler installed in ItemViewHolder reads that tag back, so a row's click depends
 * on it having been bound first.
 */
package com.dordanix.yuerduo.activity.collectondelivery

import android.app.Activity
import android.content.Intent
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.dordanix.yuerduo.R
import com.dordanix.yuerduo.activity.common.CommonDataListAdapter
import com.dordanix.yuerduo.bean.CollectOnDeliveryBean
import kotlinx.android.synthetic.main.layout_collection_store_list_item.view.*
import org.jetbrains.anko.onClick

class CollectionStoreListAdapter :
        CommonDataListAdapter<CollectOnDeliveryBean,
                CollectionStoreListAdapter.ItemViewHolder>() {

    override fun onBindViewHolder(holder:ItemViewHolder, dataList: MutableList<CollectOnDeliveryBean>, position: Int){
        val item = dataList[position]
        holder.itemView.run {
            tag = item

            tv_channelCompanyName.text = item.channelCompanyName
            // Either address part may be null; a missing part becomes an empty string, and only
            // both missing or empty gives the placeholder.
            if (item.areaInfo.isNullOrEmpty() && item.addressDetail.isNullOrEmpty()) {
                tv_addressDetail.text = "无位置信息"
            } else {
                tv_addressDetail.text = "${item.areaInfo ?: ""}${item.addressDetail ?: ""}"
            }
            // Negative or Double.MAX_VALUE distances mean no coordinates; the list activity
            // assigns MAX_VALUE when location failed or the bean's lat is not positive.
            if (item.distance < 0 || item.distance == Double.MAX_VALUE) {
                //无坐标
                ll_loc.visibility = View.VISIBLE
                tv_distance.text = "无坐标"
            } else {
                //有坐标
                ll_loc.visibility = View.VISIBLE
                // Above 1 the raw double is shown in kilometres, so 2.5 gives 2.5千米; otherwise it
                // is truncated to metres, so 0.4567 gives 456米.
                if (item.distance > 1) {
                    tv_distance.text = "${item.distance}千米"
                } else {
                    tv_distance.text = "${(item.distance * 1000).toInt()}米"
                }
            }
        }

    }

    override fun onCreateItemHolder(parent: ViewGroup?, viewType: Int): CollectionStoreListAdapter.ItemViewHolder {
        return ItemViewHolder(
            LayoutInflater.from(parent?.context)
                .inflate(R.layout.layout_collection_store_list_item,
                        parent, false)
        )
    }

    inner class ItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        init {
            itemView.apply {
                onClick {
                    run {
                        val intent = Intent()
                        // The bean is returned under the key CollectionStore with RESULT_OK before
                        // the activity finishes; the cast requires the row's context to be an
                        // Activity.
                        intent.putExtra("CollectionStore",
                                itemView.tag as CollectOnDeliveryBean)
                        (itemView.context as Activity).setResult(Activity.RESULT_OK,
                                intent)
                        (itemView.context as Activity).finish()
                    }
                }
            }

        }

    }

}
