/*
 * Dismiss listener that does nothing, so closing an alert triggers no follow-up action.
 */
package com.dordanix.yuerduo.activity.store

import com.dorbeza.lightdialog.common.listener.OnDismissListener

internal object DismissIgnorer : OnDismissListener {
  override fun onDismiss(it: Any?): Unit {
  }
}
