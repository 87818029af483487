/*
 * Lets the user pick one base station property from a list loaded from the server for the given
 * utilityField, and returns it to the caller as the "attr" extra with RESULT_OK. initData fetches
 * the top-level entries and flattens each parent with its shown children into baseBeanList. It
 * also precomputes pinyin spellings and hands both lists to the tree adapter. Typing in the search
 * box swaps the tree for a flat, spelling-sorted list of matching leaf entries, and clearing it
 * swaps back, carrying the search selection into the tree. The confirm button takes the selection
 * from whichever view is showing.
 */
package com.dordanix.yuerduo.activity.facility

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.RelativeLayout
import android.widget.TextView
import com.dordanix.yuerduo.R
import com.dordanix.yuerduo.activity.BaseActivity
import com.dordanix.yuerduo.bean.BaseStationPropertyBean
import com.dordanix.yuerduo.constant.URLConstant
import com.dordanix.yuerduo.fragment.contacts.CharacterUtil
import com.dordanix.yuerduo.net.GsonDialogHttpCallback
import com.dordanix.yuerduo.net.HttpCall
import com.dordanix.yuerduo.net.ResultHolder
import com.dordanix.yuerduo.util.TreeHandleUtil
import org.jetbrains.anko.onClick
import org.jetbrains.anko.toast
import java.io.Serializable
import java.util.Collections

/**
 *  @Description 基站属性
 */
class BaseStationPropertyListActivity : BaseActivity() {

    /**
     * Tree adapter. It holds both the top-level list and the flattened list, and its selectId is
     * the fallback selection read on confirm.
     */
    lateinit var adapter: BaseStationPropertyTreeAdapter

    /**
     * Adapter for the flat search results. Its selectId wins on confirm while the search list is
     * visible and the id is not blank.
     */
    lateinit var listAdapter: BaseStationPropertyListAdapter

    /**
     * Top-level entries exactly as the server returned them, put back into the tree adapter
     * whenever the search text becomes empty.
     */
    var dataList: ArrayList<BaseStationPropertyBean> = ArrayList()

    /**
     * Flattened list of parents, each followed by its shown children. The search filter, the
     * unchecking step and the lookup on confirm all scan this list.
     */
    var baseBeanList: ArrayList<BaseStationPropertyBean> = ArrayList()

    lateinit var selectId: String   //选中的基站属性id

    var utilityField: String = ""  //专业字段

    lateinit var character: CharacterUtil  // 拼音匹配

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_channel_choose)
        // selectId seeds both adapters so the earlier choice shows as selected, and utilityField
        // is sent as the request parameter.
        selectId = intent.getStringExtra("selectId")
        utilityField = intent.getStringExtra("utilityField")
        character = CharacterUtil.getInstance()
        initData()
        initTopbar()
        initView()
    }

    private fun initTopbar() {
        findViewById<TextView>(R.id.topBar_title).text = intent.getStringExtra("title") ?: "设施属性"
        findViewById<TextView>(R.id.topBar_right_button).setText("确认")
        findViewById<TextView>(R.id.topBar_right_button).visibility = View.VISIBLE
        findViewById<TextView>(R.id.topBar_right_button).setOnClickListener {
            onClick()
        }
    }

    private fun initView() {
        // 普通树形
        findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(this)
        adapter = BaseStationPropertyTreeAdapter(this)
        findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
        // 搜索列表
        findViewById<RecyclerView>(R.id.rv_search).layoutManager = LinearLayoutManager(this)
        listAdapter = BaseStationPropertyListAdapter()
        listAdapter.selectId = selectId
        findViewById<RecyclerView>(R.id.rv_search).adapter = listAdapter

        findViewById<Button>(R.id.bt_reload).onClick {
            findViewById<Button>(R.id.bt_reload).visibility = View.GONE
            findViewById<TextView>(R.id.tv_load).visibility = View.GONE
            // Retries the same request after hiding the reload button and the message shown when a
            // load was empty or failed.
            initData()
        }
        findViewById<RelativeLayout>(R.id.searchBarMask).onClick {
            TreeHandleUtil.onSearch(findViewById<RelativeLayout>(R.id.searchBarMask), findViewById<RecyclerView>(R.id.recyclerView),
                    findViewById<RecyclerView>(R.id.rv_search), findViewById<EditText>(R.id.et_search))
        }
        textChangerListener()
    }

    private fun onClick() {
        val intent = Intent()
        // Example: with the search list showing and entry "12" tapped there, chosenId is "12".
        // Once the search box is cleared, or if nothing was tapped in search, the tree adapter's
        // id is used instead.
        val chosenId = if (findViewById<RecyclerView>(R.id.rv_search).visibility == View.VISIBLE && listAdapter.selectId.isNotBlank()) listAdapter.selectId else adapter.selectId
        // Looks the id up in the flattened list, so a child entry can be returned as well as a
        // top-level one. If several entries match, the first one wins.
        val station: BaseStationPropertyBean? = adapter.list.filter { it.id.toString() == chosenId }.getOrNull(0)
        if (station == null) {
            toast("请选择${this.intent.getStringExtra("title") ?: "设施属性"}")
            return
        }
        intent.putExtra("attr", station as Serializable)
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    /**
     * 过滤
     */
    private fun textChangerListener() {
        findViewById<EditText>(R.id.et_search).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(arg0: CharSequence, arg1: Int, arg2: Int, arg3: Int) {}

            override fun onTextChanged(arg0: CharSequence, arg1: Int, arg2: Int, arg3: Int) {
                // Reads the field's whole current text instead of the callback arguments and trims
                // leading and trailing characters at or below a space, so input of only whitespace
                // counts as empty.
                val filterString = findViewById<EditText>(R.id.et_search).text.toString().trim { it <= ' ' }
                filterData(filterString)
            }

            override fun afterTextChanged(arg0: Editable) {}
        })
    }

    /**
     * 过滤
     */
    private fun filterData(filterString: String) {
        val filterDataList = ArrayList<BaseStationPropertyBean>()
        if (filterString.isEmpty()) {// 空的话，直接展示原来list
            filterDataList.clear()
            findViewById<RecyclerView>(R.id.recyclerView).visibility = View.VISIBLE
            findViewById<RecyclerView>(R.id.rv_search).visibility = View.GONE
            // Clears the checked flag on every flattened entry except the one picked in search, so
            // only that choice stays marked in the tree.
            filterDataList.addAll(baseBeanList.filter { t -> t.isChecked }.filter { t -> t.id.toString() != listAdapter.selectId })  // 清除其余的选中状态
            for (bean in filterDataList) {
                bean.isChecked = false
            }
            // A blank search selection leaves the tree's own selection as it was.
            if (listAdapter.selectId.isNotBlank()) {
                adapter.selectId = listAdapter.selectId
            }
            adapter.dataList = dataList
            adapter.notifyDataSetChanged()
        } else {
            findViewById<RecyclerView>(R.id.recyclerView).visibility = View.GONE
            findViewById<RecyclerView>(R.id.rv_search).visibility = View.VISIBLE
            filterDataList.clear()
            // Only entries whose channelFinancialList is null or empty (leaves) are searchable.
            baseBeanList.filter { t -> (t.channelFinancialList?.size ?: 0) == 0 }
                    .filter { TreeHandleUtil.isFilter(character, filterString, it.name)
                    } .forEach {
                        filterDataList.add(it)
                    }
            // Orders matches by the pinyin spelling computed in initData, not by display name.
            Collections.sort(filterDataList) { o1, o2 -> o1.spelling.compareTo(o2.spelling) }
            listAdapter.dataList = filterDataList
            listAdapter.notifyDataSetChanged()
        }
    }

    fun initData() {
        // Shows a loading dialog with this message while the request runs, and results or errors
        // come back through the callback below.
        HttpCall.request(this, URLConstant.GET_STATION_PROPERTY_LIST, mapOf("utilityField" to utilityField),
                object : GsonDialogHttpCallback<BaseStationPropertyBean>(this, "正在加载数据...") {
                    override fun onSuccess(result: ResultHolder<BaseStationPropertyBean>) {
                        super.onSuccess(result)
                        if (result.dataList.size > 0) {
                            val list = mutableListOf<BaseStationPropertyBean>()
                            for (item in result.dataList) {
                                list.run {
                                    // Example: top-level entries A (with shown children B and C)
                                    // and D (no children) become [A, B, C, D]. Only entries with a
                                    // non-empty channelFinancialList are expanded.
                                    if (item.channelFinancialList != null && item.channelFinancialList!!.isNotEmpty()) {
                                        item.run {
                                            add(item)
                                            addAll(item.allShowedChildren)
                                        }
                                    } else {
                                        add(item)
                                    }
                                }
                            }
                            for (bean in list) {
                                bean.spelling = character.getStringSpelling(bean.name, true)
                                // childrenSize is only a 0/1 flag for whether the entry has
                                // children, not a count of them.
                                bean.childrenSize = if (bean.channelFinancialList != null && bean.channelFinancialList!!.isNotEmpty()) 1 else 0
                            }
                            baseBeanList = list as ArrayList<BaseStationPropertyBean>
                            dataList = result.dataList as ArrayList<BaseStationPropertyBean>
                            adapter.list = list
                            adapter.dataList = result.dataList
                            adapter.selectId = selectId
                            adapter.notifyDataSetChanged()
                        } else {
                            // An empty response shows the reload button with a "没有数据" message and
                            // leaves any previously loaded lists unchanged.
                            findViewById<Button>(R.id.bt_reload).visibility = View.VISIBLE
                            findViewById<TextView>(R.id.tv_load).visibility = View.VISIBLE
                            findViewById<TextView>(R.id.tv_load).text = "没有数据"
                        }
                    }

                    override fun onFailure(msg: String, errorCode: Int) {
                        super.onFailure(msg, errorCode)
                        // On failure the message view is shown without its text being changed, and
                        // the reload button lets the user retry.
                        findViewById<TextView>(R.id.tv_load).visibility = View.VISIBLE
                        findViewById<Button>(R.id.bt_reload).visibility = View.VISIBLE
                    }
                })
    }
}
