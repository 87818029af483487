package com.dordanix.yuerduo.activity.store

import com.dorbeza.lightdialog.common.listener.OnDismissListener

/**
 * The dismiss handler is empty, so closing the dialog through it starts no follow-up action.
 */
internal object StoreAddInfoActivity_getVerifyCode_1_onFailure_2_1 : OnDismissListener {
  override fun onDismiss(it: Any?): Unit {
  }
}
