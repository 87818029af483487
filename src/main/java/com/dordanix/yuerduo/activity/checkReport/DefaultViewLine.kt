/*
 * Gives a row's TextView to the shared view reference, tags it with the plan item's id, and on
 * click resets the default view then refreshes the activity's views.
 */
package com.dordanix.yuerduo.activity.checkReport

import android.view.View
import android.widget.TextView
import com.dordanix.yuerduo.bean.CheckReportPlanBean
import com.dordanix.yuerduo.widget.BillLine
import kotlin.jvm.internal.Ref
import org.jetbrains.anko.onClick

class DefaultViewLine(val activity: CheckReportPlanDetailActivity,val view: Ref.ObjectRef<View>, private val item: CheckReportPlanBean.PlanItem):Function2<TextView,BillLine,Unit>{
    override fun invoke(p1: TextView, p2: BillLine) {
        view.element=p1
        view.element?.tag=item.itemId
        p1.onClick {
            activity.defaultSetView()
            activity.setViews()
        }
    }
}
