/*
 * Wires the form's submit button: each click collects the form data and turns off smooth
 * scrolling, then submits only when the activity's isDataNull check returns true, first adding an
 * upper-cased business licence number to the request parameters when one was entered.
 */
package com.dordanix.yuerduo.activity.store

import android.widget.Button
import com.dordanix.yuerduo.widget.BillLayout
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.onClick

internal class CreateViewSubmitLambda(private val bill: BillLayout,private val context: AnkoContext<StoreAddActivity>,private val ui: StoreAddActivity.TestActivityUI) : Function1<Button, Unit> {
    override fun invoke(it: Button) {
        it.onClick {
            val data = bill.formatData()
            bill.isSmoothScrollingEnabled = false
            if (ui.activity.isDataNull()) {
                // A blank or missing number is left out of param; "91ab" would be sent as "91AB",
                // upper-cased with the default locale.
                if (ui.activity.tvBusinessNum?.text.isNullOrBlank()) {
                    ui.commit(context, data)
                } else {
                    ui.activity.param.put("businessLicenseNumber", ui.activity.tvBusinessNum?.text.toString().toUpperCase())
                    ui.commit(context, data)

                }
            }
        }
    }

}
