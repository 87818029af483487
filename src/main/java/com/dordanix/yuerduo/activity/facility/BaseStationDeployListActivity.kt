/*
 * Loads a tree of base station deploy entries for the utilityField passed in the intent, shows it
 * in a tree list and lets the user search its leaf entries by name, then returns the chosen entry
 * to the caller. initData fetches the entries, flattens each top-level entry with its shown
 * children into baseBeanList, and hands both the flat and the top-level lists to the tree adapter.
 * Typing in the search field calls filterData, which swaps the tree list for a sorted list of
 * matching leaves. The selection lives in two places, adapter.selectId and listAdapter.selectId,
 * and onClick picks one of them depending on which list is showing.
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
import com.dordanix.yuerduo.bean.BaseStationDeployBean
import com.dordanix.yuerduo.constant.URLConstant
import com.dordanix.yuerduo.fragment.contacts.CharacterUtil
import com.dordanix.yuerduo.net.GsonDialogHttpCallback
import com.dordanix.yuerduo.net.HttpCall
import com.dordanix.yuerduo.net.ResultHolder
import com.dordanix.yuerduo.util.TreeHandleUtil
import java.io.Serializable
import org.jetbrains.anko.onClick
import org.jetbrains.anko.toast

class BaseStationDeployListActivity : BaseActivity() {
    var utilityField = ""
    /**
     * Top-level entries exactly as returned by the request, used to restore the tree when the
     * search text is cleared.
     */
    var dataList : ArrayList<BaseStationDeployBean> = ArrayList()
    lateinit var selectId :String
    lateinit var adapter: BaseStationDeployTreeAdapter
    lateinit var character : CharacterUtil
    /**
     * Flattened list of every top-level entry followed by its shown children; the only source
     * searched by filterData.
     */
    var baseBeanList : ArrayList<BaseStationDeployBean> = ArrayList()
    lateinit var listAdapter: BaseStationDeployListAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_channel_choose)
        selectId = intent.getStringExtra("selectId")
        utilityField = intent.getStringExtra("utilityField")
        character = CharacterUtil.getInstance()
        // The success callback writes into adapter, which initView assigns, so this works only if
        // the callback runs after onCreate has finished.
        initData()
        initTopbar()
        initView()
    }

    private fun initTopbar() {
        findViewById<TextView>(R.id.topBar_title).text = intent.getStringExtra("title")?:"设施性质"
        findViewById<TextView>(R.id.topBar_right_button).text = "确认"
        findViewById<TextView>(R.id.topBar_right_button).visibility = View.VISIBLE
        findViewById<TextView>(R.id.topBar_right_button).setOnClickListener {
            onClick()
        }

    }

    private fun initView() {
        findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(this)
        adapter = BaseStationDeployTreeAdapter(this)
        findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
        findViewById<RecyclerView>(R.id.rv_search).layoutManager = LinearLayoutManager(this)
        listAdapter = BaseStationDeployListAdapter()
        listAdapter.selectId  =selectId
        findViewById<RecyclerView>(R.id.rv_search).adapter = listAdapter
        // Hides the reload controls before requesting again, so they reappear only if the new
        // request fails or comes back empty.
        findViewById<Button>(R.id.bt_reload).onClick {
            findViewById<Button>(R.id.bt_reload).visibility = View.GONE
            findViewById<TextView>(R.id.tv_load).visibility = View.GONE
            initData()
        }
        findViewById<RelativeLayout>(R.id.searchBarMask).onClick {
            TreeHandleUtil.onSearch(findViewById<RelativeLayout>(R.id.searchBarMask),
                    findViewById<RecyclerView>(R.id.recyclerView),
                    findViewById<RecyclerView>(R.id.rv_search),
                    findViewById<EditText>(R.id.et_search))
        }
        textChangerListener()

    }

    private fun onClick() {
        val intent =Intent()
        // The search list's choice wins only while that list is showing and it has a non-blank id;
        // otherwise the tree's id is used, so a choice made before the search was cleared has
        // already been copied into adapter.selectId by filterData.
        val chosenId = if (findViewById<RecyclerView>(R.id.rv_search).visibility == View.VISIBLE && !listAdapter.selectId.isBlank()) listAdapter.selectId else adapter.selectId
        // Searches the flattened list, so both parents and children can match; the first entry
        // whose id string equals chosenId is returned.
        val resultData = adapter.list.filter { it.id.toString()==chosenId}.firstOrNull()
        if (resultData==null){
            toast("请选择${this.intent.getStringExtra("title") ?: "设施性质"}")
        }else {
            // The bean is passed back under the key "type", and the cast requires
            // BaseStationDeployBean to be Serializable at runtime.
            intent.putExtra("type",resultData as Serializable)
            setResult(Activity.RESULT_OK,intent)
            finish()
        }
    }

    private fun textChangerListener() {
        findViewById<EditText>(R.id.et_search).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                // Reads the field itself rather than s and trims every character at or below a
                // space, so input of only spaces counts as empty.
                val text = findViewById<EditText>(R.id.et_search).text.toString().trim { it <= ' ' }
                filterData(text)
            }
            override fun afterTextChanged(s: Editable) {

            }
        })
    }

    private fun filterData(text: String) {
        val filterDataList = ArrayList<BaseStationDeployBean>()
        // Uses baseBeanList and dataList, which stay empty until a successful load in initData.
        if (text.isEmpty()) {
            filterDataList.clear()
            findViewById<RecyclerView>(R.id.recyclerView).visibility = View.VISIBLE
            findViewById<RecyclerView>(R.id.rv_search).visibility = View.GONE
            // When the search is cleared, this unchecks every entry that is checked but is not the
            // search list's current selection, so at most that one stays checked.
            baseBeanList.filter { it.isChecked && it.id.toString()!=listAdapter.selectId }.forEach {  it.isChecked = false}
            if (!listAdapter.selectId.isBlank()){
                adapter.selectId = listAdapter.selectId
            }
            // Puts the tree back on the unfiltered top-level list.
            adapter.dataList = dataList

            adapter.notifyDataSetChanged()
            return
        } else {
            findViewById<RecyclerView>(R.id.recyclerView).visibility = View.GONE
            findViewById<RecyclerView>(R.id.rv_search).visibility = View.VISIBLE
            filterDataList.clear()
            for (baseBean in baseBeanList) {
                // Only leaves, entries with a null or empty child list, are searchable.
                if((baseBean.shopChannelattrList?.size ?: 0)==0) {
                    if (TreeHandleUtil.isFilter(character, text, baseBean.name)) {
                        filterDataList.add(baseBean)
                    }
                }
            }

            // Orders the matches by the spelling computed in initData, so a name whose spelling
            // begins with "a" comes before one beginning with "b".
            filterDataList.sortWith(Comparator { o1, o2 -> o1.spelling.compareTo(o2.spelling) })

            listAdapter.dataList = filterDataList
            listAdapter.notifyDataSetChanged()
        }

    }
    fun initData() {
        val params = mapOf(
                "utilityField" to utilityField
        )
        HttpCall.request(this, URLConstant.GET_STATION_DEPLOY_LIST, params, object : GsonDialogHttpCallback<BaseStationDeployBean>(this, "正在加载数据...") {
            override fun onSuccess(result: ResultHolder<BaseStationDeployBean>) {
                super.onSuccess(result)
                // An empty result shows the reload button and a no-data label and leaves the
                // earlier lists unchanged.
                if (result.dataList.size > 0) {
                    val list = ArrayList<BaseStationDeployBean>()
                    for (bean in result.dataList) {
                        // A parent is followed by its shown children: parent A with children B and
                        // C gives A, B, C, while a childless entry is added alone.
                        if (bean.shopChannelattrList != null && bean.shopChannelattrList.size > 0) {
                            list.add(bean)
                            list.addAll(bean.allShowedChildren)
                        } else {
                            list.add(bean)
                        }
                    }

                    for (bean in list) {
                        bean.spelling = (character.getStringSpelling(bean.name, true))
                        // childrenSize is a flag, not a count: a parent with three children gets 1
                        // and a leaf gets 0.
                        bean.childrenSize = if (bean.shopChannelattrList != null && bean.shopChannelattrList.size > 0) 1 else 0

                    }

                    baseBeanList = list
                    dataList = result.dataList as ArrayList<BaseStationDeployBean>
                    this@BaseStationDeployListActivity.adapter.list = list
                    this@BaseStationDeployListActivity.adapter.dataList = result.dataList
                    // Restores the id passed in by the caller, so the tree opens with that entry
                    // selected.
                    this@BaseStationDeployListActivity.adapter.selectId = selectId
                    this@BaseStationDeployListActivity.adapter.notifyDataSetChanged()
                } else {
                    findViewById<Button>(R.id.bt_reload).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.tv_load).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.tv_load).text = "没有数据"
                }
            }

            override fun onFailure(msg: String, errorCode: Int) {
                super.onFailure(msg, errorCode)
                // On failure the label and reload button are shown and the lists keep whatever
                // they held before.
                findViewById<TextView>(R.id.tv_load).visibility = View.VISIBLE
                findViewById<Button>(R.id.bt_reload).visibility = View.VISIBLE
            }
        })
    }

}
