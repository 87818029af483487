/*
 * Wires a button click to read the bill layout's form data and pass it to the UI's commit step.
 */
package com.dordanix.yuerduo.activity.facility

import android.widget.Button
import com.dordanix.yuerduo.widget.BillLayout
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.onClick
import org.jetbrains.annotations.NotNull

internal class DefectCommitBinder(@NotNull private val bill: BillLayout, @NotNull private val ankoContext: AnkoContext<*>, @NotNull private val ui: DefectReportingActivity.TestActivityUI) : Function1<Button, Unit> {
    override fun invoke(button: Button) {
        button.onClick {
            val billData=bill.formatData()
            bill.isSmoothScrollingEnabled = false
            // Commit runs only when isDataNull() returns true; formatting and the scroll change
            // happen on every click.
            if(ui.activity.isDataNull()){
                ui.commit(ankoContext, billData)
            }

        }
    }
}
