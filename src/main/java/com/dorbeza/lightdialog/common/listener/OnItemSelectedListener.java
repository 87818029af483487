/*
 * Callback that receives only the integer index of the selected item.
 */
package com.dorbeza.lightdialog.common.listener;

public interface OnItemSelectedListener {
    void onItemSelected(int index);
}
