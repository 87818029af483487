/*
 * Wires the facility-kind row of the defect form. It stores the row and its TextView on the
 * activity and sets text, hint and title colours. A tap opens FacilityKindsListActivity for a
 * result under FACILITY_KIND, but only once a defect category (dataType) is chosen.
 */
package com.dordanix.yuerduo.activity.facility

import android.graphics.Color
import android.widget.TextView
import com.dordanix.yuerduo.widget.BillLine
import org.jetbrains.anko.hintTextColor
import org.jetbrains.anko.onClick
import org.jetbrains.anko.startActivityForResult
import org.jetbrains.anko.textColor
import org.jetbrains.anko.toast

class TestActivityUIKindInit(private val form: DefectFormScope) : (TextView, BillLine) -> Unit {
    override fun invoke(tv: TextView, line: BillLine) {
        form.ui.activity.kindRow = line
        // Stored before the click handler is set, because the handler reads tvKind back from the
        // activity for the title extra.
        form.ui.activity.tvKind = tv
        tv.textColor = Color.parseColor("#333333")
        tv.hintTextColor = Color.parseColor("#999999")
        line.titleView?.textColor = Color.parseColor("#333333")


        tv.onClick {

            // A null or empty dataType blocks the picker and shows a toast asking for the category
            // first.
            if (form.ui.activity.dataType.isNullOrEmpty()) {
                form.context.ctx.toast("请先选择缺陷类别")
            } else {

                // For extras, selectId falls back to "" when kindSelectId is null, dataType is
                // sent as a string, and title is the TextView's current text.
                form.ui.activity.startActivityForResult<FacilityKindsListActivity>(
                        DefectReportingActivity.FACILITY_KIND,
                        "selectId" to (form.ui.activity.kindSelectId
                                ?: ""), "dataType" to "${form.ui.activity.dataType}"
                        , "title" to form.ui.activity.tvKind!!.text.toString()

                )
            }


        }


    }

}
