/*
 * A layout-params callback that centers its view inside a RelativeLayout parent with the
 * CENTER_IN_PARENT rule.
 */
package com.dordanix.yuerduo.activity.common

import android.widget.RelativeLayout

object CommonListCenterRule : (RelativeLayout.LayoutParams) -> Unit {
    override fun invoke(params: RelativeLayout.LayoutParams) {
        params.addRule(RelativeLayout.CENTER_IN_PARENT)
    }

}
