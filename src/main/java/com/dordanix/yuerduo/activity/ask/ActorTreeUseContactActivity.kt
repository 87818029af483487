/*
 * Lets the user pick one approver from a server-supplied list and returns that approver to the
 * caller. onCreate reads two type extras, builds the views and the adapter, then requests the
 * approver list. The success callback fills each bean's sortLetters, sorts the list with
 * PinyinApproverComparator and hands it to the adapter. Typing in the search box re-filters
 * SourceDateList_staff by literal name or pinyin match, and the side bar scrolls to a letter's
 * section. Tapping a row ends the activity with RESULT_OK and an ID_VALUE extra under "data".
 */
package com.dordanix.yuerduo.activity.ask

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.AdapterView
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.RelativeLayout
import android.widget.TextView

import com.dordanix.yuerduo.R
import com.dordanix.yuerduo.activity.BaseActivity
import com.dordanix.yuerduo.bean.ActorBean
import com.dordanix.yuerduo.bean.ApproverBean
import com.dordanix.yuerduo.constant.URLConstant
import com.dordanix.yuerduo.extention.anko.ID_VALUE
import com.dordanix.yuerduo.fragment.contacts.CharacterUtil
import com.dordanix.yuerduo.fragment.contacts.SideBar
import com.dordanix.yuerduo.net.GsonHttpCallback
import com.dordanix.yuerduo.net.HttpCall
import com.dordanix.yuerduo.net.ResultHolder
import com.dordanix.yuerduo.util.TreeHandleUtil
import com.norbsoft.typefacehelper.TypefaceHelper

import java.util.ArrayList
import java.util.Collections
import java.util.HashMap

import org.jetbrains.anko.sdk15.listeners.onClick
import org.jetbrains.anko.sdk15.listeners.onTouch
import org.jetbrains.anko.toast

class ActorTreeUseContactActivity : BaseActivity() {

    lateinit var selectId: String
    var type: String? = null
    lateinit var mTilte: String
    /**
     * Full list from the last successful request; filterData reads from it on every keystroke, so
     * an empty query shows every loaded approver again.
     */
    private var SourceDateList_staff: List<ApproverBean> = ArrayList()

    /** * 汉字转换成拼音的类  */
    lateinit var characterUtil: CharacterUtil
    lateinit var dataList: List<ActorBean>

    private var sortListView: ListView? = null
    private var sideBar: SideBar? = null
    private var dialog: TextView? = null
    /**
     * Created in initView over the still-empty SourceDateList_staff and refilled later through
     * updateListView.
     */
    private var adapter: ActorTreeUseContactAdapter? = null
    private var et_search: EditText? = null
    /**
     * 根据拼音来排列ListView里面的数据类
     */
    private var pinyinComparator: PinyinApproverComparator? = null
    /**
     * Both values are sent unchanged as request parameters of the same name in requestStaff.
     */
    lateinit var instructionType: String
    lateinit var passPowerType: String

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fragment_contacts)

        findViewById<View>(R.id.titlebar).visibility = View.VISIBLE
        findViewById<TextView>(R.id.topBar_title).text = "选择审批对象"
        findViewById<ImageButton>(R.id.topBar_back).onClick {
            finish()
        }
        // Both extras must be supplied by the caller: they go into non-null lateinit properties,
        // and requestStaff reads them a few lines below.
        instructionType = intent.getStringExtra("instructionType")
        passPowerType = intent.getStringExtra("passPowerType")
        TypefaceHelper.typeface(this)
        initView()
        // initView runs first so that the response callback finds an adapter to update; with
        // adapter still null the safe calls would skip updating the list.
        requestStaff() // 请求员工数据
        // listener
        findViewById<RelativeLayout>(R.id.searchBarMask).onClick { onSearchBarMaskClick() }
        // OnListTouch returns false, so the list still scrolls and receives item clicks after the
        // keyboard is hidden.
        findViewById<ListView>(R.id.lv_sort).onTouch { v, event -> OnListTouch() }
        // reload
        findViewById<Button>(R.id.reload).onClick { requestStaff() }
    }

    /**
     * 初始化View
     */
    fun initView() {
        characterUtil = CharacterUtil.getInstance()
        pinyinComparator = PinyinApproverComparator()
        sideBar = findViewById<SideBar>(R.id.sidebar)
        dialog = findViewById<TextView>(R.id.dialog)
        et_search = findViewById(R.id.et_search)
        sideBar?.setTextView(dialog)
        sideBar?.setOnTouchingLetterChangedListener(object : SideBar.OnTouchingLetterChangedListener {
            override fun onTouchingLetterChanged(s: String) {

                // The section is looked up by the touched letter's first character. A result of -1
                // means no row has that section, so the list stays where it is. If adapter is
                // null, position is null, which is not -1, so the list jumps to row 0.
                val position: Int? = adapter?.getPositionForSection(s.get(0))
                if (position != -1) {
                    sortListView?.setSelection(position ?: 0)
                }
            }
        })

        sortListView = findViewById(R.id.lv_sort)
        sortListView?.setOnItemClickListener(object : AdapterView.OnItemClickListener {
            override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // The row's staffId goes through toInt() and back to a string before it is wrapped
                // with staffName and returned to the caller.
                val model = adapter?.getItem(position) as ApproverBean
                val id_value = ID_VALUE(model.staffId.toInt().toString(), model.staffName.toString())
                val intent = Intent()
                intent.putExtra("data", id_value)
                setResult(Activity.RESULT_OK, intent)
                finish()
            }
        })
        adapter = ActorTreeUseContactAdapter(this@ActorTreeUseContactActivity, SourceDateList_staff)
        sortListView?.setAdapter(adapter)
        et_search?.addTextChangedListener(object : TextWatcher {
            // Each edit filters again from the full list instead of the current result, so
            // deleting characters widens the match.
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                // 当输入框里面的值为空，更新为原来的列表，否则为过滤数据列表
                filterData()
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) { }

            override fun afterTextChanged(s: Editable) { }
        })
    }

    private fun requestStaff() {
        val param = HashMap<String, String>()
        param["passPowerType"] = passPowerType
        param["instructionType"] = instructionType
        HttpCall.request(this, URLConstant.GET_APPROVER, param, object : GsonHttpCallback<ApproverBean>() {
            // Sorts the received list in place, so the list handed to the adapter and the one kept
            // for filtering share one order.
            private fun setContactsData(dataList: List<ApproverBean>) {
                this@ActorTreeUseContactActivity.SourceDateList_staff = dataList
                Collections.sort(this@ActorTreeUseContactActivity.SourceDateList_staff, pinyinComparator)
                adapter?.updateListView(this@ActorTreeUseContactActivity.SourceDateList_staff)
            }

            override fun onSuccess(result: ResultHolder<ApproverBean>) {
                val dataList = result.dataList
                // A null or empty list is treated as "no approvers" rather than an error, so the
                // mask appears without the reload button.
                if (dataList != null && dataList.isNotEmpty()) {
                    filledData(dataList)
                    setContactsData(dataList)

                    findViewById<LinearLayout>(R.id.state_mask).visibility = View.GONE
                }  else  {
                    findViewById<LinearLayout>(R.id.state_mask).visibility = View.VISIBLE
                    findViewById<Button>(R.id.reload)?.visibility = View.GONE
                    findViewById<TextView>(R.id.tv_mask)?.text = "没有审批人"
                }
            }

            override fun onFailure(msg: String, errorCode: Int) {
                // Only error code 5 shows the server message as a toast; every failure shows the
                // mask with the reload button.
                if (errorCode == 5) {
                    toast(msg)
                }
                findViewById<LinearLayout>(R.id.state_mask).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_mask)?.text = "加载失败"
                findViewById<Button>(R.id.reload)?.visibility = View.VISIBLE
            }
        })
    }


    /**
     * 为每一个ListView 赋值

     * @param dataList
     */
    private fun filledData(dataList: List<ApproverBean>) {
        // Fills sortLetters for the comparator. The spelling with flag true gives the first
        // character. If that character, uppercased, is A–Z, sortLetters is the whole uppercased
        // spelling; otherwise it is "#" plus the spelling with flag false. For example, spelling
        // "abc" gives "ABC", while spelling "1x" gives "#" plus the full spelling.
        for (sortModel in dataList) {
            // 汉字转换成拼音

            val spelling = characterUtil?.getStringSpelling(sortModel.staffName, true)
            val allSpelling = characterUtil?.getStringSpelling(sortModel.staffName, false)
            val sortString = spelling?.substring(0, 1)?.toUpperCase()

            // 正则表达式，判断首字母是否是英文字母

            val isFirstChOrEn = sortString?.matches(Regex("[A-Z]"))
            if (isFirstChOrEn ?: false) {
                sortModel.sortLetters = spelling?.toUpperCase()
            } else {
                sortModel.sortLetters = "#" + allSpelling
            }
        }
    }

    private fun filterData() {
        val filterStr = et_search?.text.toString().trim()
        var filterDateList: MutableList<ApproverBean> = ArrayList()
        val dataSource = SourceDateList_staff

        // With an empty query the source list itself is used, not a copy, so the sort below
        // reorders SourceDateList_staff in place.
        if (filterStr.isEmpty()) {
            filterDateList = dataSource as MutableList<ApproverBean>
        } else {
            filterDateList.clear()
            for (sortModel in dataSource) {
                val name = sortModel.staffName
                // A row is kept if its name literally contains the query or if
                // TreeHandleUtil.isFilter matches the query against the name with characterUtil.
                if (name.contains(filterStr) || TreeHandleUtil.isFilter(characterUtil, filterStr, name)) {
                    filterDateList.add(sortModel)
                }
            }
        }

        // 根据a-z进行排序源数据
        Collections.sort(filterDateList, pinyinComparator)
        adapter?.updateListView(filterDateList)
    }

    internal var inputMethodManager: InputMethodManager? = null
    /**
     * The service is fetched on the first call and cached in inputMethodManager for later calls.
     */
    fun getInputMethodManager() : InputMethodManager? {
        if (inputMethodManager == null) {
            inputMethodManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        }
        return inputMethodManager
    }

    fun onSearchBarMaskClick() {
        // The mask overlays the search bar; hiding it exposes et_search before the keyboard is
        // requested for it.
        findViewById<RelativeLayout>(R.id.searchBarMask)?.visibility = View.GONE
        val inputMethodManager = getInputMethodManager()
        inputMethodManager?.showSoftInput(et_search, 0)
    }

    fun OnListTouch(): Boolean {
        val inputMethodManager = getInputMethodManager()
        inputMethodManager?.hideSoftInputFromWindow(et_search?.windowToken, 0)
        return false
    }

    private fun onClick() {
        Intent()
    }
}
