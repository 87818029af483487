/*
 * Wires the submit button of the collect form. On click it formats the bill, keeps a copy on the
 * activity and stops smooth scrolling. It submits through the UI only when the activity's
 * isDataNull check returns true.
 */
package com.dordanix.yuerduo.activity.facility

import android.widget.Button
import com.dordanix.yuerduo.widget.BillLayout
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.onClick

class CollectCommitBinder(private val bill: BillLayout,
                                 private val context: AnkoContext<*>,
                                 private val ui: CollectUi
)
    : Function1<Button, Unit> {
    override fun invoke(p1: Button) {
        // 提交按钮
        p1.onClick {

            val data = bill.formatData()
            ui.activity.billDataTemp = bill.formatData()
            bill.isSmoothScrollingEnabled = false
            // The copy on the activity is stored before this check, so it is kept even when
            // nothing is submitted.
            if (ui.activity.isDataNull())
                ui.commit(context, data)
        }
    }
}
