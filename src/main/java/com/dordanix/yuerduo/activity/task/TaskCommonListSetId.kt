/*
 * Setup callback that gives whichever view it is applied to the title resource id.
 */
package com.dordanix.yuerduo.activity.task

import android.view.View
import com.dordanix.yuerduo.R

internal object TaskCommonListSetId : (android.view.View) -> Unit {
    override fun invoke(view: View) {
        view.id = R.id.title
    }

}
