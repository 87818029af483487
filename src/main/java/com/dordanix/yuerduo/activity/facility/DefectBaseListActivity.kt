/*
 * Builds a pull-to-refresh list screen of DefectReportBean items with the Anko layout DSL, and
 * leaves the adapter, request url and title to subclasses. On refresh it fetches the list from url
 * with param and stores it in tempData. filterList then copies tempData, filtered by filterText,
 * into the adapter. Once a location arrives, each item gets a distance and tempData is re-sorted
 * nearest first. In paging mode, load-more appends later pages straight to the adapter. A
 * placeholder with a retry button replaces the list when a refresh ends with nothing to show.
 */
package com.dordanix.yuerduo.activity.facility

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.Gravity
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.RelativeLayout
import android.widget.TextView
import com.dordanix.yuerduo.R
import com.dordanix.yuerduo.activity.BaseActivity
import com.dordanix.yuerduo.activity.common.CommonDataListAdapter
import com.dordanix.yuerduo.activity.common.GsonTHttpCallback
import com.dordanix.yuerduo.bean.DefectReportBean
import com.dordanix.yuerduo.extention.getLocation
import com.dordanix.yuerduo.extention.getResColor
import com.dordanix.yuerduo.extention.orFalse
import com.dordanix.yuerduo.extention.anko.draggableRecyclerView
import com.dordanix.yuerduo.extention.anko.topBar
import com.dordanix.yuerduo.net.HttpCall
import com.dordanix.yuerduo.net.ResultHolder
import com.dordanix.yuerduo.util.MapUtil
import com.dorbeza.draggablerecyclerview.DraggableRecyclerView
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration
import okhttp3.Call
import org.jetbrains.anko.*

/**
 * 缺陷上报基础list页面
 */
abstract class DefectBaseListActivity : BaseActivity() {
    // Called once, from the initializer of adapterLocal, which runs while this base class is being
    // constructed and before the subclass's own property initializers.
    abstract fun getAdapter(): CommonDataListAdapter<DefectReportBean, *>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        verticalLayout {
            backgroundColor = getResColor(R.color.windowBackgroundDark)
            // Uses getTitleStr() when it is non-null, otherwise falls back to the subclass's
            // title_2.
            topBar((getTitleStr() ?: title_2)) {
                id = R.id.top_bar
            }
            relativeLayout {
                // placeholder shown when the list is empty or the query failed
                result_placeholder = verticalLayout {
                    result_text = textView("")
                    result_text?.lparams(wrapContent, wrapContent) {
                        gravity = Gravity.CENTER_HORIZONTAL
                    }
                    result_button = button {
                        padding = dip(10)
                        backgroundResource = R.drawable.bgd_refresh_btn
                        textColor = getResColor(R.color.list_refresh_btn)
                        text = "刷   新"
                    }.lparams(wrapContent, wrapContent) {
                        margin = dip(30)
                    }
                    // Starts hidden; only the refresh onFinish callback shows it, and the retry
                    // button hides it again.
                    visibility = View.GONE
                }.lparams(wrapContent, wrapContent) {
                    addRule(RelativeLayout.CENTER_IN_PARENT)
                }
                verticalLayout {
                    // The search bar appears only without paging, because filterList rebuilds the
                    // adapter from tempData, which onLoadMore never extends; filtering a paged
                    // list would drop the appended pages.
                    if (hasSearchBar && !paging) {
                        val searchBar = include<RelativeLayout>(R.layout.layout_search_input_bar)
                        searchBar.findViewById<RelativeLayout>(R.id.searchBarMask).onClick {
                            searchBar.findViewById<RelativeLayout>(R.id.searchBarMask).visibility = View.GONE
                        }
                        // Every edit stores the text and re-filters at once, with no debounce.
                        searchBar.findViewById<EditText>(R.id.et_search).textChangedListener {
                            afterTextChanged {
                                filterText = it.toString()
                                filterList()
                            }
                        }
                    }
                    val recycleView = draggableRecyclerView {
                        id = R.id.listView
                        layoutManager = LinearLayoutManager(this@DefectBaseListActivity)
                        when (adapterLocal) {
                            is CommonDataListAdapter<*, *> -> {
                                this.adapter = adapterLocal
                            }
                            else -> {
                                throw Exception("$adapterLocal adapter必须继承RecyclerView.Adapter")
                            }
                        }
                        // Each call creates a listener that keeps its own call, refreshSuccess and
                        // pageNo state for this recycler.
                        setLoadingListener(loadingListener(this))
                    }
                    if (hasSplitLine) {
                        recycleView.addItemDecoration(HorizontalDividerItemDecoration.Builder(this@DefectBaseListActivity)
                                .color(getResColor(R.color.borderDark)).size(1).build())
                    }
                    // initParam runs before forceRefresh so that subclasses can fill param before
                    // the first request is built.
                    initParam()
                    recycleView.forceRefresh()
                    recycleView.lparams {
                        weight = 1f
                        width = matchParent
                    }
                }.lparams(matchParent, matchParent)
            }.lparams {
                weight = 1f
                width = matchParent
            }
        }
        // Retry swaps the placeholder back for the list and refreshes again; the next onFinish
        // decides visibility anew.
        result_button?.onClick {
            recyclerView.forceRefresh()
            result_placeholder?.visibility = View.GONE
            recyclerView.visibility = View.VISIBLE
        }
    }

    // With paging false, load-more completes immediately and onRefresh sends no pageNo or
    // pageSize.
    open val paging = false
    open val hasSplitLine = false
    open val hasSearchBar = false
    open val pageSize = 20
    val tClass: Class<*>
        get() = DefectReportBean::class.java
    // The default filter accepts every item, so typed search text has no effect unless a subclass
    // overrides this.
    open val filterFunc: (DefectReportBean, String) -> Boolean = { _, _ -> true }
    // One shared mutable map; both listeners write pageNo and pageSize into it, so the values
    // persist between requests.
    open val param = hashMapOf<String, String>()
    val adapterLocal: CommonDataListAdapter<DefectReportBean, *> = getAdapter()
    // Holds the last refreshed result in server order, or in distance order once location has been
    // applied; it is the source for every filterList run.
    var tempData: List<DefectReportBean> = ArrayList()

    val topBar: View by lazy {
        find<View>(R.id.top_bar)
    }
    // Resolved lazily by id, so it must not be read before onCreate has built the layout.
    val recyclerView: DraggableRecyclerView by lazy {
        find<DraggableRecyclerView>(R.id.listView)
    }
    var result_button: Button? = null
    var result_placeholder: View? = null
    var result_text: TextView? = null
    var filterText = ""
    fun filterList() {
        // A blank filterText such as "  " keeps the whole of tempData; otherwise only items for
        // which filterFunc(item, filterText) returns true are kept.
        val dataList = if(filterText.isNotBlank()) tempData.filterTo(arrayListOf()) {
            filterFunc.invoke(it, filterText)
        } else tempData
        // The adapter gets a new mutable copy, so appending pages to adapterLocal.dataList does
        // not change tempData.
        adapterLocal.dataList = dataList.toMutableList()
        adapterLocal.notifyDataSetChanged()
    }

    open fun initParam() {

    }

    abstract val url: String
    abstract val title_2: String

    private fun loadingListener(recycler: DraggableRecyclerView): DraggableRecyclerView.LoadingListener {
        return object : DraggableRecyclerView.LoadingListener {
            /**
             * Holds the most recent request so that onCancelRefresh can abort it.
             */
            var call: Call? = null
            var refreshSuccess = false
            var pageNo = 1
            override fun onCancelRefresh() {
                call?.cancel()
            }

            override fun onLoadMore() {
                if (paging) {
                    // Sends the current pageNo; after a refresh this is 2, because onRefresh
                    // advances it on success.
                    param.put("pageNo", pageNo.toString())
                    param.put("pageSize", pageSize.toString())
                    call = HttpCall.request(this@DefectBaseListActivity, url, param,
                            object : GsonTHttpCallback<DefectReportBean>() {

                                override val tClass: Class<*> get() = this@DefectBaseListActivity.tClass

                                override fun onFailure(msg: String, errorCode: Int) {
                                    toast(msg)
                                }

                                override fun onSuccess(result: ResultHolder<DefectReportBean>) {

                                    val preLength = adapterLocal.dataList.size
                                    adapterLocal.dataList.addAll(result.getDataList() ?: arrayListOf())
                                    // Adapter positions include header views, so with 20 items, 1
                                    // header and 10 new items the insert starts at position 21
                                    // with a count of 10.
                                    adapterLocal.notifyItemRangeInserted(preLength + recycler.getHeaderViews().size, result.getDataList()?.size ?: 0)
                                    // Advanced only on success, so a failed page is requested
                                    // again with the same number on the next load-more.
                                    pageNo++
                                }

                                override fun onFinish() {
                                    recycler.loadMoreComplete()
                                }
                            })
                } else {
                    recycler.loadMoreComplete()
                }
            }

            override fun onRefresh() {
                if (paging) {
                    // A refresh always restarts from page 1, discarding the previous paging
                    // position.
                    pageNo = 1
                    param.put("pageNo", pageNo.toString())
                    param.put("pageSize", pageSize.toString())
                }
                call = HttpCall.request(this@DefectBaseListActivity, url, param,
                        object : GsonTHttpCallback<DefectReportBean>() {

                            override val tClass: Class<*> get() = this@DefectBaseListActivity.tClass

                            override fun onFailure(msg: String, errorCode: Int) {
                                toast(msg)
                                refreshSuccess = false
                            }

                            override fun onSuccess(result: ResultHolder<DefectReportBean>) {
                                // Replaces tempData with a fresh copy of the response; a null data
                                // list becomes empty.
                                tempData = mutableListOf<DefectReportBean>().apply {
                                    addAll(result.getDataList() ?: arrayListOf())
                                }
                                filterList()
                                // After a successful refresh of page 1, pageNo becomes 2, ready
                                // for the first load-more.
                                pageNo++
                                refreshSuccess = true
                                // The list is first shown in server order; this callback later
                                // recomputes distances and re-sorts it, only when a non-null
                                // location is delivered.
                                getLocation { location ->
                                    if (location != null) {
                                        // These two error codes only produce a toast; the distance
                                        // loop below still runs, and it assigns the fallback
                                        // distance when isSuccess is not true.
                                        if (location.errorCode == 12) {
                                            toast("定位权限请求失败")
                                        } else if (location.errorCode == 101) {
                                            toast("定位失败")
                                        }
                                        tempData.forEach {
                                            // Items with no latitude, a latitude of 0 or below, or
                                            // a failed location get Double.MAX_VALUE, so the
                                            // ascending sort puts them last.
                                            if (location.isSuccess.orFalse() && (it.defectLat?.toDouble() ?: 0.0) > 0) {
                                                it.distance = MapUtil.GetDistance(location.lat, location.lon, it.defectLat?.toDouble()
                                                        ?: 0.0, it.defectLon?.toDouble() ?: 0.0)
                                            } else {
                                                it.distance = Double.MAX_VALUE
                                            }
                                        }

                                        // sortedBy is stable, so items with equal distances,
                                        // including every MAX_VALUE item, keep their server order.
                                        tempData = tempData.sortedBy { it.distance }
                                        filterList()

                                    }

                                }

                            }

                            override fun onFinish() {
                                recycler.refreshComplete()
                                // Runs after both success and failure. An empty adapter shows the
                                // placeholder, reading "没有数据" (no data) after a success and "查询失败"
                                // (query failed) after a failure. The check reads the filtered
                                // adapter list, so an active search that matches nothing also
                                // shows the placeholder.
                                if (adapterLocal.dataList.size == 0) {
                                    result_placeholder?.visibility = View.VISIBLE
                                    recyclerView.visibility = View.INVISIBLE
                                    if (refreshSuccess) {
                                        result_text?.text = "没有数据"
                                    } else {
                                        result_text?.text = "查询失败"
                                    }
                                } else {
                                    result_placeholder?.visibility = View.GONE
                                    recyclerView.visibility = View.VISIBLE
                                }
                            }
                        })
            }
        }
    }
}
