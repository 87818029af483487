/*
 * Hooks a TextWatcher so that after each text change the activity's filterText is updated and
 * filterList runs again.
 */
package com.dordanix.yuerduo.activity.common

import org.jetbrains.anko.__TextWatcher

/**
 * 带来搜索TextWatcher
 */
class CommonListSearchWatcher : (__TextWatcher) -> Unit {
    private val activity: CommonListActivity<*>

    constructor(activity: CommonListActivity<*>) : super() {
        this.activity = activity
    }

    override fun invoke(textChangeHandle: __TextWatcher) {
        textChangeHandle.afterTextChanged {
            activity.filterText = it.toString()
            activity.filterList()
        }
    }


}
