/*
 * Binds each ChannelRelationBean to a row showing company name, visit-finished mark, address and
 * distance, and forwards row clicks to the owning activity's onOk. Each holder keeps the bean it
 * was last bound to, so the click listener set once in init acts on whatever item the recycled row
 * currently shows.
 */
package com.dordanix.yuerduo.activity.constants.customer

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.dordanix.yuerduo.R
import com.dordanix.yuerduo.activity.common.CommonDataListAdapter
import com.dordanix.yuerduo.bean.ChannelRelationBean
import org.jetbrains.anko.onClick

class AllCustomerChooseListAdapter(val activity: AllCustomerChooseActivity) : CommonDataListAdapter<ChannelRelationBean, AllCustomerChooseListAdapter.CustomerChooseListItemHolder>() {

    override fun onCreateItemHolder(parent: ViewGroup?, viewType: Int): CustomerChooseListItemHolder {
        // Not attached here, because RecyclerView attaches the row itself.
        val view: View = LayoutInflater.from(parent!!.context).inflate(R.layout.list_item_visit_customer, parent, false)
        return CustomerChooseListItemHolder(view)
    }

    override fun getItemCount(): Int {
        return dataList.size
    }

    /**
     * The passed list is ignored; bindData reads the adapter's own dataList at this position.
     */
    override fun onBindViewHolder(holder: CustomerChooseListItemHolder, dataList: MutableList<ChannelRelationBean>, position: Int) {
        holder.bindData(position)
    }

    var preCheckedItemHolder: CustomerChooseListItemHolder? = null

    inner class CustomerChooseListItemHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var bean: ChannelRelationBean? = null;

        init {
            // Registered once per holder. It reads bean at click time and does nothing before the
            // first bind.
            itemView.onClick {
                bean?.let { activity.onOk(it) }
            }

        }

        fun bindData(position: Int) {
            bean = dataList[position]
            bean?.let { item ->
                itemView.findViewById<TextView>(R.id.tv_title).text = item.channelCompanyName
                // GONE rather than INVISIBLE, so a hidden mark takes no space.
                itemView.findViewById<ImageView>(R.id.iv_visit_finish_mark).setVisibility(if (item.visitFinish) View.VISIBLE else View.GONE)

                val areaInfo = item.areaInfo
                val addressDetail = item.addressDetail
                // The placeholder appears only when both parts are null or empty. Otherwise the
                // non-null parts are joined; for example, areaInfo "A" with a null addressDetail
                // shows "A".
                if (areaInfo.isNullOrEmpty() && addressDetail.isNullOrEmpty()) {
                    itemView.findViewById<TextView>(R.id.tv_address).setText("无位置信息")
                } else {
                    itemView.findViewById<TextView>(R.id.tv_address).text = (areaInfo ?: "") + (addressDetail ?: "")
                }

                // A negative distance or Double.MAX_VALUE counts as having no coordinates, yet the
                // location row still shows "无坐标".
                if (item.distance < 0 || item.distance == Double.MAX_VALUE) {
                    itemView.findViewById<LinearLayout>(R.id.ll_loc).setVisibility(View.VISIBLE)
                    itemView.findViewById<TextView>(R.id.tv_distance).text = "无坐标"
                } else {
                    itemView.findViewById<LinearLayout>(R.id.ll_loc).setVisibility(View.VISIBLE)
                    // Distance is in kilometres. Above 1 it is shown as is, so 2.5 gives "2.5千米".
                    // At or below 1 it becomes truncated metres, so 0.4567 × 1000 = 456.7 gives
                    // "456米", and exactly 1 gives "1000米".
                    if (item.distance > 1) {
                        itemView.findViewById<TextView>(R.id.tv_distance).text = item.distance.toString() + "千米"
                    } else {
                        itemView.findViewById<TextView>(R.id.tv_distance).text = (item.distance * 1000).toInt().toString() + "米"
                    }
                }

            }

        }


    }

}
