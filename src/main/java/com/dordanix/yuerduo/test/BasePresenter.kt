package com.dordanix.yuerduo.test

import android.app.Activity
import android.view.View
import android.widget.Button
import com.dordanix.yuerduo.extention.anko.BillLayoutX

/** Base of the screen presenters: finds the views their activity built by tag. */
open class BasePresenter(val activity: Activity) {
    /** The BillLayoutX that xBill(…, billName = id) added (tagged "bill_<id>"). */
    fun bill(id: String): BillLayoutX? = activity.window.decorView.findViewWithTag<View>("bill_$id") as? BillLayoutX

    /** The Button that commit(id = id) added (tagged with id). */
    fun button(id: String): Button? = activity.window.decorView.findViewWithTag<View>(id) as? Button
}
