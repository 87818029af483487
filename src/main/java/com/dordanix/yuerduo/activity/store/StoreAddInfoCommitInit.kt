/*
 * Wires the commit button: each click collects the form entries from the bill layout, turns off
 * its smooth scrolling, and submits the data through the UI only when the activity's isDataNull
 * check returns true.
 */
package com.dordanix.yuerduo.activity.store

import android.widget.Button
import com.dordanix.yuerduo.extention.anko.BillItem
import com.dordanix.yuerduo.widget.BillLayout
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.onClick

internal class StoreAddInfoCommitInit(
        private val billLayout: BillLayout,
        private val context: AnkoContext<StoreAddInfoActivity>,
        private val ui: StoreAddInfoActivity.TestActivityUI
) : Function1<Button, Unit> {
  override fun invoke(receiver: Button): Unit {

                val bill=receiver
                bill.onClick {
                    // formatData runs on every click, even when the check below then blocks the
                    // commit.
                    val data:List<BillItem> =billLayout.formatData()
                    billLayout.isSmoothScrollingEnabled=false
                    if(ui.getActivity().isDataNull()) {
                        ui.commit(context, data)
                    }
                }

            }
}
