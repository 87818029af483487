/*
 * Handles the response to a load-more page request. On success it appends the page's items to the
 * activity's adapter and advances the listener's page counter; on finish it ends the load-more
 * state and asks the activity to merge. Failures with code -1 show no toast.
 */
package com.dordanix.yuerduo.activity.task

import com.dordanix.yuerduo.activity.common.GsonTHttpCallback
import com.dordanix.yuerduo.net.ResultHolder
import org.jetbrains.anko.toast

internal class TaskCommonListLoadMoreCallback(private val listener: TaskCommonListLoadingListener) : GsonTHttpCallback<Any>() {
    override val tClass: Class<*>
        get() = listener.activity.tClass

    override fun onFailure(msg: String, errorCode: Int) {
        if (errorCode != -1) {
            listener.activity.toast(msg)
        }
    }

    override fun onSuccess(result: ResultHolder<Any>) {
        val preLength = listener.activity.adapterLocal.itemCount
        listener.activity.adapterLocal.dataList.addAll(result.dataList ?: ArrayList())
        // Headers come before the data rows: with 20 items and 1 header, the new rows are
        // announced from position 21.
        listener.activity.adapterLocal.notifyItemRangeInserted(preLength + listener.recyclerView.headerViews.size, result.dataList?.size ?: 0)
        // The page number only moves on success, so a failed page is asked for again on the next
        // load-more.
        listener.pageNo++
    }

    override fun onFinish() {
        listener.recyclerView.loadMoreComplete()
        listener.activity.requestMerge()
    }
}
