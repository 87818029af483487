/*
 * Handles the response to a refresh request. On success it replaces the activity's tempData with
 * the returned items, refilters, advances pageNo and notifies the activity. On failure it toasts
 * unless the code is -1 and clears refreshSuccess, which onFinish then passes to onLoadFinish.
 */
package com.dordanix.yuerduo.activity.task

import com.dordanix.yuerduo.activity.common.GsonTHttpCallback
import com.dordanix.yuerduo.net.ResultHolder
import org.jetbrains.anko.toast

internal class TaskCommonListRefreshCallback(private val listener: TaskCommonListLoadingListener) : GsonTHttpCallback<Any>() {
    override val tClass: Class<*>
        get() = listener.activity.tClass

    override fun onFailure(msg: String, errorCode: Int) {
        if (errorCode != -1) {
            listener.activity.toast(msg)
        }
        listener.refreshSuccess = false
    }

    override fun onSuccess(result: ResultHolder<Any>) {


        val data: ArrayList<Any> = ArrayList()
        // A fresh list drops the items of earlier pages before the new ones are filtered into
        // view.
        listener.activity.tempData = ArrayList()
        data.addAll(
                result.dataList ?: ArrayList()
        )

        listener.activity.tempData.addAll(
                result.dataList ?: ArrayList()
        )

        listener.activity.filterList()
        // After a refresh from page 1 this becomes 2, so the next load-more asks for the second
        // page.
        listener.pageNo++
        listener.refreshSuccess = true
        listener.activity.doOnRefreshSuccess()
    }

    override fun onFinish() {
        listener.recyclerView.refreshComplete()
        listener.activity.onLoadFinish(listener.refreshSuccess)
        listener.activity.requestMerge()
    }
}
