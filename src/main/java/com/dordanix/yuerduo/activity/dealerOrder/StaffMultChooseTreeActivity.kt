/*
 * Lets the user pick several staff members from a server-fetched tree, or from a flat search list,
 * and returns the picks to the caller as the "stafflist" extra. onCreate parses the preselected
 * ids, then initData fetches the tree. initData flattens the tree into baseBeanList and keeps the
 * top level in dataList. Typing in et_search hides the tree and shows leaf matches in rv_search.
 * Clearing the text brings the tree back and copies the search selection into the tree adapter.
 * The confirm button reads selections from whichever view is active.
 */
package com.dordanix.yuerduo.activity.dealerOrder

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View

import com.dordanix.yuerduo.R
import com.dordanix.yuerduo.activity.BaseActivity
import com.dordanix.yuerduo.bean.ItineraryStaffBean
import com.dordanix.yuerduo.constant.URLConstant
import com.dordanix.yuerduo.fragment.contacts.CharacterUtil
import com.dordanix.yuerduo.net.GsonDialogHttpCallback
import com.dordanix.yuerduo.net.HttpCall
import com.dordanix.yuerduo.net.ResultHolder
import com.dordanix.yuerduo.util.SystemEnv
import com.dordanix.yuerduo.util.TreeHandleUtil

import java.util.Collections

import kotlinx.android.synthetic.main.activity_channel_choose.*
import org.jetbrains.anko.onClick
import org.jetbrains.anko.toast

class StaffMultChooseTreeActivity : BaseActivity() {


    var style = "1"
    lateinit var adapter: StaffMultChooseTreeAdapter
    lateinit var listAdapter: StaffMultiChooseAdapter
    /**
     * Flattened list: each parent followed by its allShowedChildren, plus the appended logged-in
     * user entry; search filtering and confirmation in search mode read it.
     */
    var baseBeanList: ArrayList<ItineraryStaffBean> = ArrayList()
    /**
     * Top-level entries only, the same list object as the server result; restored into the tree
     * adapter when the search text is cleared.
     */
    var dataList: ArrayList<ItineraryStaffBean> = ArrayList()
    lateinit var character: CharacterUtil
    lateinit var selectIds: ArrayList<String>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_channel_choose)
        character = CharacterUtil.getInstance()
        // The comma-separated extra becomes mutable ids, e.g. "3,7" gives ["3","7"]; an empty
        // string gives a single empty id.
        selectIds = ArrayList(intent.getStringExtra("selectId").split(","))
        initData()
        initTopbar()
        initView()
    }

    private fun initTopbar() {
        topBar_title.text = "请选择"

        topBar_right_button.text = "确认"
        topBar_right_button.visibility = View.VISIBLE
        topBar_right_button.setOnClickListener { onClick() }
    }

    private fun initView() {
        recyclerView.layoutManager = LinearLayoutManager(this)
        adapter = StaffMultChooseTreeAdapter(this)
        recyclerView.adapter = adapter
        rv_search.layoutManager = LinearLayoutManager(this)
        listAdapter = StaffMultiChooseAdapter()
        // The search adapter gets the same list instance that initData later hands to the tree
        // adapter, so picks in either view can affect both.
        listAdapter.selectIds = selectIds
        rv_search.adapter = listAdapter
        bt_reload.onClick {
            bt_reload.visibility = View.GONE
            tv_load.visibility = View.GONE
            initData()
        }

        searchBarMask.onClick {
            TreeHandleUtil.onSearch(searchBarMask,recyclerView,rv_search,et_search)
        }
        textChangerListener()
    }




    private fun onClick() {
        val intent = Intent()
        // Non-blank search text means rv_search is showing, so its ids are matched against the
        // flattened list; otherwise the tree adapter's own list and ids are used.
        val list: List<ItineraryStaffBean> =
            if (!et_search.text.isNullOrBlank()) {
                baseBeanList.filter { item ->
                    listAdapter.selectIds.contains(item.staffId.toString())
                }
            } else {
                adapter.list.filter { item ->
                    adapter.selectIds.contains(item.staffId.toString())
                }
            }
        // Confirming with nothing selected only shows a toast, and the activity stays open.
        val item = if (list.isNotEmpty()) list[0] else null
        if (item == null) {
            toast("请选择")
            return
        }
        // Copied into an ArrayList so the concrete list type travels in the Intent extra.
        intent.putExtra("stafflist", ArrayList(list))

        setResult(Activity.RESULT_OK, intent)
        finish()
    }


    private fun textChangerListener() {
        et_search.addTextChangedListener(object : TextWatcher {

            override fun beforeTextChanged(s: CharSequence, start: Int,
                                           count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                // Reads the field's full current text; the trim drops leading and trailing
                // characters at or below a space, so "  li " filters as "li".
                val editable = et_search.text.toString()
                filterData(editable.trim { it <= ' ' })
            }

            override fun afterTextChanged(s: Editable) {}
        })

    }

    /**
     * 根据输入框中的值来过滤数据并更新列表
     */
    private fun filterData(filterStr: String) {
        var filterDataList = ArrayList<ItineraryStaffBean>()
        if (TextUtils.isEmpty(filterStr)) {
            filterDataList.clear()
            recyclerView.visibility = View.VISIBLE
            rv_search.visibility = View.GONE
            // Leaving search, any entry still flagged checked but missing from the search ids is
            // unflagged; e.g. id 5 checked earlier then deselected in search gets isChecked false.
            var list = baseBeanList.filter { data ->
                data.isChecked && !listAdapter.selectIds.contains(data.staffId.toString())
            }
            list.forEach { item ->
                item.isChecked = false
            }
            // The tree's ids are replaced only when the search selection is non-empty, so an empty
            // search selection leaves the tree's previous ids in place.
            if (listAdapter.selectIds.size > 0) {
                adapter.selectIds = listAdapter.selectIds
            }
            filterDataList = dataList
            adapter.updateListView(filterDataList)
        } else {
            recyclerView.visibility = View.GONE
            rv_search.visibility = View.VISIBLE
            filterDataList.clear()
            // Only leaf entries are matched, so searching never lists a parent that has children.
            for (sortModel in baseBeanList) {
                // Only leaves match, meaning entries with a null or empty staffBeanList (such as
                // the appended logged-in user entry).
                if (sortModel.staffBeanList == null || sortModel.staffBeanList.size == 0) {
                    val name = sortModel.staffName
                    if (TreeHandleUtil.isFilter(character, filterStr, name)) {
                        filterDataList.add(sortModel)
                    }
                }
            }

            // 根据a-z进行排序
            Collections.sort(filterDataList) { o1, o2 -> o1.spelling.compareTo(o2.spelling) }
            // Sorted by spelling, the value set for every entry in initData.
            listAdapter.dataList = filterDataList
            listAdapter.notifyDataSetChanged()
        }
    }


    fun initData() {
        HttpCall.request(
            this,
            URLConstant.GET_DEAlER_STAFF, null,
            object : GsonDialogHttpCallback<ItineraryStaffBean>(this, "正在加载数据...") {
                override fun onSuccess(result: ResultHolder<ItineraryStaffBean>) {
                    super.onSuccess(result)
                    // Each parent is immediately followed by its visible children, giving the flat
                    // order the tree adapter shows.
                    if (result.dataList.size > 0) {
                        var list = ArrayList<ItineraryStaffBean>()
                        for (item in result.dataList) {
                            if (item.staffBeanList != null && item.staffBeanList.size > 0) {
                                list.add(item)
                                list.addAll(item.allShowedChildren)
                            } else {
                                list.add(item)
                            }
                        }
                        // The logged-in user is added as a leaf with staffId "-1" to both the flat
                        // and top-level lists, so it can be picked in either view.
                        var bean = ItineraryStaffBean()
                        var login = SystemEnv.getLogin(this@StaffMultChooseTreeActivity)
                        bean.staffId = "-1"
                        bean.staffName = login.memberTruename
                        list.add(bean)
                        result.dataList.add(bean)
                        // childrenSize is 1 for any entry with children and 0 for a leaf,
                        // regardless of how many children there are.
                        for (item in list) {
                            item.spelling = character.getStringSpelling(item.staffName, true)
                            item.childrenSize =
                                if (item.staffBeanList != null && item.staffBeanList.size > 0) 1 else 0
                        }
                        baseBeanList= list
                        dataList = result.dataList as ArrayList<ItineraryStaffBean>
                        adapter.list = list
                        adapter.dataList = result.dataList
                        adapter.selectIds = selectIds
                        adapter.notifyDataSetChanged()
                    } else {
                        // An empty result shows the reload button with a no-data message; pressing
                        // it hides both and requests again.
                        bt_reload.visibility = View.VISIBLE
                        tv_load.visibility = View.VISIBLE
                        tv_load.text = "没有数据"
                    }

                }

                // On failure the reload controls reappear, but tv_load keeps whatever text it
                // already had.
                override fun onFailure(msg: String, errorCode: Int) {
                    super.onFailure(msg, errorCode)
                    bt_reload.visibility = View.VISIBLE
                    tv_load.visibility = View.VISIBLE
                }

            }
        )
    }
}
