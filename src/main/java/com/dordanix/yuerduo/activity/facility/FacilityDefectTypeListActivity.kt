/*
 * Lets the user pick a facility defect type, and optionally a grade, from a tree loaded from the
 * server for the partId and dataType passed in the Intent, then returns the choice to the caller.
 * initData fetches the tree, flattens each top-level item with its shown children into
 * baseBeanList and gives each item a pinyin spelling, while dataList keeps only the top-level
 * items for the tree adapter. Typing in the search box swaps the tree for a flat list of matching
 * leaf items sorted by spelling. Clearing the search swaps back and copies the search selection to
 * the tree. The confirm button then looks up the chosen ids and finishes with RESULT_OK.
 */
package com.dordanix.yuerduo.activity.facility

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
import com.dordanix.yuerduo.bean.FacilityDefectTypeBean
import com.dordanix.yuerduo.constant.URLConstant
import com.dordanix.yuerduo.fragment.contacts.CharacterUtil
import com.dordanix.yuerduo.net.GsonDialogHttpCallback
import com.dordanix.yuerduo.net.HttpCall
import com.dordanix.yuerduo.net.ResultHolder
import com.dordanix.yuerduo.util.TreeHandleUtil
import org.jetbrains.anko.find
import org.jetbrains.anko.onClick
import org.jetbrains.anko.toast
import java.io.Serializable
import java.util.Collections

class FacilityDefectTypeListActivity: BaseActivity() {
    /**
     * Initial selection from the Intent; it seeds both the search adapter and, once data arrives,
     * the tree adapter.
     */
    lateinit var selectId:String
    private var partId = ""  // 缺陷部位id
    private var dataType = ""
    lateinit var adapter: FacilityDefectTypeTreeAdapter
    lateinit var listAdapter:FacilityDefectTypeListAdapter
    lateinit var character: CharacterUtil//汉字转拼音工具类
    /**
     * Flattened list: each top-level item followed by its allShowedChildren, in display order.
     */
    var baseBeanList: ArrayList<FacilityDefectTypeBean> = ArrayList()
    /**
     * Only the top-level items returned by the server.
     */
    var dataList: ArrayList<FacilityDefectTypeBean> = ArrayList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_channel_choose)
        selectId = intent.getStringExtra("selectId")
        partId = intent.getStringExtra("partId")
        dataType = intent.getStringExtra("dataType")
        character = CharacterUtil.getInstance()
        initData()
        initTopbar()
        initView()
    }
    private fun initTopbar() {
        find<TextView>(R.id.topBar_title).text = "缺陷类型"
        find<TextView>(R.id.topBar_right_button).text = "确认"
        find<TextView>(R.id.topBar_right_button).visibility = View.VISIBLE

        find<TextView>(R.id.topBar_right_button).setOnClickListener {
            onClick()
        }
    }

    private fun initView() {
        find<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(this)
        adapter = FacilityDefectTypeTreeAdapter(activity = this)
        find<RecyclerView>(R.id.recyclerView).adapter = adapter

        find<RecyclerView>(R.id.rv_search).layoutManager = LinearLayoutManager(this)
        listAdapter = FacilityDefectTypeListAdapter()
        listAdapter.selectId = selectId
        find<RecyclerView>(R.id.rv_search).adapter = listAdapter

        // Retries the same request with the same partId and dataType after an empty or failed
        // load.
        find<Button>(R.id.bt_reload).onClick {
            find<Button>(R.id.bt_reload).visibility = View.GONE
            find<TextView>(R.id.tv_load).visibility = View.GONE
            initData()
        }

        find<RelativeLayout>(R.id.searchBarMask).onClick {
            TreeHandleUtil.onSearch(find<RelativeLayout>(R.id.searchBarMask),find<RecyclerView>(R.id.recyclerView),find<RecyclerView>(R.id.rv_search),find<EditText>(R.id.et_search))
        }
        textChangerListener()
    }
    private fun onClick() {
        val intent = Intent()
        // The search list's selection wins only while the search list is visible and that
        // selection is not blank; otherwise the tree's selection is used.
        val chosenId = if (find<RecyclerView>(R.id.rv_search).visibility == View.VISIBLE && listAdapter.selectId.isNotBlank()) listAdapter.selectId else adapter.selectId
        // Matches against the flattened list, comparing typeId as a string, so both parents and
        // children can be chosen.
        val defectTypeBean = adapter.list.firstOrNull{"${it.typeId}"==chosenId}
        if(defectTypeBean == null){
            toast("请选择缺陷类型")
        }else{
            // The grade is matched by levelId against the tree's selectId2; when nothing matches
            // it stays null, hence the nullable Serializable cast.
            val grade = adapter.list.firstOrNull{"${it.levelId}"==adapter.selectId2}
            intent.putExtra("type", defectTypeBean as Serializable)
            intent.putExtra("grade", grade as Serializable?)
            setResult(RESULT_OK, intent)
            finish()
        }
    }

    private fun textChangerListener() {
        find<EditText>(R.id.et_search).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {

            }

            override fun onTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {
                // Filters on the whole current text of the EditText rather than the callback
                // arguments, trimming every character up to and including the space.
                filterData(find<EditText>(R.id.et_search).text.toString().trim { it <= ' ' })
            }

            override fun afterTextChanged(editable: Editable) {
            }
        })
    }

    /**匹配名字 */
    private fun filterData(search: String) {
        val filterDataList =  ArrayList<FacilityDefectTypeBean>()
        if (search.isEmpty()) {
            filterDataList.clear()
            find<RecyclerView>(R.id.recyclerView).visibility= View.VISIBLE
            find<RecyclerView>(R.id.rv_search).visibility = View.GONE
            // Unchecks every checked item except the one chosen in search, so the tree ends up
            // with at most that one search pick still checked.
            baseBeanList.filter { it.isChecked }.filter { "${it.typeId}" !=listAdapter.selectId }.forEach {
                it.isChecked = false
            }
            // The search selection replaces the tree's selection only if one was made.
            if(listAdapter.selectId.isNotBlank()){
                adapter.selectId = listAdapter.selectId
            }
            adapter.dataList = dataList
            adapter.notifyDataSetChanged()
        } else {
            find<RecyclerView>(R.id.recyclerView).visibility= View.GONE
            find<RecyclerView>(R.id.rv_search).visibility= View.VISIBLE
            filterDataList.clear()
            // Only leaf items, whose descList is null or empty, are searchable.
            baseBeanList.filter { it.descList == null || it.descList.isEmpty() }.filter { TreeHandleUtil.isFilter(character,search,it.typeName) }.forEach { filterDataList.add(it) }
            // Results are ordered by ascending pinyin spelling, not by their order in the tree.
            Collections.sort(filterDataList) { o1, o2 -> o1.spelling.compareTo(o2.spelling) }
            listAdapter.dataList = filterDataList
            listAdapter.notifyDataSetChanged()
        }
    }
    fun initData(){
        // Both values come from the Intent and are sent unchanged on every load and retry.
        val map = mapOf("partId" to partId,"dataType" to dataType)
        HttpCall.request(this,URLConstant.GET_FACILITY_DEFECT_TYPE_LIST,map,object :GsonDialogHttpCallback<FacilityDefectTypeBean>(this,"正在加载数据..."){
            override fun onSuccess(result: ResultHolder<FacilityDefectTypeBean>) {
                super.onSuccess(result)
                // An empty result shows the reload button with a "no data" message instead of the
                // tree.
                if(result.dataList.size>0){
                    val list = arrayListOf<FacilityDefectTypeBean>()
                    result.dataList.forEach {
                        // A parent with children is followed by its allShowedChildren; a leaf is
                        // added alone.
                        if(it.descList!=null&&it.descList.size>0){
                            list.add(it)
                            list.addAll(it.allShowedChildren)
                        }else{
                            list.add(it)
                        }
                    }
                    // Spelling comes from typeName, falling back to levelName when typeName is
                    // null or empty; it is used for sorting search results.
                    list.forEach {
                        if (it.typeName != null) {
                            if(it.typeName.isNotEmpty()){
                                it.spelling = character.getStringSpelling(it.typeName, true)
                            }else{
                                it.spelling = character.getStringSpelling(it.levelName, true)
                            }
                        } else {
                            it.spelling = character.getStringSpelling(it.levelName, true)
                        }
                        // childrenSize only flags whether the item has children (1) or not (0); it
                        // is not a count.
                        it.childrenSize = if(it.descList!=null&&it.descList.size>0)1 else 0
                    }
                    baseBeanList = list
                    // The cast assumes the server list is an ArrayList; the same list is also
                    // handed to the tree adapter.
                    dataList = result.dataList as ArrayList<FacilityDefectTypeBean>
                    adapter.list = list
                    adapter.dataList = result.dataList
                    // The tree adapter gets the initial selection only after its list is filled.
                    adapter.selectId = selectId
                    adapter.notifyDataSetChanged()

                }else{
                    find<Button>(R.id.bt_reload).visibility = View.VISIBLE
                    find<TextView>(R.id.tv_load).visibility = View.VISIBLE
                    find<TextView>(R.id.tv_load).text = "没有数据"
                }

            }

            // On failure the reload button and message view are shown, but the message text is
            // left as it was.
            override fun onFailure(msg: String, errorCode: Int) {
                super.onFailure(msg, errorCode)
                find<TextView>(R.id.tv_load).visibility = View.VISIBLE
                find<Button>(R.id.bt_reload).visibility = View.VISIBLE
            }
        })
    }
}
