/*
 * Text-change handler that copies the edited text into the activity's filter and refilters the
 * list.
 */
package com.dordanix.yuerduo.activity.task

import android.text.Editable

internal class TaskCommonListAfterTextChanged(private val owner: TaskCommonListTextWatcherInit) : (Editable?) -> Unit {
    override fun invoke(it: Editable?) {
        // A null Editable becomes the string "null" here.
        owner.activity.filterText = it.toString()
        owner.activity.filterList()
    }
}
