/*
 * Gives a view the popLayout resource id when invoked.
 */
package com.dordanix.yuerduo.activity.common

import android.view.View
import com.dordanix.yuerduo.R

object CommonListViewIdSetter : (View) -> Unit {
    override fun invoke(it: View) {
        it.setId(R.id.popLayout)
    }
}
