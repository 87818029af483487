/*
 * Drives paging for the list. A refresh restarts at page 1 and replaces the data through the
 * refresh callback; a load-more asks for the current pageNo through the load-more callback. Both
 * paths copy the pop-up filter values from grabPopData into the activity's shared param map before
 * sending. The callbacks advance pageNo after each success, and cancelling a refresh cancels the
 * stored call.
 */
package com.dordanix.yuerduo.activity.task

import com.dordanix.yuerduo.net.HttpCall
import com.dorbeza.draggablerecyclerview.DraggableRecyclerView
import okhttp3.Call
import org.jetbrains.anko.ctx

internal class TaskCommonListLoadingListener(val activity: TaskCommonListActivity<Any>, val recyclerView: DraggableRecyclerView) : DraggableRecyclerView.LoadingListener {

    /**
     * Each request overwrites this, so cancel reaches only the most recent request, which may be a
     * load-more.
     */
    var call: Call? = null
    var refreshSuccess = false
    var pageNo = 1

    override fun onCancelRefresh() {
        call?.cancel()
    }


    override fun onLoadMore() {
        val params = activity.grabPopData()
        for ((k, v) in params) {
            activity.param[k] = v
        }
        if (activity.paging) {
            activity.param["pageNo"] = pageNo.toString()
            activity.param["pageSize"] = activity.pageSize.toString()
            call = HttpCall.request(activity.ctx, activity.url, activity.param, TaskCommonListLoadMoreCallback(this))
        } else {
            // Without paging there is no next page, so the load-more footer is closed at once.
            recyclerView.loadMoreComplete()
        }

    }

    override fun onRefresh() {
        activity.doOnRefresh()
        if (activity.paging) {
            // Resetting to 1 fetches the first page; the refresh callback then moves it to 2 for
            // the next load-more.
            pageNo = 1
            activity.param["pageNo"] = pageNo.toString()
            activity.param["pageSize"] = activity.pageSize.toString()
        }
        val params = activity.grabPopData()
        for ((k, v) in params) {
            activity.param[k] = v
        }
        call = HttpCall.request(activity.ctx, activity.url, activity.param, TaskCommonListRefreshCallback(this))
    }
}
