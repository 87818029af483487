/*
 * Binds customer rows for the data-collection list and sends a tap to the next screen. The owning
 * activity sets type after creation. Each bind stores the row's bean in its holder, and the click
 * listener, set once per holder, reads that bean. Types "1" and "2" open GoodsListEditActivity and
 * type "3" opens GoodsListActivity. Each passes the customer and the type and is started for a
 * result with code, so the activity can refresh on return.
 */
package com.dordanix.yuerduo.activity.dataCollection

import android.app.Activity
import android.content.Intent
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
import java.io.Serializable
import org.jetbrains.anko.onClick

class CustomerListAdapter() : CommonDataListAdapter<ChannelRelationBean, CustomerListAdapter.ViewHolder>() {

    /**
     * Must be set before a tap; null or any value other than "1", "2" or "3" makes taps do
     * nothing.
     */
    var type: String? = null;
    /**
     * The request code passed to startActivityForResult for every screen opened from a row.
     */
    var code: Int = 1;

    override fun onCreateItemHolder(parent: ViewGroup?, viewType: Int): ViewHolder {
        val inflate = LayoutInflater.from(parent?.context).inflate(R.layout.list_item_visit_customer, parent, false)
        return ViewHolder(inflate)
    }

    override fun onBindViewHolder(holder: ViewHolder, dataList: MutableList<ChannelRelationBean>, position: Int) {
        // The passed list is not used here; bindData reads the adapter's own dataList by position.
        holder.bindData(position)
    }

    inner class ViewHolder(itemView: View?) : RecyclerView.ViewHolder(itemView) {

        /**
         * Set by bindData and null until the first bind, so a tap on an unbound holder is ignored.
         */
        var bean: ChannelRelationBean? = null

        init {
            // Registered once per holder, so it reads bean and type at tap time rather than
            // capturing one row.
            itemView?.onClick {
                val item = bean;
                if (item != null)
                    when (type) {
                        "1" -> {
                            val intent = Intent(itemView.context, GoodsListEditActivity::class.java)
                            intent.putExtra("customer", item as Serializable)
                            intent.putExtra("type", type)
                            (itemView.context as? Activity)?.startActivityForResult(intent, code)
                        }
                        "2" -> {
                            //销量
                            val intent = Intent(itemView.context, GoodsListEditActivity::class.java)
                            intent.putExtra("customer", item as Serializable)
                            intent.putExtra("type", type)
                            (itemView.context as? Activity)?.startActivityForResult(intent, code)
                        }
                        "3" -> {
                            //库存
                            val intent = Intent(itemView.context, GoodsListActivity::class.java)
                            intent.putExtra("customer", item as Serializable)
                            intent.putExtra("type", type)
                            (itemView.context as? Activity)?.startActivityForResult(intent, code)
                        }
                    }
            }
        }

        fun bindData(position: Int) {
            bean = dataList[position] as ChannelRelationBean
            val item = bean;
            if (item != null) {
                itemView.findViewById<TextView>(R.id.tv_title).text = item.channelCompanyName
                // A null address shows empty text instead of leaving the previous row's address in
                // a reused holder.
                itemView.findViewById<TextView>(R.id.tv_address).text = item.companyAddressDetail ?: ""
                // A negative distance or Double.MAX_VALUE means the customer has no coordinates.
                if(item.distance < 0 || item.distance == Double.MAX_VALUE){
                    itemView.findViewById<LinearLayout>(R.id.ll_loc).visibility = View.VISIBLE
                    //无坐标
                    itemView.findViewById<TextView>(R.id.tv_distance).text = "无坐标"
                }else{
                    // Distance is taken as kilometres. Above 1 it is shown as is, e.g. 2.5 gives
                    // "2.5千米". Otherwise it is converted to whole metres and truncated, e.g.
                    // 0.4567 gives "456米", and exactly 1 gives "1000米".
                    itemView.findViewById<LinearLayout>(R.id.ll_loc).visibility = View.VISIBLE
                    //显示距离
                    if (item.distance > 1) {
                        itemView.findViewById<TextView>(R.id.tv_distance).text = "${item.distance}千米"
                    } else {
                        itemView.findViewById<TextView>(R.id.tv_distance).text = "${(item.distance * 1000).toInt()}米"
                    }
                }
                // Both branches set the mark explicitly because holders are reused for other rows.
                if (item.visitFinish) {
                    itemView.findViewById<ImageView>(R.id.iv_visit_finish_mark).visibility = View.VISIBLE
                } else {
                    itemView.findViewById<ImageView>(R.id.iv_visit_finish_mark).visibility = View.GONE
                }
            }
        }
    }
}
