/*
 * Callback that receives the clicked source as an untyped object, plus a position.
 */
package com.dorbeza.lightdialog.common.listener;

public interface OnItemClickListener {
    void onItemClick(Object o, int position);
}
