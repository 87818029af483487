/*
 * Wires the facility-part row. It stores the row and TextView on the activity and sets their
 * colours. On tap it requires dataType and then kindBean, and opens FacilityPartListActivity for a
 * result under FACILIT_PART.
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

class TestActivityUIPartInit(private val form: DefectFormScope) : (TextView, BillLine) -> Unit {
    override fun invoke(tv: TextView, line: BillLine) {
        form.ui.activity.partRow = line
        form.ui.activity.tvPart = tv
        tv.textColor = Color.parseColor("#333333")
        tv.hintTextColor = Color.parseColor("#999999")
        line.titleView?.textColor = Color.parseColor("#333333")


        tv.onClick {

            // The checks run in order, so when neither value is set only the category prompt
            // appears.
            if (form.ui.activity.dataType.isNullOrEmpty()) {
                form.context.ctx.toast("请先选择缺陷类别")
            } else if (form.ui.activity.kindBean == null) {
                form.context.ctx.toast("请先选择设施种类")
            } else {

                // pid is kindBean.targetId rendered as a string, and selectId reuses partSelectId
                // or "".
                form.ui.activity.startActivityForResult<FacilityPartListActivity>(
                        DefectReportingActivity.FACILIT_PART,
                        "selectId" to (form.ui.activity.partSelectId
                                ?: ""), "pid" to "${form.ui.activity.kindBean?.targetId}")

            }


        }
    }


}
