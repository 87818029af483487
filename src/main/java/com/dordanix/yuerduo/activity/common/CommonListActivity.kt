package com.dordanix.yuerduo.activity.common

import android.graphics.Color
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.widget.LinearLayoutManager
import android.view.Gravity
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.RelativeLayout
import android.widget.TextView
import com.dordanix.yuerduo.R
import com.dordanix.yuerduo.activity.BaseActivity
import com.dordanix.yuerduo.extention.getResColor
import com.dorbeza.draggablerecyclerview.DraggableRecyclerView
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration
import java.lang.reflect.ParameterizedType
import org.jetbrains.anko.*

/**
 * 通用列表: a titled list of T loaded from getUrl() with param (plus pageNo/pageSize when paging), a search bar
 * filtering the loaded rows through filterFunc (unpaged lists only), and a filter panel when getPopHeight() > 0.
 */
abstract class CommonListActivity<T> : BaseActivity() {
    open val param = HashMap<String, String>()

    open fun getHasSearchBar() = false
    open val hasSplitLine = false
    open fun getPaging() = false
    /** Rows per page; -1 asks for all. */
    open fun getPageSize() = 20
    open fun getPopHeight() = 0

    open fun initParam() {
    }

    open val filterFunc: (T, String) -> Boolean = CommonListFilterFunc

    abstract fun getAdapter(): CommonDataListAdapter<T, *>
    /** The adapter, taken once while the screen is constructed. */
    val adapterLocal: CommonDataListAdapter<T, *> = getAdapter()

    var result_text: TextView? = null
    var result_button: Button? = null
    var result_placeholder: View? = null

    abstract fun getTitle_2(): String
    abstract fun getUrl(): String

    var tempData = ArrayList<T>()
    var filterText = ""

    open fun _LinearLayout.initPopLayout() {
    }

    open fun _LinearLayout.initBottomLayout() {
    }

    /** The filter panel's values, merged into param before each request. */
    open fun grabPopData(): Map<String, String> = emptyMap()

    open fun resetPopUI() {
    }

    open fun doOnRefresh() {
    }

    open fun doOnRefreshSuccess() {
    }

    /** Shows the rows of tempData that filterFunc accepts for filterText (all of them, the same list, when it is blank). */
    fun filterList() {
        adapterLocal.dataList = if (filterText.isBlank()) tempData else tempData.filterTo(ArrayList()) { filterFunc(it, filterText) }
        adapterLocal.notifyDataSetChanged()
    }

    val recyclerView: DraggableRecyclerView by lazy { find<DraggableRecyclerView>(R.id.recyclerView) }

    /** An empty list shows the placeholder: "没有数据", or "查询失败" when the refresh failed. */
    fun onLoadFinish(refreshSuccess: Boolean = true) {
        if (adapterLocal.itemCount == 0) {
            result_placeholder?.visibility = View.VISIBLE
            recyclerView.visibility = View.INVISIBLE
            result_text?.text = if (refreshSuccess) "没有数据" else "查询失败"
        } else {
            result_placeholder?.visibility = View.GONE
            recyclerView.visibility = View.VISIBLE
        }
    }

    /** T: the first concrete type argument up the superclasses (e.g. a subclass of CustomerBaseListActivity). */
    val tClass: Class<*>
        get() {
            var c: Class<*> = javaClass
            while (c.genericSuperclass !is ParameterizedType) c = c.superclass
            val arg = (c.genericSuperclass as ParameterizedType).actualTypeArguments[0]
            return (arg as? ParameterizedType)?.rawType as? Class<*> ?: arg as Class<*>
        }

    @Suppress("UNCHECKED_CAST")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initParam()
        val activity = this
        verticalLayout {
            backgroundColor = getResColor(R.color.windowBackgroundDark)
            relativeLayout {
                id = R.id.topBar
                backgroundResource = R.color.topbar_bg
                textView("返回") {
                    textColor = Color.WHITE
                    gravity = Gravity.CENTER
                    padding = dip(12)
                    onClick { finish() }
                }.lparams(height = matchParent)
                textView(titleStr ?: getTitle_2()) {
                    id = R.id.topBar_title
                    textColor = Color.WHITE
                    textSize = 18f
                }.lparams(init = CommonListCenterRule)
                textView {
                    id = R.id.topBar_right_button
                    textColor = Color.WHITE
                    gravity = Gravity.CENTER
                    padding = dip(12)
                    visibility = View.GONE
                }.lparams(height = matchParent) { addRule(RelativeLayout.ALIGN_PARENT_RIGHT) }
            }.lparams(matchParent, dip(48))
            relativeLayout {
                if (getPopHeight() > 0) {
                    val fabLayout = include<View>(R.layout.layout_floating_button_filter)
                    val fab = fabLayout.find<View>(R.id.fab)
                    // dims the list and takes its touches while the panel is open
                    val maskView = verticalLayout {
                        isClickable = true
                        backgroundColor = Color.parseColor("#66000000")
                        visibility = View.GONE
                    }.lparams(init = CommonListMaskViewLayout)
                    val popLayout = verticalLayout {
                        val popLayout = this
                        CommonListViewIdSetter(this)
                        backgroundColor = Color.WHITE
                        isClickable = true
                        verticalLayout {
                            initPopLayout()
                        }.lparams(init = CommonListPopLayoutParams(maskView, fab, activity))
                        relativeLayout {
                            backgroundColor = Color.parseColor("#EEEEEE")
                            val toggleButton = textView().lparams(init = CommonListToggleButtonLayout(this))
                            linearLayout {
                                textView("重置") {
                                    textColor = ContextCompat.getColor(context, R.color.primary)
                                    gravity = Gravity.CENTER
                                    textSize = 16f
                                    setOnClickListener(CommonListPopReset(toggleButton, popLayout, maskView, fab, activity))
                                }.lparams(width = 0, init = CommonListWeightMatchHeightLinearLayout)
                                textView("筛选") {
                                    textColor = ContextCompat.getColor(context, R.color.white)
                                    backgroundResource = R.color.primary
                                    gravity = Gravity.CENTER
                                    textSize = 16f
                                    setOnClickListener(CommonListPopApply(toggleButton, popLayout, maskView, fab, activity))
                                }.lparams(width = 0, init = CommonListWeightMatchHeightLinearLayoutAlt)
                            }.lparams(init = CommonListMatchParentRelativeLayoutSecond)
                            toggleButton.setOnClickListener(CommonListPopToggle(toggleButton, popLayout, maskView, fab, activity))
                            maskView.onClick(CommonListToggleButtonClick(toggleButton))
                            fab.onClick(CommonListToggleButtonClickAlt(toggleButton))
                        }.lparams(init = CommonListHeaderLinearLayout(this))
                        // starts closed: below the bottom edge
                        translationY = getPopHeight() + dip(40).toFloat()
                    }.lparams(matchParent, wrapContent) { addRule(RelativeLayout.ALIGN_PARENT_BOTTOM) }
                    // the panel comes before the list in the view tree, so that the screens' lookups of its
                    // ids find it and not a row's view of the same id; it is drawn above the list all the same
                    for (v in listOf(fabLayout, maskView, popLayout)) v.translationZ = dip(8).toFloat()
                }
                relativeLayout {
                    // shown when the list is empty or the query failed
                    result_placeholder = verticalLayout {
                        result_text = textView("").lparams(init = CommonListGravityCenter)
                        result_button = button("刷   新") {
                            padding = dip(10)
                            backgroundResource = R.drawable.bgd_refresh_btn
                            textColor = getResColor(R.color.list_refresh_btn)
                        }.lparams(init = CommonListMarginSetter(this))
                        visibility = View.GONE
                    }.lparams(init = CommonListCenterRule)
                    verticalLayout {
                        // The search filters tempData, which holds only the first page of a paged list.
                        if (getHasSearchBar() && !getPaging()) {
                            val searchBar = include<RelativeLayout>(R.layout.layout_search_input_bar)
                            searchBar.find<View>(R.id.searchBarMask).onClick(CommonListHideSearchMask(searchBar))
                            searchBar.find<EditText>(R.id.et_search).textChangedListener(CommonListSearchWatcher(activity))
                        }
                        val list = ankoView(::DraggableRecyclerView) {
                            id = R.id.recyclerView
                            layoutManager = LinearLayoutManager(ctx)
                            adapter = adapterLocal
                            setLoadingListener(CommonListLoadingListener(activity as CommonListActivity<Any>, this))
                        }.lparams(matchParent, 0, CommonListWeightLinearLayout)
                        if (hasSplitLine) {
                            list.addItemDecoration(HorizontalDividerItemDecoration.Builder(ctx).color(getResColor(R.color.borderDark)).size(1).build())
                        }
                    }.lparams(init = CommonListMatchParentRelativeLayout)
                }.lparams(init = CommonListMatchParentRelativeLayoutAlt)
            }.lparams(height = 0, init = CommonListWeightMatchWidthLayout)
            verticalLayout {
                initBottomLayout()
            }.lparams(init = CommonListMatchWrapLinearLayout)
        }
        result_button?.onClick {
            recyclerView.forceRefresh()
            result_placeholder?.visibility = View.GONE
            recyclerView.visibility = View.VISIBLE
        }
        recyclerView.forceRefresh()
    }
}
