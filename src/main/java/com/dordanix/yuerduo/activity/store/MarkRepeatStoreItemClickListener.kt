/*
 * Item-click handler that closes the shared alert and, once the dismissal fires, asks the activity
 * to mark a repeat store unless the clicked position was -1.
 */
package com.dordanix.yuerduo.activity.store

import com.dorbeza.lightdialog.alert.AlertView
import com.dorbeza.lightdialog.common.listener.OnDismissListener
import com.dorbeza.lightdialog.common.listener.OnItemClickListener
import kotlin.jvm.internal.Ref

internal class MarkRepeatStoreItemClickListener(
  private val activity: StoreAddInfoActivity,
  private val alertView: Ref.ObjectRef<AlertView?>
) : OnItemClickListener {
  override fun onItemClick(o: Any?, position: Int): Unit {
    alertView.element?.setOnDismissListener(object : OnDismissListener {
                    override fun onDismiss(it: Any?) {
                        // A position of -1 only closes the dialog; any other position triggers
                        // markRepeatStore after dismissal.
                        if(position!=-1){
                            activity.markRepeatStore()
                        }
                    }
                })
                alertView.element?.dismiss()
  }
}
