/*
 * Lets the user pick one inspection area, either from a tree loaded from the server or from a flat
 * search list of leaf areas sorted by spelling, and returns the chosen bean to the caller.
 * onCreate reads the preselected id, then initData requests the areas; the success callback fills
 * baseBeanList and dataList and hands both to the tree adapter, which initView assigns. Typing in
 * the search box makes filterData switch between the two RecyclerViews, and clearing the box
 * carries the search list's selection back into the tree adapter. The confirm button looks the
 * chosen id up in the flattened list and finishes with RESULT_OK.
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
import com.dordanix.yuerduo.bean.InspectionAreaBean
import com.dordanix.yuerduo.constant.URLConstant
import com.dordanix.yuerduo.fragment.contacts.CharacterUtil
import com.dordanix.yuerduo.net.GsonDialogHttpCallback
import com.dordanix.yuerduo.net.HttpCall
import com.dordanix.yuerduo.net.ResultHolder
import com.dordanix.yuerduo.util.TreeHandleUtil
import java.io.Serializable
import java.util.Collections
import org.jetbrains.anko.onClick
import org.jetbrains.anko.toast

class InspectionAreaListActivity : BaseActivity() {
    lateinit var adapter: InspectionAreaTreeAdapter
    lateinit var listAdapter: InspectionAreaListAdapter
    lateinit var character: CharacterUtil
    /**
     * Preselected id from the caller; beans are matched by comparing id.toString() with this
     * string.
     */
    lateinit var selectId: String
    /**
     * dataList holds the server's top-level items, which are the tree's roots; baseBeanList holds
     * every parent plus its allShowedChildren and is used both for search and for the final
     * lookup.
     */
    var dataList: ArrayList<InspectionAreaBean> = ArrayList()
    var baseBeanList: ArrayList<InspectionAreaBean> = ArrayList()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_channel_choose)
        selectId = intent.getStringExtra("selectId")
        character = CharacterUtil.getInstance()
        initData()
        initTopbar()
        initView()
    }

    private fun initTopbar() {
        findViewById<TextView>(R.id.topBar_title).text = "巡检区域"
        findViewById<TextView>(R.id.topBar_right_button).text = "确认"
        findViewById<TextView>(R.id.topBar_right_button).visibility = View.VISIBLE
        findViewById<TextView>(R.id.topBar_right_button).setOnClickListener { onClick() }
    }

    private fun initView() {
        findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(this)
        adapter = InspectionAreaTreeAdapter(this)
        findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter

        findViewById<RecyclerView>(R.id.rv_search).layoutManager = LinearLayoutManager(this)
        listAdapter = InspectionAreaListAdapter()
        // The search adapter starts with the same preselected id, so a search that picks nothing
        // still has the caller's choice.
        listAdapter.selectId = selectId
        findViewById<RecyclerView>(R.id.rv_search).adapter = listAdapter

        // After an empty or failed load, this hides the retry controls and sends the request
        // again.
        findViewById<Button>(R.id.bt_reload).onClick {
            findViewById<Button>(R.id.bt_reload).visibility = View.GONE
            findViewById<TextView>(R.id.tv_load).visibility = View.GONE
            initData()
        }

        findViewById<RelativeLayout>(R.id.searchBarMask).onClick {

            TreeHandleUtil.onSearch(
                    findViewById<RelativeLayout>(R.id.searchBarMask),
                    findViewById<RecyclerView>(R.id.recyclerView),
                    findViewById<RecyclerView>(R.id.rv_search),
                    findViewById<EditText>(R.id.et_search)
            )
        }
        textChangerListener()
    }

    private fun onClick() {
        val intent = Intent()
        // The search selection wins only while the search list is visible and its id is non-blank;
        // for example, if the search list is showing but nothing was picked there, the tree
        // adapter's selection is used.
        val chosenId = if (findViewById<RecyclerView>(R.id.rv_search).visibility == View.VISIBLE && listAdapter.selectId.isNotBlank()) listAdapter.selectId else adapter.selectId
        // The lookup runs over the flattened list, so a nested child can be found, and the first
        // bean with a matching id is taken.
        val selectList = adapter.list.filter { it.id.toString() == chosenId }
        var select: InspectionAreaBean? = null
        if (selectList.isNotEmpty()) select = selectList[0]
        if (select == null) {
            toast("请选择巡检区域")
            return
        } else {
            intent.putExtra("data", select as Serializable)
            setResult(Activity.RESULT_OK, intent)
        }
        finish()
    }



    private fun textChangerListener() {
        findViewById<EditText>(R.id.et_search).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            // Filtering runs on every keystroke; trim with it <= ' ' strips leading and trailing
            // spaces and control characters.
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                filterData(findViewById<EditText>(R.id.et_search).text.toString().trim { it <= ' ' })
            }

            override fun afterTextChanged(s: Editable) {

            }
        })
    }

    private fun filterData(text: String) {
        val filterDataList = ArrayList<InspectionAreaBean>()
        if (text.isEmpty()) {
            filterDataList.clear()
            findViewById<RecyclerView>(R.id.recyclerView).visibility = View.VISIBLE
            findViewById<RecyclerView>(R.id.rv_search).visibility = View.GONE

            // Unchecks every flattened bean except the one the search list selected, so at most
            // that one stays checked when the tree reappears.
            baseBeanList.filter { it.isChecked }.filter { it.id.toString() != listAdapter.selectId }.forEach { it.isChecked = false }
            // A blank search selection leaves the tree's own selection in place.
            if (listAdapter.selectId.isNotBlank()) adapter.selectId = listAdapter.selectId
            adapter.dataList = dataList
            adapter.notifyDataSetChanged()
        } else {
            findViewById<RecyclerView>(R.id.recyclerView).visibility = View.GONE
            findViewById<RecyclerView>(R.id.rv_search).visibility = View.VISIBLE
            filterDataList.clear()
            // Only leaf areas are searchable. A null child list also counts as a leaf.
            baseBeanList.filter {
                (it.shopSalesAreaList?.size ?: 0) == 0 &&
                        TreeHandleUtil.isFilter(character,text, it.name)
            }//过滤list
                    .forEach { filterDataList.add(it) }
            // Matches are ordered by the spelling computed in initData; before a successful load
            // baseBeanList is empty, so every search shows nothing.
            Collections.sort(filterDataList, Comparator<InspectionAreaBean> { o1, o2 ->
                o1.spelling.compareTo(o2.spelling)
            })
            listAdapter.dataList = filterDataList
            listAdapter.notifyDataSetChanged()
        }
    }


    fun initData() {
        HttpCall.request(this, URLConstant.GET_INSPECTION_AREA_LIST, null, object : GsonDialogHttpCallback<InspectionAreaBean>(this, "正在加载数据...") {
            override fun onSuccess(result: ResultHolder<InspectionAreaBean>) {
                super.onSuccess(result)
                // An empty response shows the retry button with a no-data message instead of
                // filling the adapters.
                if (result.dataList.size > 0) {
                    val beansAllList: ArrayList<InspectionAreaBean> = ArrayList()
                    for (item in result.dataList) {
                        // A parent is added and then followed by whatever allShowedChildren
                        // returns, while a leaf adds only itself; a null child list counts as a
                        // leaf.
                        if (item.shopSalesAreaList != null && item.shopSalesAreaList.size > 0) {
                            beansAllList.add(item)
                            beansAllList.addAll(item.allShowedChildren)
                        } else {
                            beansAllList.add(item)
                        }
                    }
                    for (item in beansAllList) {
                        item.spelling = character.getStringSpelling(item.name, true)
                        // childrenSize is a 0/1 flag rather than a count, so a node with five
                        // children gets 1.
                        item.childrenSize = if (item.shopSalesAreaList != null && item.shopSalesAreaList.size > 0) 1 else 0
                    }
                    baseBeanList = beansAllList
                    dataList = result.dataList as ArrayList<InspectionAreaBean>
                    adapter.list = baseBeanList
                    adapter.dataList = result.dataList
                    // Each successful load resets the tree selection to the caller's preselected
                    // id, which discards any choice made before a reload.
                    adapter.selectId = selectId

                    adapter.notifyDataSetChanged()
                } else {
                    findViewById<Button>(R.id.bt_reload).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.tv_load).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.tv_load).text = "没有数据"
                }
            }

            // On failure the retry controls are shown, but tv_load keeps whatever text it already
            // had.
            override fun onFailure(msg: String, errorCode: Int) {
                super.onFailure(msg, errorCode)
                findViewById<TextView>(R.id.tv_load).visibility = View.VISIBLE
                findViewById<Button>(R.id.bt_reload).visibility = View.VISIBLE
            }
        })
    }
}
