/*
 * A shared do-nothing click handler that ignores its view, even null.
 */
package com.dordanix.yuerduo.activity.facility

import android.view.View

object EmptyViewClickListener : (View?) -> Unit {

    override fun invoke(view: View?) {
    }

}
