/*
 * Shows a staff list fetched from the server, sorted by pinyin letters, with a letter side bar for
 * jumping and a search box for filtering, and returns the tapped entry to the caller. onCreate
 * calls initView before requestStaff, so the adapter and comparator exist before any response
 * arrives. On success, filledData gives each entry its sort key, then the list is sorted, stored
 * in SourceDateList_staff and handed to the adapter. filterData reads that stored list on every
 * text change. Tapping a row puts its SortModel under "data" and finishes with result code -1.
 */
package com.dordanix.yuerduo.activity.location

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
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
import com.dordanix.yuerduo.constant.URLConstant
import com.dordanix.yuerduo.fragment.contacts.CharacterUtil
import com.dordanix.yuerduo.fragment.contacts.PinyinComparator
import com.dordanix.yuerduo.fragment.contacts.SideBar
import com.dordanix.yuerduo.fragment.contacts.SortModel
import com.dordanix.yuerduo.net.GsonHttpCallback
import com.dordanix.yuerduo.net.HttpCall
import com.dordanix.yuerduo.net.ResultHolder
import com.dordanix.yuerduo.util.TreeHandleUtil
import com.norbsoft.typefacehelper.TypefaceHelper
import java.util.ArrayList
import java.util.Collections
import org.jetbrains.anko.find
import org.jetbrains.anko.onClick
import org.jetbrains.anko.onTouch
import org.jetbrains.anko.toast

/**
 * TrackUserSelectActivity
 * 选择员工
 */
class TrackUserSelectActivity : BaseActivity() {
    lateinit var dataList: List<ActorBean>
    var type: String? = null
    /**
     * 汉字转换成拼音的类
     */
    lateinit var characterUtil: CharacterUtil

    private var pinyinComparator: PinyinComparator? = null

    private var sideBar: SideBar? = null
    private var dialog: TextView? = null
    private var adapter: TrackUserSelectAdapter? = null
    private var et_search: EditText? =null
    private var sortListView: ListView? = null
    /**
     * Starts empty, so filtering before the request returns shows nothing; it is replaced as a
     * whole on each successful load.
     */
    private var SourceDateList_staff: List<SortModel> = ArrayList<SortModel>()
    lateinit var selectId:String
    lateinit var mTilte:String
    lateinit var instructionType:String
    lateinit var passPowerType:String

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fragment_contacts)
        find<View>(R.id.titlebar).visibility = View.VISIBLE
        val topBar_title = find<TextView>(R.id.topBar_title)
        topBar_title.text = "选择查询对象"
        find<ImageButton>(R.id.topBar_back).onClick {
            finish()
        }
        find<LinearLayout>(R.id.state_mask).visibility = View.GONE
        TypefaceHelper.typeface(this@TrackUserSelectActivity)

        // The order matters: requestStaff's callback uses adapter and pinyinComparator, which
        // initView creates.
        initView()
        requestStaff()
        find<RelativeLayout>(R.id.searchBarMask).onClick {
            onSearchBarMaskClick()
        }

        // The touch handler returns false, so the list still scrolls and handles item clicks after
        // the keyboard is hidden.
        find<ListView>(R.id.lv_sort).onTouch { view, event ->
            OnListTouch()
        }
        // Repeats the same request; the button is only made visible by onFailure.
        find<Button>(R.id.reload).onClick {
            requestStaff()
        }
    }


    fun initView() {

        characterUtil = CharacterUtil.getInstance()

        pinyinComparator = PinyinComparator()

        sideBar = findViewById<View>(R.id.sidebar) as? SideBar
        dialog = findViewById<View>(R.id.dialog) as? TextView
        et_search=findViewById<View>(R.id.et_search) as? EditText
        sideBar?.setTextView(dialog)

        //设置右侧触摸监听
        sideBar?.setOnTouchingLetterChangedListener(object : SideBar.OnTouchingLetterChangedListener {

            override fun onTouchingLetterChanged(s: String) {
                //该字母首次出现的位置
                val position = adapter?.getPositionForSection(s[0])
                if (position != -1) {
                    // If adapter is null, position is null, which passes the -1 check and falls
                    // back to the top row.
                    sortListView?.setSelection(position ?: 0)
                }
            }
        })

        sortListView = findViewById<View>(R.id.lv_sort) as? ListView
        sortListView?.setOnItemClickListener(object :AdapterView.OnItemClickListener{
            override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                //这里要利用adapter.getItem(position)来获取当前position所对应的对象
                var sortModel: SortModel =adapter?.getItem(position) as SortModel
                var intent : Intent=Intent()
                intent.putExtra("data",sortModel)
                // -1 is Activity.RESULT_OK, so the caller reads the chosen SortModel from the
                // "data" extra.
                setResult(-1,intent)
                finish()
            }
        })

        adapter = TrackUserSelectAdapter(this@TrackUserSelectActivity, SourceDateList_staff)
        sortListView?.adapter = adapter

        //根据输入框输入值的改变来过滤搜索
        et_search?.addTextChangedListener(object : TextWatcher {

            // Clearing the box also lands here, and filterData then restores the full list.
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                //当输入框里面的值为空，更新为原来的列表，否则为过滤数据列表
                filterData()
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

            override fun afterTextChanged(s: Editable) {}
        })
    }

   private fun requestStaff() {
        HttpCall.request(this, URLConstant.MANAGE_STAFF, null, object : GsonHttpCallback<SortModel>() {
            override fun onSuccess(result: ResultHolder<SortModel>) {
                val dataList = result.getDataList()
                // A null or empty list shows the mask with a no-data message and hides reload, so
                // an empty result offers no retry.
                if (dataList != null && !dataList.isEmpty()) {
                    filledData(dataList)
                    setContactsData(dataList)
                    find<LinearLayout>(R.id.state_mask).visibility = View.GONE
                } else {
                    find<LinearLayout>(R.id.state_mask).visibility = View.VISIBLE
                    val view = findViewById<Button>(R.id.reload)
                    view?.visibility = View.GONE
                    val textView = findViewById<TextView>(R.id.tv_mask)
                    textView?.text = "没有数据"
                }
            }


            override fun onFailure(msg: String, errorCode: Int) {
                // Only error code 5 also shows the message as a toast; every failure shows the
                // mask with a load-failed message and the reload button.
                if (errorCode == 5) {
                    toast(msg)
                }
                find<LinearLayout>(R.id.state_mask).visibility = View.VISIBLE
                val textView = findViewById<TextView>(R.id.tv_mask)
                textView?.text = "加载失败"
                val view = findViewById<Button>(R.id.reload)
                view?.visibility = View.VISIBLE
            }

            private fun setContactsData(dataList: List<SortModel>) {
                // 根据a-z进行排序源数据
                SourceDateList_staff = dataList
                // Sorts the response list in place, since SourceDateList_staff now refers to that
                // same list.
                Collections.sort(SourceDateList_staff, pinyinComparator)
                adapter?.updateListView(SourceDateList_staff)
            }
        })
    }

    /**
     * 根据员工姓名的拼音设置排序字母
     * @param dataList
     */
    private fun filledData(dataList: List<SortModel>) {
        for (sortModel in dataList) {
            //获取汉字的拼音首字母
            val strPinYin = characterUtil.getStringSpelling(sortModel.staffName, true)
            val strPinYin2 = characterUtil.getStringSpelling(sortModel.staffName, false)
            val sortString = strPinYin?.substring(0, 1)?.toUpperCase()

            //正则表达式，判断首字母是否是英文字母
            val sortLetters = sortString?.matches("[A-Z]".toRegex()) ?: false
            // Example: if strPinYin is "zhang", the key is "ZHANG". If it starts with "1" or is
            // null, the key is "#" followed by strPinYin2. A null strPinYin2 gives "#null",
            // because Kotlin's string plus appends "null".
            if (sortLetters) {
                sortModel.sortLetters = strPinYin?.toUpperCase()
            } else {
                sortModel.sortLetters = "#" + strPinYin2
            }
        }
    }


    /**
     * 根据输入框中的值来过滤数据并更新ListView
     */
    private fun filterData() {
        // Trimming makes input of only spaces count as empty, which shows the full list.
        val filterStr = et_search?.getText().toString().trim()
        var filterDateList: List<SortModel> = ArrayList<SortModel>()

        if (TextUtils.isEmpty(filterStr)) {
            filterDateList = SourceDateList_staff
        } else {
            val matchedList = ArrayList<SortModel>()
            for (sortModel in SourceDateList_staff) {
                val name = sortModel.staffName
                // An entry matches if its name contains the text as typed, or if
                // TreeHandleUtil.isFilter accepts it. Matches keep the order of the source list.
                if (name.contains(filterStr) || TreeHandleUtil.isFilter(characterUtil, filterStr, name)) {
                    matchedList.add(sortModel)
                }
            }
            filterDateList = matchedList
        }

        // 根据a-z进行排序
        Collections.sort(filterDateList, pinyinComparator)
        adapter?.updateListView(filterDateList)
    }
    internal var inputMethodManager: InputMethodManager? = null


    /**
     * Gets the system service on first use and caches it in inputMethodManager.
     */
    fun getInputMethodManager(): InputMethodManager? {
        if (inputMethodManager == null) {
            inputMethodManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        }
        return inputMethodManager
    }

    /**
     * Hides the mask over the search bar and asks for the soft keyboard for et_search. It passes
     * no flags.
     */
    fun onSearchBarMaskClick() {
        findViewById<RelativeLayout>(R.id.searchBarMask)?.visibility = View.GONE
        getInputMethodManager()?.showSoftInput(et_search, 0)
    }

    fun OnListTouch(): Boolean {
        val imm = getInputMethodManager()
        // Closes the keyboard on any touch in the list. This uses et_search's window token, so it
        // does nothing useful before that view is attached.
        imm?.hideSoftInputFromWindow(et_search?.windowToken, 0)
        return false
    }

    private fun onClick() {}

}
