/*
 * Drives paged loading for a CommonListActivity. Refresh and load-more each copy the popup's
 * current values into the activity's shared param map, add the paging keys when paging is on, and
 * send a request through HttpCall. A refresh resets pageNo to 1, replaces tempData and runs the
 * activity's filterList over it. A load-more appends the results to the adapter instead. Both
 * raise pageNo on success, so the next load-more asks for the following page, and the last call is
 * kept so a cancelled refresh can abort it.
 */
package com.dordanix.yuerduo.activity.common

import com.dordanix.yuerduo.net.HttpCall
import com.dordanix.yuerduo.net.ResultHolder
import com.dorbeza.draggablerecyclerview.DraggableRecyclerView
import okhttp3.Call
import org.jetbrains.anko.ctx
import org.jetbrains.anko.toast

class CommonListLoadingListener : DraggableRecyclerView.LoadingListener {
    private val activity: CommonListActivity<Any>
    private val recyclerView: DraggableRecyclerView

    constructor(activity: CommonListActivity<Any>, recyclerView: DraggableRecyclerView) {
        this.activity = activity
        this.recyclerView = recyclerView
    }

    /**
     * Next page to request; after a successful page-1 refresh it becomes 2.
     */
    var pageNo = 1
    var call: Call? = null
    var refreshSuccess = false
    /** The keys the popup returned last time: those it no longer returns are taken out of param. */
    private var popKeys = emptySet<String>()

    private fun dropOldPopKeys(popData: Map<String, String>) {
        // Set difference: if popKeys was {a, b} and the popup now returns only {b}, then "a" is
        // removed from param so a stale filter is not sent.
        for (key in popKeys - popData.keys) activity.param.remove(key)
        popKeys = popData.keys.toSet()
    }

    override fun onCancelRefresh() {
        call?.cancel()
    }

    override fun onLoadMore() {
        // 先抓取弹出UI上的相关数据
        val popData = activity.grabPopData()
        dropOldPopKeys(popData)
        for ((key, value) in popData) {
            activity.param[key] = value
        }
        // When paging is off nothing more is fetched, and the load-more footer is simply
        // completed.
        if (activity.getPaging()) {
            activity.param["pageNo"] = pageNo.toString()
            activity.param["pageSize"] = activity.getPageSize().toString()
            call = HttpCall.request(activity.ctx, activity.getUrl(), activity.param, object : GsonTHttpCallback<Any>() {
                override val tClass: Class<*>
                    get() = activity.tClass

                override fun onSuccess(result: ResultHolder<Any>) {
                    val preLength = activity.adapterLocal.itemCount
                    activity.adapterLocal.dataList.addAll(result.dataList ?: ArrayList())
                    // Header rows come before adapter rows in the recycler, so the start index is
                    // shifted by the header count: with 10 items and 1 header, the new rows start
                    // at 11.
                    activity.adapterLocal.notifyItemRangeInserted(preLength + recyclerView.headerViews.size, if (result.dataList == null) 0 else result.dataList!!.size)
                    pageNo++
                }

                override fun onFailure(msg: String, errorCode: Int) {
                    // Failures with code -1 are not toasted; any other code shows its message.
                    if (errorCode != -1) {
                        activity.toast(msg)
                    }
                }

                override fun onFinish() {
                    recyclerView.loadMoreComplete()
                }
            })
        } else {
            recyclerView.loadMoreComplete()
        }
    }

    override fun onRefresh() {
        activity.doOnRefresh()
        if (activity.getPaging()) {
            pageNo = 1
            activity.param["pageNo"] = pageNo.toString()
            activity.param["pageSize"] = activity.getPageSize().toString()
        }

        // 先抓取弹出UI上的相关数据
        val popData = activity.grabPopData()
        dropOldPopKeys(popData)
        for ((key, value) in popData) {
            activity.param[key] = value
        }
        // Unlike load-more, a refresh sends a request whether or not paging is on.
        call = HttpCall.request(activity.ctx, activity.getUrl(), activity.param, object : GsonTHttpCallback<Any>() {
            override val tClass: Class<*>
                get() = activity.tClass

            override fun onSuccess(result: ResultHolder<Any>) {
                val data = ArrayList<Any>()
                // tempData is replaced with a new list rather than cleared, and filterList then
                // runs over the fresh data.
                activity.tempData = ArrayList<Any>()
                data.addAll(result.dataList ?: ArrayList())
                activity.tempData.addAll(result.dataList ?: ArrayList())
                activity.filterList()
                pageNo++
                refreshSuccess = true
                activity.doOnRefreshSuccess()
            }

            override fun onFailure(msg: String, errorCode: Int) {
                if (errorCode != -1) {
                    activity.toast(msg)
                }
                refreshSuccess = false
            }

            override fun onFinish() {
                recyclerView.refreshComplete()
                // onLoadFinish receives whatever value refreshSuccess holds at this point.
                activity.onLoadFinish(refreshSuccess)
            }
        })
    }

}
