package com.dordanix.yuerduo.activity.facility

import android.widget.Button
import com.dordanix.yuerduo.widget.BillLayout
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.onClick

class TestActivityUiButtonLambda(private val bill: BillLayout, private val context: AnkoContext<BollardAddActivity.TestActivityUI>,
                                 private val ui: BollardAddActivity.TestActivityUI) : (Button) -> Unit {
    override fun invoke(p: Button) {
        p.onClick {
            val billData = bill.formatData()
            // Keeps a second formatData() result on the activity. The local billData is what gets
            // committed.
            ui.activity.billDataTemp = bill.formatData()

            bill.setSmoothScrollingEnabled(false)

            //必填项非空判断

            if (ui.activity.isDataNull()) {
                ui.commit(context, billData)
            }

        }
    }
}
