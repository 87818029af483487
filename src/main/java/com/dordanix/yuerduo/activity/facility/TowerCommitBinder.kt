/*
 * Binds the submit button: on click it formats the bill's data, keeps a copy on the activity,
 * turns off smooth scrolling and submits only when the activity's check passes.
 */
package com.dordanix.yuerduo.activity.facility

import com.dordanix.yuerduo.widget.BillLayout
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.onClick

@Suppress("IncorrectParentName")
internal class TowerCommitBinder(
        private val bill: BillLayout,
        private val context: AnkoContext<TowerAddActivity>,
        private val ui: TowerAddActivity.TestActivityUI)
    : kotlin.jvm.internal.Lambda<Unit>(1),
        (android.widget.Button) -> kotlin.Unit {
    override fun invoke(p1: android.widget.Button) = p1.onClick {
        val billData = bill.formatData()
        ui.activity.billDataTemp = bill.formatData()
        bill.isSmoothScrollingEnabled = false
        // Submission uses billData from the first formatData call, not the stored billDataTemp.
        if(ui.activity.isDataNull()) ui.commit(context, billData)
    }
}
