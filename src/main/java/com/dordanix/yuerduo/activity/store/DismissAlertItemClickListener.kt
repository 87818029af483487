/*
 * Item-click handler that closes the shared alert quietly: it first swaps in a do-nothing dismiss
 * listener, then dismisses whatever dialog the reference currently holds.
 */
package com.dordanix.yuerduo.activity.store

import com.dorbeza.lightdialog.alert.AlertView
import com.dorbeza.lightdialog.common.listener.OnItemClickListener
import kotlin.jvm.internal.Ref

internal class DismissAlertItemClickListener(
  private val alertView: Ref.ObjectRef<AlertView?>
) : OnItemClickListener {
  override fun onItemClick(o: Any?, position: Int): Unit {
    alertView.element?.setOnDismissListener(DismissIgnorer)
                alertView.element?.dismiss()
  }
}
