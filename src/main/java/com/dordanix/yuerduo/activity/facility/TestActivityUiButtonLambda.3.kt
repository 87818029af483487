package com.dordanix.yuerduo.activity.facility

import android.widget.Button
import com.dordanix.yuerduo.widget.BillLayout
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.onClick

internal class TestActivityUiButtonLambda(private val bill: BillLayout, private val context: AnkoContext<*>, private val ui: InspectionPointAddActivity.TestActivityUI) : Function1<Button, Unit> {
    override fun invoke(button: Button) {
        button.onClick {
            // formatData() runs twice, so billDataTemp and the committed data come from separate
            // calls.
            var billData = bill.formatData()
            ui.activity.billDataTemp = bill.formatData()
            bill.isSmoothScrollingEnabled=false
            // Commits only when isDataNull() returns true; billDataTemp is stored either way.
            if (ui.activity.isDataNull()) {
                ui.commit(context, billData)
            }
        }
    }
}
