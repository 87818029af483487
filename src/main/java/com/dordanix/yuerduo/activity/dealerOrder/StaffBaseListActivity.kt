/*
 * Shows a list of ItineraryStaffBean items fetched over HTTP, with optional paging, optional
 * client-side text filtering, and a centred placeholder for empty or failed results. Subclasses
 * supply the URL, the title and the adapter, may fill param in initParam, and may override paging
 * and filter settings. onCreate builds the layout with Anko, attaches a loading listener that
 * performs the requests, and forces a first refresh. A refresh stores the full result in tempData
 * and passes it through filterList into the adapter, while load-more appends pages straight to the
 * adapter's dataList.
 */
package com.dordanix.yuerduo.activity.dealerOrder

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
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
import com.dordanix.yuerduo.bean.ItineraryStaffBean
import com.dordanix.yuerduo.extention.getResColor
import com.dordanix.yuerduo.extention.anko.draggableRecyclerView
import com.dordanix.yuerduo.extention.anko.topBar
import com.dordanix.yuerduo.net.HttpCall
import com.dordanix.yuerduo.net.ResultHolder
import com.dorbeza.draggablerecyclerview.DraggableRecyclerView
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration

import okhttp3.Call

import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.backgroundResource
import org.jetbrains.anko.button
import org.jetbrains.anko.ctx
import org.jetbrains.anko.dip
import org.jetbrains.anko.layoutInflater
import org.jetbrains.anko.margin
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.onClick
import org.jetbrains.anko.padding
import org.jetbrains.anko.relativeLayout
import org.jetbrains.anko.textChangedListener
import org.jetbrains.anko.textColor
import org.jetbrains.anko.textView
import org.jetbrains.anko.toast
import org.jetbrains.anko.verticalLayout

abstract class StaffBaseListActivity : BaseActivity() {
    /**
     * Looked up lazily by the ids set in onCreate, so these must not be read before the layout is
     * built.
     */
    val topBar: View by lazy { findViewById<View>(R.id.topbar) }
    val recyclerView: DraggableRecyclerView by lazy { findViewById<DraggableRecyclerView>(R.id.recyclerView) }
    /**
     * When true, requests carry pageNo and pageSize and load-more fetches further pages; it also
     * suppresses the search bar.
     */
    open val paging: Boolean = false
    /**
     * Set while onCreate builds the layout and null until then, hence the safe calls at each use.
     */
    var result_placeholder: View? = null
    var result_text: TextView? = null
    var result_button: Button? = null

    abstract fun getUrl(): String

    abstract fun getTitle_2(): String

    abstract fun getAdapter(): CommonDataListAdapter<ItineraryStaffBean, out RecyclerView.ViewHolder>

    fun getTClass(): Class<*> = ItineraryStaffBean::class.java

    open val param: HashMap<String, String> = HashMap()
    open val pageSize: Int = 20
    open val hasSearchBar = false
    open val hasSplitLine = false
    /**
     * The default accepts every item, so typing in the search bar changes nothing unless a
     * subclass overrides this.
     */
    open val filterFunc: (data: ItineraryStaffBean, txt: String) -> Boolean = { b, s -> true }
    /**
     * The adapter is created once, while the instance is being constructed and before onCreate
     * runs.
     */
    val adapterLocal: CommonDataListAdapter<ItineraryStaffBean, *> = getAdapter()
    /**
     * This holds the unfiltered result of the last successful refresh, and filterList always
     * starts from it.
     */
    var tempData: List<ItineraryStaffBean> = ArrayList()
    var filterText = ""
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        verticalLayout {
            backgroundColor = getResColor(R.color.windowBackgroundDark)
            // The title falls back to getTitle_2 when getTitleStr returns null.
            topBar(getTitleStr() ?: getTitle_2()) {
                id = R.id.topbar
            }
            relativeLayout {
                // The placeholder starts hidden; the refresh onFinish shows it whenever the
                // adapter list ends up empty.
                result_placeholder = verticalLayout {
                    result_text = textView {
                        text = ""
                    }.lparams {
                        gravity = Gravity.CENTER_HORIZONTAL
                    }
                    result_button = button {
                        padding = dip(10)
                        backgroundResource = R.drawable.bgd_refresh_btn
                        textColor = getResColor(R.color.list_refresh_btn)
                        text = "刷   新"
                    }.lparams {
                        margin = dip(30)
                    }
                    visibility = View.GONE
                }.lparams {
                    addRule(RelativeLayout.CENTER_IN_PARENT)
                }
                verticalLayout {
                    // Filtering only works over tempData, while paged load-more items go straight
                    // into the adapter, so the search bar is offered only for unpaged lists.
                    if (hasSearchBar && !paging) {
                        val searchBar = context.layoutInflater.inflate(R.layout.layout_search_input_bar, null) as RelativeLayout
                        this.addView(searchBar)
                        (searchBar.findViewById<RelativeLayout>(R.id.searchBarMask)).onClick {
                            (searchBar.findViewById<RelativeLayout>(R.id.searchBarMask)).visibility = View.GONE
                        }
                        (searchBar.findViewById<EditText>(R.id.et_search)).textChangedListener {
                            // Each edit re-runs the filter over the last refresh result without
                            // issuing a new request.
                            afterTextChanged {
                                filterText = it.toString()
                                filterList()
                            }
                        }
                    }

                    val recycler = draggableRecyclerView {
                        id = R.id.recyclerView
                        layoutManager = LinearLayoutManager(this@StaffBaseListActivity.ctx)
                        if (this@StaffBaseListActivity.adapterLocal !is CommonDataListAdapter<*, *>) {
                            throw Exception(this@StaffBaseListActivity.adapterLocal.toString() + " adapter必须继承RecyclerView.Adapter")
                        }
                        adapter = this@StaffBaseListActivity.adapterLocal
                        // The listener keeps this recycler so its callbacks can complete refresh
                        // and load-more and read the header count.
                        setLoadingListener(loadingListener(this))
                    }
                    if (hasSplitLine)
                        recycler.addItemDecoration(HorizontalDividerItemDecoration.Builder(ctx)
                                .color(getResColor(R.color.borderDark))
                                .size(1)
                                .build())
                    // initParam runs before forceRefresh so the first request already carries any
                    // subclass parameters.
                    initParam();
                    recycler.forceRefresh()
                    recycler.lparams {
                        weight = 1.0F
                        width = matchParent
                    }
                }.lparams {
                    width = matchParent
                    height = matchParent
                }
            }.lparams {
                width = matchParent
                weight = 1.0F
            }
        }
        // The retry button starts a new refresh and hides the placeholder until onFinish decides
        // again.
        result_button?.onClick {
            recyclerView.forceRefresh()
            result_placeholder?.visibility = View.GONE
            recyclerView.visibility = View.VISIBLE
        }
    }

    /**
     * For example, with three items in tempData and filterText "ab", only the items for which
     * filterFunc returns true are kept. A blank text such as "  " keeps all three. The adapter
     * always receives a new mutable copy, so later load-more appends never alter tempData.
     */
    fun filterList() {
        var dataList: List<ItineraryStaffBean> = tempData
        if (filterText.isNotBlank()) {
            dataList = ArrayList()
            for (item in tempData) {
                if (filterFunc(item, filterText))
                    (dataList as ArrayList<ItineraryStaffBean>).add(item)
            }
        }
        adapterLocal.dataList = dataList.toMutableList()
        adapterLocal.notifyDataSetChanged()
    }

    open fun initParam() {

    }

    private fun loadingListener(recycler: DraggableRecyclerView): DraggableRecyclerView.LoadingListener {
        return object : DraggableRecyclerView.LoadingListener {
            /**
             * The refresh onFinish reads this to choose between the no-data text and the failure
             * text.
             */
            var refreshSuccess = false

            /**
             * This is the next page to request. A successful refresh sends page 1 and leaves it at
             * 2, so the first load-more asks for page 2.
             */
            var pageNo: Int = 1;
            /**
             * This holds the latest request so that onCancelRefresh can cancel it. A load-more
             * request overwrites it too.
             */
            var call: Call? = null

            override fun onCancelRefresh() {
                call?.cancel()
            }

            /**
             * Load-more is a no-op for unpaged lists, but loadMoreComplete must still be called to
             * end the recycler's loading state.
             */
            override fun onLoadMore() {
                if (paging) {
                    param.put("pageNo", "$pageNo")
                    param.put("pageSize", "$pageSize")
                    call = HttpCall.request(ctx, getUrl(), param, object : GsonTHttpCallback<ItineraryStaffBean>() {
                        override val tClass: Class<*> get() = this@StaffBaseListActivity.getTClass()

                        override fun onFailure(msg: String, errorCode: Int) {
                            toast(msg)
                        }

                        override fun onSuccess(result: ResultHolder<ItineraryStaffBean>) {
                            val preLength = adapterLocal.dataList.size
                            adapterLocal.dataList.addAll(result.dataList ?: ArrayList())
                            // Adapter positions count the header views. For example, with 20 items
                            // and 1 header, the inserted range starts at position 21.
                            adapterLocal.notifyItemRangeInserted(preLength + recycler.headerViews.size, result.dataList?.size ?: 0)
                            // pageNo advances only on success, so a failed load-more retries the
                            // same page next time.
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
                    pageNo = 1
                    param.put("pageNo", "$pageNo")
                    param.put("pageSize", "$pageSize")
                }
                // Unpaged lists send param exactly as initParam left it.
                call = HttpCall.request(ctx, getUrl(), param, object : GsonTHttpCallback<ItineraryStaffBean>() {
                    override val tClass: Class<*> get() = this@StaffBaseListActivity.getTClass()

                    override fun onFailure(msg: String, errorCode: Int) {
                        refreshSuccess = false
                        toast(msg)
                    }

                    override fun onSuccess(result: ResultHolder<ItineraryStaffBean>) {
                        val data = ArrayList<ItineraryStaffBean>()
                        // A null dataList is treated as an empty result rather than an error.
                        data.addAll(result.dataList ?: ArrayList())
                        tempData = data
                        filterList()
                        pageNo++
                        refreshSuccess = true
                    }

                    override fun onFinish() {
                        recycler.refreshComplete()
                        // This checks the filtered adapter list, so a search text that matches
                        // nothing also brings up the placeholder. After a failed refresh the old
                        // items stay in the adapter, and the failure text appears only if that
                        // list was already empty.
                        if (adapterLocal.dataList.size == 0) {
                            result_placeholder?.visibility = View.VISIBLE
                            // INVISIBLE rather than GONE keeps the list's space in the layout
                            // while the placeholder is shown.
                            recyclerView.visibility = View.INVISIBLE
                            if (refreshSuccess)
                                result_text?.text = "没有数据"
                            else
                                result_text?.text = "查询失败"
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
