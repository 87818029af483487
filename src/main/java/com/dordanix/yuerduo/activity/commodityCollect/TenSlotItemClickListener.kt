/*
 * Fills a ten-day row from the chosen sheet position. It sets the slot name, shows the slot layout
 * and writes the slot's day range under the year-month title.
 */
package com.dordanix.yuerduo.activity.commodityCollect

import android.view.View
import com.dorbeza.lightdialog.common.listener.OnItemClickListener

//选择旬次弹框的回调
class TenSlotItemClickListener(private var owner: TenSlotClickListener, private val tenSlotTitle: String) : OnItemClickListener {
    override fun onItemClick(o: Any?, position: Int) {
        // The options are always a prefix of the three slots, so position n means slot n. Any
        // other position changes nothing.
        when (position) {
            0 -> {
                owner.holder.etTen?.setText("上旬")
                owner.holder.layoutTenSlot?.visibility = View.VISIBLE
                owner.holder.tvTenSlot?.text = "${tenSlotTitle}1日至${tenSlotTitle}10日"
            }
            1 -> {
                owner.holder.etTen?.setText("中旬")
                owner.holder.layoutTenSlot?.visibility = View.VISIBLE
                owner.holder.tvTenSlot?.text = "${tenSlotTitle}11日至${tenSlotTitle}20日"
            }
            2 -> {
                owner.holder.etTen?.setText("下旬")
                owner.holder.layoutTenSlot?.visibility = View.VISIBLE
                // year and month hold digit strings, so month "09" becomes 9. The third slot ends
                // on that month's last day.
                val lastDayOfMonth = owner.fragment.getLastDayOfMonth(owner.year.element.toInt(), owner.month.element.toInt())
                owner.holder.tvTenSlot?.text = "${tenSlotTitle}21日至${tenSlotTitle}${lastDayOfMonth}日"
            }
        }
    }
}
