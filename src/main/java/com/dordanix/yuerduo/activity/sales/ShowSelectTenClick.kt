/*
 * Lets a 旬 row pick a year and month from the shared pvYM picker, and rejects a month that another
 * row already shows in et_ten_date. An accepted pick fills etTenDate and also writes the year and
 * month Ref objects. ShowSelectTenSlotClick reads those refs when it builds its day ranges, and it
 * refuses to open until etTenDate has text.
 */
package com.dordanix.yuerduo.activity.sales

import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import com.dordanix.yuerduo.R
import com.dorbeza.lightdialog.picker.TimePickerView
import java.text.SimpleDateFormat
import java.util.Date
import kotlin.jvm.internal.Ref
import org.jetbrains.anko.toast

/**
 * 选择旬
 */
internal class ShowSelectTenClick(private val activity: SalesReportActivity, private val year: Ref.ObjectRef<String>, private val month: Ref.ObjectRef<String>, private val tenLayoutViewHolder: SalesReportActivity.TenLayoutViewHolder) : (View?) -> Unit {

    override fun invoke(p1: View?) {
        // ShowSelectMonthClick also uses pvYM, so this row's listener is attached again before
        // each show. Otherwise the pick would go to another row.
        activity.pvYM.setOnTimeSelectListener(TimeSelectListener())
        activity.pvYM.show()
    }

    inner class TimeSelectListener : TimePickerView.OnTimeSelectListener {

        override fun onTimeSelect(date: Date?) {
            // A null date is replaced by the current time, both here and for the year and month
            // refs below.
            val data = activity.sdfYM.format(date ?: Date())
            val selectDateList = ArrayList<String>()
            (0..(activity.findViewById<LinearLayout>(R.id.layout_content).childCount - 1)).forEach {
                val childAt = activity.findViewById<LinearLayout>(R.id.layout_content).getChildAt(it)
                selectDateList.add(childAt.findViewById<EditText>(R.id.et_ten_date).text.toString())
            }
            if (!tenLayoutViewHolder.etTenDate?.text.isNullOrEmpty()) {
                // Removing one copy of this row's own value means choosing the same month again
                // counts as no conflict.
                selectDateList.remove(tenLayoutViewHolder.etTenDate?.text.toString())
            }
            if (selectDateList.contains(data)) {
                activity.toast("上报日期已选择，不能重复上报")
            } else {
                // Year and month go into the shared refs that ShowSelectTenSlotClick reads, only
                // for an accepted pick. The chosen 旬 and its range belong to the old month, so
                // they are cleared.
                year.element = SimpleDateFormat("yyyy").format(date ?: Date())
                // Formatting with "MM" gives two digits, such as "05" for May.
                // ShowSelectTenSlotClick puts this text into its labels and parses it with toInt.
                month.element = SimpleDateFormat("MM").format(date ?: Date())
                tenLayoutViewHolder.etTen?.setText("")
                tenLayoutViewHolder.layoutTenSlot?.visibility = View.GONE
                tenLayoutViewHolder.etTenDate?.setText(data)
            }
        }
    }
}
