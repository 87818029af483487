/*
 * Handles a click on the period field of a ten-day row. The click is refused with a toast until
 * etTenDate has a month. Otherwise an action sheet lists the allowed ten-day periods. On a choice,
 * the period name goes into etTen, layoutTenSlot is made visible, and tvTenSlot shows the day
 * range. That range is built from the year and month refs that ShowSelectTenAction fills.
 */
package com.dordanix.yuerduo.activity.commodityCollect

import android.view.View
import com.dorbeza.lightdialog.alert.AlertView
import com.dorbeza.lightdialog.common.listener.OnItemClickListener
import org.jetbrains.anko.toast
import kotlin.jvm.internal.Ref

internal class ShowSelectTenSlotAction(private val activity: SalesCollectActivity, private val tenLayoutViewHolder: SalesCollectActivity.TenLayoutViewHolder, private val index: Ref.IntRef, private val year: Ref.ObjectRef<String?>, private val month: Ref.ObjectRef<String?>) : (View?) -> Unit {

    override fun invoke(view: View?) {
        // In ShowSelectTenAction, etTenDate is filled in the same step that sets year and month,
        // so the refs used below are set once this check passes.
        if (tenLayoutViewHolder.etTenDate?.text.isNullOrEmpty()) {
            activity.toast("请先选择时间")
        } else {
            // index limits which ten-day periods can be offered
            val items = when (index.element) {
                0 -> arrayOf("上旬")
                1 -> arrayOf("上旬", "中旬")
                2 -> arrayOf("上旬", "中旬", "下旬")
                else -> arrayOf("上旬", "中旬", "下旬")
            }
            // Builds the year-month prefix used at both ends of the range text, joining the year
            // and month strings with the 年 and 月 characters.
            val timeStr = year.element + "年" + month.element + "月"
            AlertView("选择旬次", null, "取消", null,
                    items,
                    activity, AlertView.Style.ActionSheet, OnItemClickListener { _, p1 ->
                run {
                    // p1 is the position in items, which always starts from the first period, so
                    // positions 0 to 2 map directly to the three periods. Any other position
                    // leaves the row unchanged.
                    when (p1) {
                        0 -> {
                            tenLayoutViewHolder.etTen?.setText("上旬")
                            tenLayoutViewHolder.layoutTenSlot?.visibility = View.VISIBLE
                            // The first period covers days 1 to 10 of the chosen month.
                            tenLayoutViewHolder.tvTenSlot?.text = "$timeStr" + "1日至" + "$timeStr" + "10日"
                        }
                        1 -> {
                            tenLayoutViewHolder.etTen?.setText("中旬")
                            tenLayoutViewHolder.layoutTenSlot?.visibility = View.VISIBLE
                            // The second period covers days 11 to 20.
                            tenLayoutViewHolder.tvTenSlot?.text = "$timeStr" + "11日至" + "$timeStr" + "20日"
                        }
                        2 -> {
                            tenLayoutViewHolder.etTen?.setText("下旬")
                            tenLayoutViewHolder.layoutTenSlot?.visibility = View.VISIBLE
                            // The last period runs from day 21 to the end day returned by
                            // activity.getLastDayOfMonth for the parsed year and month. For
                            // example, year "2024" and month "03" are passed as 2024 and 3.
                            tenLayoutViewHolder.tvTenSlot?.text = "$timeStr" + "21日至" + "$timeStr" + "${activity.getLastDayOfMonth(Integer.parseInt(year.element), Integer.parseInt(month.element))}日"
                        }
                        else -> null
                    }
                }
            }).show()
        }
    }
}
