/*
 * Handles a click on the month field of a ten-day row. It uses the shared pvYM picker with the
 * same checks as other rows: no month after now, and no month already in another row's
 * et_ten_date. When a pick is accepted, it stores year and month strings in refs shared with
 * ShowSelectTenSlotAction. It also clears the earlier period choice and writes the month text.
 * ShowSelectTenSlotAction reads those refs to build its date range, so the month must be picked
 * before the period.
 */
package com.dordanix.yuerduo.activity.commodityCollect

import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import com.dordanix.yuerduo.R
import com.dorbeza.lightdialog.picker.TimePickerView
import org.jetbrains.anko.toast
import java.text.SimpleDateFormat
import java.util.Date
import kotlin.jvm.internal.Ref

internal class ShowSelectTenAction(private val activity: SalesCollectActivity, private val year: Ref.ObjectRef<String?>, private val month: Ref.ObjectRef<String?>, private val tenLayoutViewHolder: SalesCollectActivity.TenLayoutViewHolder) : (View?) -> Unit
{
    override fun invoke(it: View?) {
        // The listener is rebound on each click, so the last clicked ten-day row owns the next
        // pick.
        activity.pvYM.setOnTimeSelectListener(object : TimePickerView.OnTimeSelectListener
        {
            override fun onTimeSelect(date: Date?)
            {
                // A null pick is treated as now, and the same fallback is used below for year and
                // month.
                val data = activity.sdfYM.format(date ?: Date())
                val d1 = activity.sdfYM.parse(data)
                val d2 = Date()
                if (d1.after(d2))
                {
                    activity.toast("上报日期不能晚于当前日期")
                } else
                {
                    val selectDateList = mutableListOf<String>()
                    for (i in 0..(activity.findViewById<LinearLayout>(R.id.layout_content).childCount - 1))
                    {
                        val currentLayout = activity.findViewById<LinearLayout>(R.id.layout_content).getChildAt(i)
                        // Every row's et_ten_date text is collected, including this row's.
                        selectDateList.add(currentLayout.findViewById<EditText>(R.id.et_ten_date).text.toString())
                    }
                    // The row's own current value does not count as a duplicate
                    if (tenLayoutViewHolder.etTenDate?.text.isNullOrEmpty().not())
                    {
                        selectDateList.remove(tenLayoutViewHolder.etTenDate?.text.toString())
                    }

                    if (selectDateList.contains(data))
                    {
                        activity.toast("上报日期已选择，不能重复上报")
                    } else
                    {
                        // Only an accepted pick sets year and month. A new month invalidates the
                        // previously chosen ten-day period
                        year.element = SimpleDateFormat("yyyy").format(date ?: Date())
                        // "MM" pads to two digits, so month 3 is stored as "03". Integer.parseInt
                        // in ShowSelectTenSlotAction still reads it as 3.
                        month.element = SimpleDateFormat("MM").format(date ?: Date())
                        tenLayoutViewHolder.etTen?.setText("")
                        tenLayoutViewHolder.layoutTenSlot?.visibility = View.GONE
                        // In this file, etTenDate is written only in the branch that sets year and
                        // month. This is the field ShowSelectTenSlotAction checks before it builds
                        // its range text.
                        tenLayoutViewHolder.etTenDate?.setText(data)
                    }
                }
            }
        })
        activity.pvYM.show()
    }
}
