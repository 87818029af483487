/*
 * Opens an action sheet of the three 旬 of the month that ShowSelectTenClick chose, then fills the
 * row with the picked 旬 and its day range. The year and month come from Ref objects that
 * ShowSelectTenClick writes. For that reason the sheet is refused until etTenDate holds a month.
 */
package com.dordanix.yuerduo.activity.sales

import android.view.View
import com.dorbeza.lightdialog.alert.AlertView
import com.dorbeza.lightdialog.common.listener.OnItemClickListener
import kotlin.jvm.internal.Ref
import org.jetbrains.anko.toast

/**
 * 选择旬次
 */
internal class ShowSelectTenSlotClick(private val activity: SalesReportActivity, private val tenLayoutViewHolder: SalesReportActivity.TenLayoutViewHolder, private val year: Ref.ObjectRef<String>, private val month: Ref.ObjectRef<String>) : (View?) -> Unit {

    override fun invoke(p1: View?) {
        // An empty etTenDate means no month has been accepted yet, so the refs may not hold a year
        // and month.
        if (tenLayoutViewHolder.etTenDate?.text.isNullOrEmpty()) {
            activity.toast("请先选择时间")
            return
        }
        val array = arrayOf("上旬", "中旬", "下旬")
        // The prefix is built once, when the sheet opens, so every range label uses the year and
        // month the refs held at that moment.
        val dateString = "${year.element}年${month.element}月"
        val view = AlertView("选择旬次", null, "取消", null,
                array, activity, AlertView.Style.ActionSheet, ViewItemClick(dateString))
        view.show()
    }

    inner class ViewItemClick(private val dateString: String) : OnItemClickListener {
        override fun onItemClick(o: Any?, position: Int) {
            // position indexes array. 0, 1 and 2 give days 1 to 10, 11 to 20, and 21 to the
            // month's end. Any other position leaves the row unchanged.
            when (position) {
                0 -> {
                    tenLayoutViewHolder.etTen?.setText("上旬")
                    tenLayoutViewHolder.layoutTenSlot?.visibility = View.VISIBLE
                    tenLayoutViewHolder.tvTenSlot?.setText("$dateString" + "1日至$dateString" + "10日")
                }
                1 -> {
                    tenLayoutViewHolder.etTen?.setText("中旬")
                    tenLayoutViewHolder.layoutTenSlot?.visibility = View.VISIBLE
                    tenLayoutViewHolder.tvTenSlot?.setText("$dateString" + "11日至$dateString" + "20日")
                }
                2 -> {
                    tenLayoutViewHolder.etTen?.setText("下旬")
                    tenLayoutViewHolder.layoutTenSlot?.visibility = View.VISIBLE
                    // The end day is whatever activity.getLastDayOfMonth returns for the ref year
                    // and month parsed with toInt, so "05" is passed as 5.
                    tenLayoutViewHolder.tvTenSlot?.setText("$dateString" + "21日至$dateString" + activity.getLastDayOfMonth(year.element.toInt(), month.element.toInt()) + "日")
                }
            }
        }
    }
}
