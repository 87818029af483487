/*
 * Binds each PaymentBean to a list row and turns row taps into selection toggles on the owning
 * activity's selectedList. Binding stores the bean in the row's tag, which the click handler reads
 * back, and sets the checkbox from list membership. A tap adds or removes the bean, asks the
 * activity to update its total, and redraws every row so the checkboxes follow.
 */
package com.dordanix.yuerduo.activity.dealerOrder

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.dordanix.yuerduo.R
import com.dordanix.yuerduo.activity.common.CommonDataListAdapter
import com.dordanix.yuerduo.bean.PaymentBean
import com.dordanix.yuerduo.widget.CheckBoxView

import java.text.SimpleDateFormat
import java.util.Locale

import org.jetbrains.anko.onClick

class DealerCollectsPaymentListAdapter(val activity: DealerCollectsPaymentListActivity) : CommonDataListAdapter<PaymentBean, DealerCollectsPaymentListAdapter.ItemViewHolder>() {
    override fun onCreateItemHolder(parent: ViewGroup?, viewType: Int): ItemViewHolder {
        val itemView = LayoutInflater.from(activity).inflate(R.layout.layout_item_dealer_collect_payment_list, parent, false)
        return ItemViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: ItemViewHolder, dataList: MutableList<PaymentBean>, position: Int) {
        val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA)
        val bean = dataList[position]
        holder.itemView.apply {
            // The tag is how the click listener, set once in the holder's init, finds the bean
            // currently bound to a recycled row.
            tag = bean
            findViewById<TextView>(R.id.tv_title).text = bean.channelName
            findViewById<TextView>(R.id.tv_state).text = bean.receiptAmount.toString()
            findViewById<TextView>(R.id.tv_title_small).text = bean.collectionPaymentWay.wayName
            findViewById<TextView>(R.id.tv_date).text = bean.collectionTimeStr
            findViewById<TextView>(R.id.tv_collect_payment_name).text = bean.staffName
            // Only paymentType 1, 2 and 3 set this label; other values leave the text untouched.
            when(bean.paymentType){
                1-> findViewById<TextView>(R.id.tv_collect_payment_type).text = "代收货款"
                2-> findViewById<TextView>(R.id.tv_collect_payment_type).text = "车销收款"
                3-> findViewById<TextView>(R.id.tv_collect_payment_type).text = "代收营业款"
            }

            print("" + activity.selectedList.size)
            // Checked state comes from membership in selectedList, not from the view, so it stays
            // correct when rows are recycled.
            findViewById<CheckBoxView>(R.id.checkbox).checked = activity.selectedList.indexOf(bean) != -1

           // The checkbox ignores touches itself, so the row's click listener is the only place
           // the selection changes.
           findViewById<CheckBoxView>(R.id.checkbox).isClickable = false


        }
    }

    inner class ItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        init {
            itemView.onClick {
                val bean = itemView.tag as PaymentBean
                // An index of -1 means the bean is not yet picked, so the first tap adds it and a
                // second tap removes it at that index.
                val index = activity.selectedList.indexOf(bean)
                if (index == -1) {
                    activity.selectedList.add(bean)
                } else {
                    activity.selectedList.removeAt(index)
                }
                activity.onOrderChange()
                // Rebinds every row rather than one item, so all checkboxes are redrawn from
                // selectedList.
                notifyDataSetChanged()
            }
        }
    }
}
