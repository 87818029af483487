/*
 * Single-method callback that receives an untyped object on dismissal.
 */
package com.dorbeza.lightdialog.common.listener;

public interface OnDismissListener {
    void onDismiss(Object o);
}
