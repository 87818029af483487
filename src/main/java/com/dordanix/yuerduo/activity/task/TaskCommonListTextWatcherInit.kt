/*
 * Sets up an Anko text watcher to handle after-text-change events only, passing itself so the
 * handler can reach the activity.
 */
package com.dordanix.yuerduo.activity.task

import org.jetbrains.anko.__TextWatcher

internal class TaskCommonListTextWatcherInit(val activity: TaskCommonListActivity<Any>) : (__TextWatcher) -> Unit {
    override fun invoke(it: __TextWatcher) {
        with(it) {
            afterTextChanged(
                    TaskCommonListAfterTextChanged(this@TaskCommonListTextWatcherInit)
            )
        }
    }
}
