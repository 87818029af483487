/*
 * Lets the user pick one customer channel type from a tree loaded from the server, with a
 * pinyin-aware search mode, and returns the chosen QuDaoType to the caller. onCreate reads
 * selectId and style from the intent, then initData fetches the types and fills the tree adapter
 * with both the top-level list and a flattened list. Typing into et_search swaps the tree for
 * rv_search, which shows matching leaf types sorted by spelling. Clearing the text swaps back and
 * carries any search pick into the tree adapter. The confirm button resolves the chosen id against
 * the flattened list and finishes with RESULT_OK.
 */
package com.dordanix.yuerduo.activity.store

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
import com.dordanix.yuerduo.bean.QuDaoType
import com.dordanix.yuerduo.constant.URLConstant
import com.dordanix.yuerduo.fragment.contacts.CharacterUtil
import com.dordanix.yuerduo.net.GsonDialogHttpCallback
import com.dordanix.yuerduo.net.HttpCall
import com.dordanix.yuerduo.net.ResultHolder
import com.dordanix.yuerduo.util.TreeHandleUtil

import java.util.Collections

import org.jetbrains.anko.onClick
import org.jetbrains.anko.toast

open class ChannelTypeTreeActivity : BaseActivity() {

    lateinit var character: CharacterUtil
    lateinit var selectId: String
    /**
     * Flattened copy of every loaded type, each top-level item followed by its shown children;
     * search filtering reads from this list, and it is also where checked flags are reset.
     */
    var baseBeanList: ArrayList<QuDaoType> = arrayListOf()
    lateinit var adapter: ChannelTypeTreeAdapter
    lateinit var listAdapter: ChannelTypeAdapter
    /**
     * Sent as the "style" request parameter; onCreate overwrites this default with the intent
     * extra.
     */
    var style = "1"
    /**
     * Top-level list as returned by the server, kept so the tree can be restored after a search is
     * cleared.
     */
    var dataList: ArrayList<QuDaoType> = arrayListOf()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_channel_choose)
        selectId = intent.getStringExtra("selectId")
        style = intent.getStringExtra("style")
        character = CharacterUtil.getInstance()
        initData()
        initTopbar()
        initView()
    }

    private fun initTopbar() {
        findViewById<TextView>(R.id.topBar_title).text = "客户类型"
        findViewById<TextView>(R.id.topBar_right_button).text = "确认"
        findViewById<TextView>(R.id.topBar_right_button).visibility = View.VISIBLE
        findViewById<TextView>(R.id.topBar_right_button).setOnClickListener { onClick() }

    }

    private fun initView() {
        findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(this)
        adapter = ChannelTypeTreeAdapter(this)
        findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
        findViewById<RecyclerView>(R.id.rv_search).layoutManager = LinearLayoutManager(this)
        listAdapter = ChannelTypeAdapter()
        listAdapter.setSelectId(selectId)
        findViewById<RecyclerView>(R.id.rv_search).adapter = listAdapter
        findViewById<Button>(R.id.bt_reload).onClick {
            findViewById<Button>(R.id.bt_reload).visibility = View.GONE
            findViewById<TextView>(R.id.tv_load).visibility = View.GONE
            initData()

        }
        findViewById<RelativeLayout>(R.id.searchBarMask).onClick {
            TreeHandleUtil.onSearch(findViewById(R.id.searchBarMask), findViewById(R.id.recyclerView), findViewById(R.id.rv_search), findViewById(R.id.et_search))
        }
        textChangerListener()
    }

    private fun onClick() {
        val intent = Intent()
        val searching = findViewById<RecyclerView>(R.id.rv_search).visibility == View.VISIBLE
        // The search selection wins only while rv_search is visible and something was picked
        // there. For example, searching with listAdapter id "12" gives "12"; with a blank search
        // id the tree's selectId is used instead.
        val pickedId = if (searching && listAdapter.getSelectId().isNotBlank()) listAdapter.getSelectId() else adapter.selectId
        // Matches against the adapter's flattened list, so child types are found as well as
        // top-level ones; no match, including when nothing was selected, shows the toast instead
        // of finishing.
        val item: QuDaoType? = adapter.list.filter {
            it.id.toString() == pickedId
        }.elementAtOrNull(0)
        if (item == null) {
            toast("请选择客户类型")
        } else {
            intent.putExtra("channelType", item)
            setResult(Activity.RESULT_OK, intent)
            finish()
        }
    }
    private fun textChangerListener() {
        findViewById<EditText>(R.id.et_search).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                // Reads the field's current text rather than s, trimming control characters and
                // spaces; an all-space entry therefore counts as empty.
                val filterContent = findViewById<EditText>(R.id.et_search)
                        .text.toString().trim { it <= ' ' }
                filterData(filterContent)
            }

            override fun afterTextChanged(s: Editable) {

            }
        })
    }

    private fun filterData(filterContent: String) {
        val filterDataList = ArrayList<QuDaoType>()

        if (filterContent.isEmpty()) {
            filterDataList.clear()
            findViewById<RecyclerView>(R.id.recyclerView).visibility = View.VISIBLE
            findViewById<RecyclerView>(R.id.rv_search).visibility = View.GONE
            // Leaves checked only the item picked in search, so the tree shows at most that one as
            // marked when it returns.
            baseBeanList.filter { it.isChecked && it.id.toString()!= listAdapter.getSelectId() }.forEach {
                it.isChecked = false
            }
            // Copies the search pick only when one exists, so clearing the search without picking
            // keeps the tree's earlier selection.
            if (listAdapter.getSelectId().isNotBlank()) {
                adapter.selectId = listAdapter.getSelectId()
            }

            adapter.dataList = dataList
            adapter.notifyDataSetChanged()
        } else {
            findViewById<RecyclerView>(R.id.recyclerView).visibility = View.GONE
            findViewById<RecyclerView>(R.id.rv_search).visibility = View.VISIBLE
            filterDataList.clear()
            // Only types with an empty child list are searched, so parent categories never appear
            // in search results.
            baseBeanList.filter {
                it.quDaoTypeList.size == 0
            }.forEach {
                if (TreeHandleUtil.isFilter(character, filterContent, it.name)) {
                    filterDataList.add(it)
                }
            }
            // Orders results by the spelling strings computed in initData.
            Collections.sort(filterDataList, Comparator<QuDaoType> { o1, o2 -> o1.spelling.compareTo(o2.spelling) })
            listAdapter.setDataList(filterDataList)
            listAdapter.notifyDataSetChanged()

        }

    }
    fun initData() {
        HttpCall.request(this, URLConstant.STORE_TYPE_URL, mapOf("style" to style), object : GsonDialogHttpCallback<QuDaoType>(this, "正在加载数据...") {
            override fun onSuccess(result: ResultHolder<QuDaoType>) {
                super.onSuccess(result)
                //设置拼音
                if (result.dataList.isNotEmpty()) {
                    // Builds the flat list: a type with children is followed by its
                    // allShowedChildren. For example, top-level [A with children B and C, D]
                    // becomes [A, B, C, D].
                    val list = arrayListOf<QuDaoType>()
                    result.dataList.forEach {
                        val size = it.quDaoTypeList.size
                        if (size > 0) {
                            list.add(it)
                            list.addAll(it.allShowedChildren)
                        } else {
                            list.add(it)
                        }
                    }
                    list.forEach {
                        it.spelling = character.getStringSpelling(it.name, true)
                        // childrenSize is a 0/1 flag meaning "has children", not a count.
                        it.childrenSize = if (it.quDaoTypeList != null && it.quDaoTypeList.size > 0) 1 else 0
                    }
                    baseBeanList = list
                    dataList = result.dataList as ArrayList<QuDaoType>
                    adapter.list = list
                    // The tree adapter gets its own mutable copy of the top-level list, while list
                    // holds the flattened entries used for lookups on confirm.
                    adapter.dataList = result.dataList.toMutableList()
                    adapter.selectId = selectId
                    adapter.notifyDataSetChanged()
                } else {
                    // An empty result shows the reload button and a "no data" message; the
                    // bt_reload handler hides both and calls initData again.
                    findViewById<Button>(R.id.bt_reload).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.tv_load).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.tv_load).text = "没有数据"
                }

            }

            override fun onFailure(msg: String, errorCode: Int) {
                super.onFailure(msg, errorCode)
                // Failure shows the same reload controls but leaves tv_load's existing text
                // unchanged.
                findViewById<TextView>(R.id.tv_load).visibility = View.VISIBLE
                findViewById<Button>(R.id.bt_reload).visibility = View.VISIBLE
            }
        })
    }


}
