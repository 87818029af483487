/*
 * Wires the facility-name row: it stores the row and TextView on the activity and colours them,
 * and on tap chooses a picker by dataType. Both branches need kindBean set first. Both launch
 * under FACILITY_NAME and pass the previous nameSelectId, or "" when it is null, as selectId.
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

class TestActivityUINameInit(private val form: DefectFormScope) : (TextView, BillLine) -> Unit {
    override fun invoke(tv: TextView, line: BillLine) {
        form.ui.activity.nameRow = line
        form.ui.activity.tvName = tv;
        tv.textColor = Color.parseColor("#333333")
        tv.hintTextColor = Color.parseColor("#999999")
        line.titleView?.textColor = Color.parseColor("#333333")
        tv.onClick {

            // Only dataType "1" goes to FacilityPatrolListActivity. Any other value, including
            // null, goes to FacilityNamesListActivity. The two branches also differ in their
            // prompt text when kindBean is missing.
            when (form.ui.activity.dataType) {
                "1" -> {
                    if (form.ui.activity.kindBean == null) {
                        form.context.ctx.toast("请先选择线路名称");
                    } else {

                        // kindBean is non-null here, but a null targetId would still be sent as
                        // the string "null" through the template.
                        form.ui.activity.startActivityForResult<FacilityPatrolListActivity>(DefectReportingActivity.FACILITY_NAME, "selectId" to (form.ui.activity.nameSelectId
                                ?: ""), "lineId" to "${form.ui.activity.kindBean?.targetId}")
                    }

                }
                else -> {

                    if (form.ui.activity.kindBean == null) {
                        form.context.ctx.toast("请先选择设施种类")
                    } else {

                        // This branch filters by targetCode instead of an id, falling back to ""
                        // when kindBean.targetCode is null.
                        form.ui.activity.startActivityForResult<FacilityNamesListActivity>(DefectReportingActivity.FACILITY_NAME, "selectId" to (form.ui.activity.nameSelectId
                                ?: ""), "targetCode" to (form.ui.activity.kindBean?.targetCode ?: "")
                        )


                    }


                }

            }

        }
    }

}
