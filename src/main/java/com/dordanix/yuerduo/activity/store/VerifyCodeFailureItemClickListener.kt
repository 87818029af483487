/*
 * Reacts to a choice in the verification-code failure alert by closing the alert and, for any item
 * position except -1, marking the store as a repeat once dismissal finishes.
 */
package com.dordanix.yuerduo.activity.store

import com.dorbeza.lightdialog.alert.AlertView
import com.dorbeza.lightdialog.common.listener.OnDismissListener
import com.dorbeza.lightdialog.common.listener.OnItemClickListener
import kotlin.jvm.internal.Ref

internal class VerifyCodeFailureItemClickListener(private val callback: GetVerifyCodeCallback,private val alertView: Ref.ObjectRef<AlertView>) : OnItemClickListener {

    override fun onItemClick(item: Any?, position: Int) {
        // The listener is set before dismiss so it fires for this dismissal; a null element skips
        // both steps.
        alertView.element?.setOnDismissListener(object : OnDismissListener {
            override fun onDismiss(dialog: Any?) {
                if (position != -1) {
                    callback.activity.markRepeatStore()
                }
            }
        })
        alertView.element?.dismiss()

    }

}
