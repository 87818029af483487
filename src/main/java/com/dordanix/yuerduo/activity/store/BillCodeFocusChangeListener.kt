/*
 * A shared singleton focus listener whose callback does nothing with either argument.
 */
package com.dordanix.yuerduo.activity.store

import android.view.View

internal object BillCodeFocusChangeListener: View.OnFocusChangeListener {
    override fun onFocusChange(view: View?, hasFocus: Boolean) {
        // Focus changes are ignored
    }
}
