/*
 * Renders collect-on-delivery records in a RecyclerView, with an optional summary row at the top.
 * getItemViewType picks the row kind, onCreateItemHolder inflates the matching layout, and
 * onBindViewHolder fills that layout's fields. Detail rows keep their bean in itemView.tag, and
 * the holder's click handler reads that tag to open the detail screen.
 */
package com.dordanix.yuerduo.activity.collectondelivery

import android.app.Activity
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.dordanix.yuerduo.R
import com.dordanix.yuerduo.activity.common.CommonDataListAdapter
import com.dordanix.yuerduo.bean.CollectOnDeliveryBean
import com.dordanix.yuerduo.extention.getResColor
import org.jetbrains.anko.onClick
import org.jetbrains.anko.startActivity

class CollectOnDeliveryListAdapter :CommonDataListAdapter<CollectOnDeliveryBean,CollectOnDeliveryListAdapter.ItemViewHolder>(){
    override fun onCreateItemHolder(parent: ViewGroup?, viewType: Int): ItemViewHolder {
       val inflater=LayoutInflater.from(parent?.context)
        // View type 0 gets the detail layout; any other value gets the summary layout.
        val view= if(viewType==0){
            inflater.inflate(R.layout.layout_collect_on_delivery_list_item,parent,false)
        }else{
            inflater.inflate(R.layout.layout_item_my_coollect_on_total,parent,false)
        }
        return ItemViewHolder(view)
    }

    override fun onBindViewHolder(holder: ItemViewHolder, dataList: MutableList<CollectOnDeliveryBean>, position: Int) {
        val data=dataList[position]
        if(holder.itemViewType==0){
            // The click handler in ItemViewHolder reads this tag, so it is reset on every bind to
            // replace the bean left by a recycled row.
            holder.itemView.tag=data
            holder.itemView.findViewById<TextView>(R.id.tv_channelCompanyName).text = data.channelCompanyName
            holder.itemView.findViewById<TextView>(R.id.tv_method).text = data.receiptMethod?:""
            holder.itemView.findViewById<TextView>(R.id.tv_collectionTime).text = data.collectionTime
            // Two decimals are always shown, e.g. 12.5 becomes ￥12.50.
            holder.itemView.findViewById<TextView>(R.id.tv_receiptAmount).text = "￥%.2f".format(data.receiptAmount)
            // Zero and positive amounts use orange_deep; negative amounts use blue_green.
            holder.itemView.findViewById<TextView>(R.id.tv_receiptAmount).setTextColor(if (data.receiptAmount >= 0) holder.itemView.context.getResColor(R.color.orange_deep) else holder.itemView.context.getResColor(R.color.blue_green))
            holder.itemView.findViewById<TextView>(R.id.tv_state).text = data.stateName?:""
            // Both branches set a color so a recycled view never keeps the previous row's state
            // color.
            if("未缴款"==(data.stateName?:"")){
                holder.itemView.findViewById<TextView>(R.id.tv_state)?.setTextColor(holder.itemView.context.getResColor(R.color.orange_deep))
            }else{
                holder.itemView.findViewById<TextView>(R.id.tv_state)?.setTextColor(holder.itemView.context.getResColor(R.color.textNormal))
            }


        }else{
            // A null tag makes the click handler return early, so the summary row does nothing
            // when tapped.
            holder.itemView.tag=null
            holder.itemView.findViewById<TextView>(R.id.tv_num).text = "${data.totalRow}"
            holder.itemView.findViewById<TextView>(R.id.tv_amount).text = "${"￥%.2f".format(data.totalAmount)}"
        }
    }

    // The first row is shown as the summary row when it carries a total count
    override fun getItemViewType(position: Int): Int {
        // Any totalRow of zero or more marks a summary, so a totalRow of 0 still shows the summary
        // layout; only a negative value gives a detail row.
        if(position==0&&dataList[position].totalRow>=0){
            return 1
        }
        return 0
    }

    inner class ItemViewHolder(itemView:View):RecyclerView.ViewHolder(itemView){
        init{
            itemView.onClick {
                // This cast requires the row's context to be an Activity.
                val activity=itemView.context as Activity
                // Returns early when the tag is null or is not a CollectOnDeliveryBean.
                val data=itemView.tag as? CollectOnDeliveryBean ?: return@onClick
                activity.startActivity<CollectOnDeliveryDetailActivity>("CollectOnDelivery" to data)
            }
        }

    }
}
