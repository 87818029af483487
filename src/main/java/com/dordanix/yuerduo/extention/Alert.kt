@file:JvmName("AlertKt")

package com.dordanix.yuerduo.extention

import android.app.Activity
import com.dorbeza.lightdialog.alert.AlertView
import com.dorbeza.lightdialog.common.listener.OnItemClickListener

/**
 * A non-cancelable alert with up to two buttons; the callback gets the index of the button tapped
 * (0 for button0, 1 for button1) and the AlertView.
 */
fun alert(activity: Activity, title: String?, msg: String?, button0: String?, button1: String?,
          callback: (Int, AlertView) -> Unit): AlertView {
    val buttons = listOfNotNull(button0, button1).toTypedArray()
    val view = AlertView(title, msg, null, null, buttons, activity, AlertView.Style.Alert, object : OnItemClickListener {
        override fun onItemClick(o: Any?, position: Int) =
            callback(if (button0 == null) position + 1 else position, o as AlertView)
    })
    view.setCancelable(false)
    view.show()
    return view
}

/** As above, with the activity handed to the callback first. */
fun alert(activity: Activity, title: String?, msg: String?, button0: String?, button1: String?,
          callback: (Activity, Int, AlertView) -> Unit): AlertView =
    alert(activity, title, msg, button0, button1) { index: Int, view: AlertView -> callback(activity, index, view) }

@JvmName("alertOn")
fun Activity.alert(title: String?, msg: String?, button0: String?, button1: String?, callback: (Int, AlertView) -> Unit) =
    alert(this, title, msg, button0, button1, callback)

@JvmName("alertOnWithActivity")
fun Activity.alert(title: String?, msg: String?, button0: String?, button1: String?, callback: (Activity, Int, AlertView) -> Unit) =
    alert(this, title, msg, button0, button1, callback)
