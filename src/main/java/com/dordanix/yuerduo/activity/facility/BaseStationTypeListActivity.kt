/*
 * Lets the user pick one facility type from a tree loaded from the server, either by browsing the
 * tree or by searching its leaf entries, and returns the choice to the caller. initData fetches
 * the type list for utilityField and keeps two views of it. The top-level nodes feed the tree
 * adapter, and a flattened list of nodes with their shown children backs both the search and the
 * final lookup. Typing in the search box swaps the tree for a sorted result list, and clearing it
 * swaps back while carrying the search selection into the tree. The confirm button looks the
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
import com.dordanix.yuerduo.bean.BaseStationTypeBean
import com.dordanix.yuerduo.constant.URLConstant
import com.dordanix.yuerduo.fragment.contacts.CharacterUtil
import com.dordanix.yuerduo.net.GsonDialogHttpCallback
import com.dordanix.yuerduo.net.HttpCall
import com.dordanix.yuerduo.net.ResultHolder
import com.dordanix.yuerduo.util.TreeHandleUtil
import org.jetbrains.anko.onClick
import org.jetbrains.anko.toast
import java.util.Collections

class BaseStationTypeListActivity : BaseActivity() {

    /** 当前选择的渠道ID  */
    lateinit var selectId:String
    /** 常量中的维表Id  */
    var utilityField=""
    lateinit var adapter: BaseStationTypeTreeAdapter
    /**
     * Top-level nodes exactly as the server returned them; they are put back into the tree adapter
     * when the search box is cleared.
     */
    var dataList = ArrayList<BaseStationTypeBean>()
    /**
     * Flattened list in which each top-level node is followed by its shown children, with spelling
     * and childrenSize filled in; filterData searches it.
     */
    var baseBeanList = ArrayList<BaseStationTypeBean>()
    lateinit var character: CharacterUtil
    lateinit var  listAdapter: BaseStationTypeListAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_channel_choose)
        // selectId is the caller's preselected id; it seeds both adapters so the current choice
        // shows as selected.
        selectId = intent.getStringExtra("selectId")
        utilityField=intent.getStringExtra("utilityField")
        character = CharacterUtil.getInstance()
        // The success callback of this request writes to adapter, which initView assigns, so that
        // path relies on initView having run by the time it fires.
        initData()
        initTopbar()
        initView()
    }

    private fun initTopbar() {
        findViewById<TextView>(R.id.topBar_title).text = intent.getStringExtra("title")?:"设施类型"
        findViewById<TextView>(R.id.topBar_right_button).text = "确认"
        findViewById<TextView>(R.id.topBar_right_button).visibility = View.VISIBLE
        findViewById<TextView>(R.id.topBar_right_button).setOnClickListener { onClick() }
    }

    private fun initView() {
        findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(this)
        adapter = BaseStationTypeTreeAdapter(this)
        findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter

        //搜索
        findViewById<RecyclerView>(R.id.rv_search).layoutManager = LinearLayoutManager(this)
        listAdapter = BaseStationTypeListAdapter()
        listAdapter.selectId = selectId
        findViewById<RecyclerView>(R.id.rv_search).adapter = listAdapter

        // Retry after an empty or failed load: hides the message and the button, then requests
        // again.
        findViewById<Button>(R.id.bt_reload).onClick {
            findViewById<Button>(R.id.bt_reload).visibility = View.GONE
            findViewById<TextView>(R.id.tv_load).visibility = View.GONE
            initData()
        }

        //搜索
        findViewById<RelativeLayout>(R.id.searchBarMask).onClick {
            TreeHandleUtil.onSearch(
                findViewById(R.id.searchBarMask),
                findViewById(R.id.recyclerView),
                findViewById(R.id.rv_search),
                findViewById(R.id.et_search)
            )

        }

        //监听搜索输入框变化
        textChangerListener()
    }

    /**
     * 点击确认，未选中时提示，选中则返回所选类型
     */
    private fun onClick() {
        val intent = Intent()
        // A search selection is used only while the result list is visible and something was
        // picked there; otherwise the tree's selection is used.
        val searching = findViewById<RecyclerView>(R.id.rv_search).visibility == View.VISIBLE && listAdapter.selectId.isNotBlank()
        // adapter.list is the flattened list, so nodes nested at any shown depth can be found by
        // id; if several share the id, the first one is returned.
        val list = adapter!!.list.filter {
            it.id.toString() == (if (searching) listAdapter.selectId else adapter!!.selectId)
        }
        val type = if (list.isNotEmpty()) {
            list[0]
        } else {
            null
        }
        // Nothing matched, including when no data has loaded yet, so the screen stays open and
        // prompts with its title.
        if (type == null) {
            toast("请选择" + (this.getIntent().getStringExtra("title") ?: "设施类型"))
            return
        }
        intent.putExtra("type", type)
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    /**
     * 监听输入框变化
     */
    private fun textChangerListener() {

        //搜索输入框
        findViewById<EditText>(R.id.et_search).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                //每次输入框变化，都要对渠道名进行过滤
                val content = findViewById<EditText>(R.id.et_search).text.toString().trim { it <= ' ' }
                filterData(content)
            }

            override fun afterTextChanged(s: Editable) {

            }
        })

    }

    /**
     * baseBeanList and dataList hold data only after a non-empty load. Filtering before that
     * works on empty lists.
     */
    private fun filterData(content: String) {
        val filterDataList = ArrayList<BaseStationTypeBean>()
        //空的话，则不过滤
        if (content.isEmpty()) {
            filterDataList.clear()
            findViewById<RecyclerView>(R.id.recyclerView).visibility = View.VISIBLE
            findViewById<RecyclerView>(R.id.rv_search).visibility = View.GONE

            //事先点击的item设置为未选中
            baseBeanList.filter {
                it.isChecked && it.id.toString() != listAdapter.selectId
            }.forEach { it.isChecked = false }

            // Carries a search pick into the tree so it stays selected after switching back; a
            // blank search selection leaves the tree's own choice.
            if (listAdapter.selectId.isNotBlank()) {
                adapter.selectId = listAdapter.selectId
            }

            // The tree shows the top-level nodes again.
            adapter.dataList = dataList
            adapter.notifyDataSetChanged()
            return
        }

        // 搜索中，将tree和搜索结果显示切换
        findViewById<RecyclerView>(R.id.recyclerView).visibility = View.GONE
        findViewById<RecyclerView>(R.id.rv_search).visibility = View.VISIBLE

        filterDataList.clear()
        //过滤：只有名字包含输入的才能显示进来
        for (bean in baseBeanList) {
            val stationTypes = bean.quDaoTypeList
            // Only leaves are matched, i.e. beans with a null or empty child list.
            if ((stationTypes == null || stationTypes.size == 0) && TreeHandleUtil.isFilter(character,content, bean.name)) {
                filterDataList.add(bean)
            }
        }

        //排序
        Collections.sort(filterDataList) { t1, t2 ->  t1.spelling.compareTo(t2.spelling) }

        //更新搜索数据
        listAdapter.dataList = filterDataList
        listAdapter.notifyDataSetChanged()

    }

    /** 渠道类型  */
    fun initData() {
        // The server filters the types by utilityField, taken from the launching intent.
        val params = mapOf("utilityField" to utilityField)
        HttpCall.request(this, URLConstant.GET_STATION_TYPE_LIST, params,
            object : GsonDialogHttpCallback<BaseStationTypeBean>(
                    this, "正在加载数据...") {
                override fun onSuccess(result: ResultHolder<BaseStationTypeBean>) {
                    super.onSuccess(result)
                    if (result.dataList.size > 0) {

                        //重新组织数据：将各级节点展开到搜索的数据集合
                        val list = ArrayList<BaseStationTypeBean>()
                        // Example: if A has shown children B and C and D has none, list becomes A,
                        // B, C, D.
                        for (s in result.dataList) {
                            //递归渠道分组数据，获取父级节点（分组）及其子节点（分组）/父级节点（分组）及其子节点（渠道）
                            val childrenList = s.quDaoTypeList
                            list.add(s)
                            if(childrenList!=null && childrenList!!.size>0){
                                list.addAll(s.allShowedChildren as Collection<BaseStationTypeBean>)
                            }

                        }
                        //获取拼音
                        for (bean in list) {
                            bean.spelling =
                                character.getStringSpelling(bean.name, true)
                            val childrenList = bean.quDaoTypeList
                                // childrenSize works as a flag, not a count: a node with three
                                // children gets 1, and a leaf gets 0.
                                bean.childrenSize = if (childrenList != null && childrenList!!.size > 0) {
                                    1
                                }else{
                                    0
                                }
                        }

                        baseBeanList = list
                        dataList = result.dataList as ArrayList<BaseStationTypeBean>
                        // adapter.list receives the flattened list used by the lookup in onClick,
                        // while adapter.dataList receives the top-level nodes the tree displays.
                        adapter.list = list!!
                        adapter.dataList = result.dataList
                        adapter!!.selectId = selectId
                        adapter!!.notifyDataSetChanged()
                    } else {
                        // An empty result shows a retry button with a no-data message, and
                        // baseBeanList and dataList keep their previous contents.
                        findViewById<Button>(R.id.bt_reload).visibility = View.VISIBLE
                        findViewById<TextView>(R.id.tv_load).visibility = View.VISIBLE
                        findViewById<TextView>(R.id.tv_load).text = "没有数据"
                    }
                }

                override fun onFailure(msg: String, errorCode: Int) {
                    super.onFailure(msg, errorCode)
                    // On failure the message view is shown with whatever text it already holds,
                    // next to the retry button.
                    findViewById<TextView>(R.id.tv_load).visibility = View.VISIBLE
                    findViewById<Button>(R.id.bt_reload).visibility = View.VISIBLE
                }
            }
        )
    }

}
