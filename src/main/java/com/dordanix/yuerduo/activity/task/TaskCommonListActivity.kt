/*
 * Abstract base screen that shows a list of T in a pull-to-refresh DraggableRecyclerView, with the
 * layout built in code by Anko in onCreate. Subclasses supply the adapter, title and url, and can
 * turn on a local search bar, divider lines, a slide-up filter panel and a bottom area through the
 * open flags and hooks. onCreate runs initParam first, then builds the views, then forces a
 * refresh to start the first load; TaskCommonListLoadingListener receives this activity and the
 * list. Loaded items are kept in tempData, filterList copies the matching ones into the adapter,
 * and onLoadFinish switches between the list and a placeholder with a refresh button.
 */
package com.dordanix.yuerduo.activity.task

import android.graphics.Color
import android.os.Bundle
import android.support.v4.content.ContextCompat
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
import com.dordanix.yuerduo.extention.getResColor
import com.dordanix.yuerduo.extention.anko.draggableRecyclerView
import com.dordanix.yuerduo.extention.anko.topBar
import com.dorbeza.draggablerecyclerview.DraggableRecyclerView
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration
import java.lang.reflect.ParameterizedType
import org.jetbrains.anko._LinearLayout
import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.backgroundResource
import org.jetbrains.anko.button
import org.jetbrains.anko.centerInParent
import org.jetbrains.anko.ctx
import org.jetbrains.anko.dip
import org.jetbrains.anko.find
import org.jetbrains.anko.include
import org.jetbrains.anko.linearLayout
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.onClick
import org.jetbrains.anko.padding
import org.jetbrains.anko.relativeLayout
import org.jetbrains.anko.textChangedListener
import org.jetbrains.anko.textColor
import org.jetbrains.anko.textView
import org.jetbrains.anko.verticalLayout
import org.jetbrains.anko.view
import org.jetbrains.anko.wrapContent

/**
 * 通用列表
 */
abstract class TaskCommonListActivity<T> : BaseActivity() {
    /**
     * Request parameters. initParam can fill them before the first load, and the 筛选 button merges
     * grabPopData into them with putAll, so a new value replaces the old one for the same key,
     * while keys from earlier filters stay.
     */
    open val param = HashMap<String, String>()

    open val hasSearchBar = false//是否有搜索栏
    open val hasSplitLine = false//条目之间是否有分割线
    /**
     * When true the search bar is not built, because filterList only searches the items already
     * held in tempData.
     */
    open val paging = false//是否为分页接口
    open val pageSize = 20//如果是分页接口，单页条数
    /**
     * Height in pixels of the filter panel's content area; at 0 or below, no floating button, mask
     * or filter panel is built.
     */
    open val popHeight = 0

    /**
     * Runs at the start of onCreate, before any view exists and before the first refresh, so it is
     * the place to fill param.
     */
    open fun initParam() {

    }

    //搜索栏的过滤条件
    open val filterFunc: (T, String) -> Boolean = { item, text -> item.toString().contains(text) }

    abstract val adapter: CommonDataListAdapter<T, out RecyclerView.ViewHolder>
    /**
     * Star-projected view of adapter, read once when the activity is constructed; the list setup,
     * filterList and onLoadFinish all use this instance.
     */
    val adapterLocal: CommonDataListAdapter<T, *> = adapter

    /**
     * These three are assigned while onCreate builds the placeholder and are null before that,
     * which is why onLoadFinish uses safe calls on them.
     */
    var result_text: TextView? = null
    var result_button: Button? = null
    var result_placeholder: View? = null

    /**
     * Shown in the top bar only when titleStr is null.
     */
    abstract val title_2: String

    abstract val url: String

    /**
     * Full, unfiltered item list read by filterList; when the filter text is blank this same
     * instance is handed to the adapter.
     */
    var tempData = ArrayList<T>()
    var filterText = ""

    /**
     * Fills the filter panel's content area, which is popHeight pixels tall; it is only called
     * when popHeight > 0.
     */
    open protected fun _LinearLayout.initPopLayout() {
    }

    /**
     * Fills the strip below the list; that strip keeps its own height, and the list area takes the
     * remaining space.
     */
    protected open fun _LinearLayout.initBottomLayout() {

    }

    /**
     * Values read from the filter panel when 筛选 is tapped; they are merged into param just before
     * the list is refreshed.
     */
    open fun grabPopData(): Map<String, String> {
        return emptyMap()
    }

    /**
     * Called when 重置 is tapped, before the panel closes; the hook leaves param alone and starts no
     * refresh.
     */
    open fun resetPopUI() {

    }

    open fun requestMerge() {

    }

    /**
     * Rebuilds the adapter's data from tempData. Example: with items whose toString values are
     * "apple", "banana" and "grape" and filterText "ap", the default filterFunc keeps "apple" and
     * "grape".
     */
    internal fun filterList() {
        var dataList = tempData
        // isBlank is used, so text made only of spaces counts as no filter and every item is
        // shown.
        if (!filterText.isBlank()) {
            dataList = ArrayList<T>()
            for (item in tempData) {
                if (filterFunc(item, filterText))
                    dataList.add(item)
            }
        }
        // The whole list is redrawn because the adapter's list reference may just have been
        // replaced.
        adapterLocal.dataList = dataList
        adapterLocal.notifyDataSetChanged()
    }

    open fun doOnRefresh() {

    }

    open fun doOnRefreshSuccess() {

    }

    val topBar: View by lazy {
        find<View>(R.id.topBar)
    }
    /**
     * Looked up by id on first access, so it must not be read before onCreate has built the
     * layout; the list is given R.id.recyclerView explicitly so this lookup finds it.
     */
    val recyclerView: DraggableRecyclerView by lazy {
        find<DraggableRecyclerView>(R.id.recyclerView)
    }


    private fun DraggableRecyclerView.loadingListener(): DraggableRecyclerView.LoadingListener {
        return object : DraggableRecyclerView.LoadingListener {
            override fun onRefresh() {
                doOnRefresh()
            }

            override fun onLoadMore() {
            }
        }
    }

    /**
     * Picks between the list and the placeholder from the adapter's item count. Example: zero
     * items with refreshSuccess false shows 查询失败; zero items with the default true shows 没有数据.
     */
    fun onLoadFinish(refreshSuccess: Boolean = true) {
        if (adapterLocal.itemCount == 0) {
            result_placeholder?.visibility = View.VISIBLE
            // INVISIBLE rather than GONE, so the list keeps its size in the layout while the
            // placeholder is centred over the same area.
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



    /**
     * Finds the class of T from the runtime subclass's generic superclass. This works only when
     * that subclass directly extends TaskCommonListActivity with a plain class argument; otherwise
     * the cast to ParameterizedType or Class.forName throws.
     */
    val tClass: Class<*>
        get() {
            val type = (javaClass
                    .genericSuperclass as ParameterizedType)
            val entityClass = type
                    .actualTypeArguments[0]
            // Example: a type argument named com.example.Order prints as "class
            // com.example.Order", which becomes "com.example.Order" for Class.forName.
            var result = entityClass.toString()
            if (result.startsWith("class ")) {
                result = result.substring("class ".length)
            }

            return Class.forName(result)
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs before the views are built, so params are in place before the forced refresh at the
        // end of this method.
        initParam()
        verticalLayout {
            this.backgroundColor = getResColor(R.color.windowBackgroundDark)
            // An explicit titleStr takes precedence over the subclass's title_2.
            topBar(titleStr ?: title_2) {}
            relativeLayout {
                relativeLayout {
                    //无数据或查询失败时显示
                    result_placeholder = verticalLayout {
                        result_text = textView("")
                        result_text?.lparams {
                            gravity = Gravity.CENTER_HORIZONTAL
                        }
                        result_button = button("刷   新") {
                            padding = dip(10)
                            backgroundResource = R.drawable.bgd_refresh_btn
                            textColor = getResColor(R.color.list_refresh_btn)
                        }.lparams {
                            gravity = Gravity.CENTER_HORIZONTAL
                            topMargin = dip(10)
                        }
                        // Stays hidden until onLoadFinish finds no items.
                        visibility = View.GONE
                    }.lparams {
                        centerInParent()
                    }
                    //这个layout包括下拉刷新搜索栏列表
                    verticalLayout {
                        // The search bar filters locally, so it is only built when the list is not
                        // paged.
                        if (hasSearchBar && !paging) {
                            val searchBar = include<RelativeLayout>(R.layout.layout_search_input_bar)
                            (searchBar.findViewById<View>(R.id.searchBarMask) as RelativeLayout).onClick {
                                // Tapping the mask hides the mask for good and moves focus to the
                                // text field beneath it.
                                it?.visibility = View.GONE
                                (searchBar.findViewById<View>(R.id.et_search) as EditText).requestFocus()
                            }
                            (searchBar.findViewById<View>(R.id.et_search) as EditText).textChangedListener {
                                // Every text change re-runs filterList at once, and a null text is
                                // stored as an empty string.
                                onTextChanged { text, start, before, count ->
                                    filterText = text?.toString() ?: ""
                                    filterList()
                                }
                            }
                        }
                        val recyclerView = draggableRecyclerView {
                            // This id is what the lazy recyclerView property looks up.
                            id = R.id.recyclerView
                            layoutManager = LinearLayoutManager(ctx)
                            if (adapterLocal !is CommonDataListAdapter<*, *>) {
                                throw Exception("${adapterLocal} adapter必须继承RecyclerView.Adapter")
                            }
                            adapter = adapterLocal
                            // The loading listener is given this activity, cast to
                            // TaskCommonListActivity<Any>, together with the list view.
                            setLoadingListener(TaskCommonListLoadingListener(this@TaskCommonListActivity as TaskCommonListActivity<Any>, this))
                        }
                        if (hasSplitLine) {
                            // size(1) draws a one-pixel divider between items.
                            recyclerView.addItemDecoration(HorizontalDividerItemDecoration.Builder(ctx).color(getResColor(R.color.borderDark)).size(1).build())
                        }
                        recyclerView.lparams {
                            width = matchParent
                            height = matchParent
                        }
                    }.lparams {
                        width = matchParent
                        height = matchParent
                    }
                }.lparams {
                    width = matchParent
                    height = matchParent
                }
                // When popHeight > 0, a floating button, a dimming mask and a slide-up panel are
                // stacked over the list in this RelativeLayout.
                if (popHeight > 0) {
                    val fabLayout = include<View>(R.layout.layout_floating_button_filter)
                    val fab = fabLayout.find<View>(R.id.fab)

                    //这个View的alpha比较低，用来做背景
                    val maskView1 = verticalLayout {
                        // Clickable, so taps on the dimmed area are taken by the mask instead of
                        // the list beneath it.
                        isClickable = true
                        backgroundColor = Color.parseColor("#66000000")
                        // Starts hidden, and the toggle below treats its visibility as the panel's
                        // open or closed state.
                        visibility = View.GONE
                    }.lparams {
                        width = matchParent
                        height = matchParent
                    }
                    //BottomAround
                    verticalLayout {
                        // This weighted empty view takes up the free height, which pushes the
                        // panel to the bottom of the list area.
                        view().lparams {
                            width = matchParent
                            height = 0
                            weight = 1f
                        }
                        verticalLayout {
                            val popPanel = this
                            backgroundColor = Color.parseColor("#FFFFFF")
                            isClickable = true
                            verticalLayout {
                                initPopLayout()
                            }.lparams {
                                width = matchParent
                                height = popHeight
                            }
                            relativeLayout {
                                backgroundColor = Color.parseColor("#EEEEEE")
                                //切换筛选面板的显示与隐藏
                                val result_btn_text = textView("") {
                                    // This view is driven through performClick from the mask, the
                                    // floating button, 重置 and 筛选. A visible mask means the panel
                                    // is open, so the click closes it; otherwise the click opens
                                    // it by sliding it back to 0.
                                    onClick {
                                        if (maskView1.visibility == View.VISIBLE) {
                                            maskView1.visibility = View.GONE
                                            fab.visibility = View.VISIBLE
                                            // Example: with popHeight 600 and a density of 3,
                                            // dip(40) is 120, so the panel moves down 720 px. That
                                            // equals its content plus the 40 dp bar, which leaves
                                            // it just below the visible area.
                                            popPanel.animate().translationY(dip(40) + popHeight.toFloat())
                                        } else {
                                            maskView1.visibility = View.VISIBLE
                                            fab.visibility = View.GONE
                                            popPanel.animate().translationY(0f)
                                        }
                                    }
                                    gravity = Gravity.CENTER
                                }.lparams {
                                    width = matchParent
                                    height = dip(40)
                                }
                                linearLayout {
                                    textView("重置") {
                                        textColor = ContextCompat.getColor(context, R.color.primary)
                                        gravity = Gravity.CENTER
                                        //通用文字大小.
                                        textSize = 16f
                                        onClick {
                                            resetPopUI()
                                            // Closes the panel after the reset, without reloading
                                            // the list.
                                            result_btn_text.performClick()
                                        }
                                    }.lparams {
                                        width = 0
                                        height = matchParent
                                        weight = 1f
                                    }
                                    textView("筛选") {
                                        textColor = ContextCompat.getColor(context, R.color.white)
                                        backgroundResource = R.color.primary
                                        gravity = Gravity.CENTER
                                        //通用文字大小.
                                        textSize = 16f
                                        onClick {
                                            // The filter values are merged into param first, so
                                            // the refresh below requests with them.
                                            param.putAll(grabPopData())
                                            result_btn_text.performClick()
                                            // Reloads the list with the merged param.
                                            recyclerView.forceRefresh()
                                        }
                                    }.lparams {
                                        width = 0
                                        height = matchParent
                                        weight = 1f
                                    }
                                }.lparams {
                                    width = matchParent
                                    height = matchParent
                                }

                                // Tapping the dimmed area closes the panel, and the floating
                                // button toggles it the same way.
                                maskView1.onClick {
                                    result_btn_text.performClick()
                                }
                                fab.onClick {
                                    result_btn_text.performClick()
                                }
                            }.lparams {
                                width = matchParent
                                height = dip(40)
                            }
                            if (popHeight > 0) {
                                // The panel starts shifted by its full height, so it is hidden
                                // until the first toggle.
                                this.translationY = dip(40).toFloat() + popHeight
                            }
                        }.lparams {
                            width = matchParent
                            height = wrapContent
                        }
                    }
                }
            }.lparams {
                width = matchParent
                // Height 0 with weight 1 lets the list area fill whatever the top bar and bottom
                // strip leave.
                height = 0
                weight = 1f
            }
            verticalLayout {
                initBottomLayout()
            }.lparams {
                width = matchParent
            }
        }

        // The refresh button reloads the list and shows it again at once; onLoadFinish switches
        // back to the placeholder if the reload is still empty.
        result_button?.onClick {
            recyclerView.forceRefresh()
            result_placeholder?.visibility = View.GONE
            recyclerView.visibility = View.VISIBLE
        }
        // Starts the first load once every view exists, so the lazy recyclerView lookup succeeds.
        recyclerView.forceRefresh()
    }
}
