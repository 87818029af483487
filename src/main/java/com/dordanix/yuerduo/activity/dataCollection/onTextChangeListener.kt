/*
 * Callback through which the edit adapter reports each row's new quantity text.
 */
package com.dordanix.yuerduo.activity.dataCollection

open interface onTextChangeListener {
    fun onTextChanged(postion: Int,value: String)
}
