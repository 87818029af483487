/*
 * Lists a customer's goods for one collection strategy, filters them by name, takes edited report
 * lists back from other screens and uploads the goods that have reports. onCreate reads the intent
 * extras, builds the adapter and calls initData, which loads every good into beanList and switches
 * between the list and the retry or empty views. The search watcher, onActivityResult and the OK
 * button all read or change that same beanList. onActivityResult merges returned reports into it
 * and reapplies the current filter. The OK button sends only the goods holding at least one
 * report.
 */
package com.dordanix.yuerduo.activity.commodityCollect

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.RelativeLayout
import android.widget.TextView
import com.google.gson.Gson
import com.dordanix.yuerduo.R
import com.dordanix.yuerduo.activity.BaseActivity
import com.dordanix.yuerduo.bean.ChannelRelationBean
import com.dordanix.yuerduo.bean.SalesBean
import com.dordanix.yuerduo.constant.URLConstant
import com.dordanix.yuerduo.net.GsonDialogHttpCallback
import com.dordanix.yuerduo.net.HttpCall
import com.dordanix.yuerduo.net.ResultHolder
import com.dordanix.yuerduo.util.SystemEnv
import org.jetbrains.anko.onClick
import org.jetbrains.anko.onTouch
import org.jetbrains.anko.toast

class GoodsListActivity : BaseActivity() {

    companion object {
        /**
         * Kept apart from the 1000 and 1001 request codes that onActivityResult handles.
         */
        val REQUEST_CODE = 1002
    }

    /**
     * Comes from the "type" extra. It is passed to the adapter and sent in both requests, where a
     * null value is interpolated as the text "null".
     */
    var strategyType: String? = null
    /**
     * Its channelid is sent in both requests, and its id is sent only in the upload.
     */
    var customerBean: ChannelRelationBean? = null
    var goodsListAdapter: GoodsListAdapter? = null
    /**
     * Fetched once, in setKeyboardVisibility, and reused by the touch and click handlers there.
     */
    var inputManager: InputMethodManager? = null
    //列表集合
    var beanList: ArrayList<SalesBean> = ArrayList()

    /**
     * The adapter is assigned before initData runs, so its success callback has an adapter to
     * fill.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sales_goods_list)
        strategyType = intent.getStringExtra("type")


        findViewById<TextView>(R.id.topBar_title).text = "选择采集商品"

        // The retry button hides itself and fetches again. initData shows it again if the load
        // fails or returns nothing.
        findViewById<Button>(R.id.bt_reRequest).onClick {
            findViewById<Button>(R.id.bt_reRequest).visibility = View.GONE
            initData()
        }

        // The "customer" extra must hold a ChannelRelationBean. A missing extra makes this
        // non-null cast throw.
        customerBean = intent.getSerializableExtra("customer") as ChannelRelationBean
        //初始化RecyclerView
        findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(this)
        goodsListAdapter = GoodsListAdapter()
        findViewById<RecyclerView>(R.id.recyclerView).adapter = goodsListAdapter

        //传入采集类型 是销量采集 还是库存采集
        goodsListAdapter?.strategyType = strategyType
        //初始化数据
        initData()

        //点击列表收回键盘并显示mask
        setKeyboardVisibility()

        // Only onTextChanged does work. It refilters on every keystroke.
        findViewById<EditText>(R.id.et_search).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {

            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

                // btn_ok is visible only after a load returned goods, so typing before then leaves
                // the list alone.
                if (findViewById<Button>(R.id.btn_ok).visibility == View.VISIBLE) {
                    // An empty box gives the adapter beanList itself. Otherwise, a case-sensitive
                    // substring match is used, so "milk" keeps "milk A" and "milk B" and drops
                    // "tea".
                    val dataList = if (TextUtils.isEmpty(findViewById<EditText>(R.id.et_search).text)) {
                        beanList
                    } else {
                        val list = ArrayList<SalesBean>()
                        val str = findViewById<EditText>(R.id.et_search).text.toString()

                        for (bean in beanList) {
                            if (bean.goodsName.contains(str))
                                list.add(bean)
                        }
                        list
                    }
                    goodsListAdapter?.dataList = dataList
                    goodsListAdapter?.notifyDataSetChanged()
                }
            }
        })


        // The upload always uses all of beanList, not just the filtered rows on screen.
        findViewById<Button>(R.id.btn_ok).onClick {
                    var type = "1"
                    val gson = Gson()
                    val reportGoodsList: ArrayList<SalesBean> = ArrayList()
                    for (salesBean in beanList) {
                        // The type sent is the type of the last good in beanList. It stays "1"
                        // only when beanList is empty.
                        type = salesBean.type
                        // A good is kept if either list has entries. For example, no sales reports
                        // and two stock reports is still sent.
                        if (!(salesBean.salesReportList.size <= 0 && salesBean.stockReportList.size <= 0)) {
                            reportGoodsList.add(salesBean)
                        }
                    }
                    // The chosen goods travel as one JSON string parameter rather than as separate
                    // fields.
                    val reportGoodsListStr = gson.toJson(reportGoodsList)
                    val paramMap = mapOf(
                            "id" to "${customerBean?.id}",
                            "channelId" to "${customerBean?.channelid}",
                            "strategyType" to "$strategyType",
                            "type" to type,
                            "reportGoodsList" to reportGoodsListStr)


                    // Nothing is sent when no good has a report. The user gets a prompt instead.
                    if (reportGoodsList.size > 0) {

                        HttpCall.request(this@GoodsListActivity, URLConstant.REPORT_SALES, paramMap, object : GsonDialogHttpCallback<SalesBean>(this@GoodsListActivity, "上报数据...") {
                            override fun onSuccess(result: ResultHolder<SalesBean>) {
                                super.onSuccess(result)
                                toast("上报成功")
                                // Tells the caller that the upload happened, then closes this
                                // screen.
                                setResult(Activity.RESULT_OK)
                                finish()
                            }

                            override fun onFailure(msg: String, errorCode: Int) {
                                super.onFailure(msg, errorCode)
                                toast(msg)
                            }
                        })
                    } else {
                        toast("请先填写数据再提交")
                    }
                }
    }

    private fun initData() {
        //查询列表
        val login = SystemEnv.getLogin(this@GoodsListActivity)
        // A page size of 9999 on page 1 fetches the whole list in one call, so all searching is
        // done locally on beanList.
        val login_Params = mapOf(
                "memberId" to "${login.memberId}",
                "channelId" to "${customerBean?.channelid}",
                "strategyType" to "$strategyType",
                "pageSize" to "9999",
                "pageNo" to "1"
        )

        HttpCall.request(this, URLConstant.INVENTORY_OR_SALES_Goods, login_Params, object : GsonDialogHttpCallback<SalesBean>(this@GoodsListActivity, "加载中...") {
            override fun onFailure(msg: String, errorCode: Int) {
                super.onFailure(msg, errorCode)
                // Hiding btn_ok here also switches off the search filtering that checks its
                // visibility.
                findViewById<Button>(R.id.bt_reRequest).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_load).visibility = View.VISIBLE
                findViewById<Button>(R.id.btn_ok).visibility = View.GONE
            }

            override fun onSuccess(result: ResultHolder<SalesBean>) {
                super.onSuccess(result)
                if (result.dataList != null) {
                    // Replaces beanList with the response list. Later edits from onActivityResult
                    // therefore change this new list.
                    beanList = result.dataList as ArrayList<SalesBean>
                    // A non-empty result shows the list and btn_ok, and hides the retry and
                    // loading views.
                    if (beanList != null && beanList.size > 0) {
                        goodsListAdapter?.dataList = beanList
                        goodsListAdapter?.notifyDataSetChanged()
                        findViewById<Button>(R.id.bt_reRequest).visibility = View.GONE
                        findViewById<TextView>(R.id.tv_load).visibility = View.GONE
                        findViewById<Button>(R.id.btn_ok).visibility = View.VISIBLE
                    } else {
                        findViewById<Button>(R.id.bt_reRequest).visibility = View.VISIBLE
                        findViewById<TextView>(R.id.tv_load).visibility = View.VISIBLE
                        // An empty list keeps retry available and replaces the loading text with a
                        // no-data message.
                        findViewById<TextView>(R.id.tv_load).text = "没有数据"
                        findViewById<Button>(R.id.btn_ok).visibility = View.GONE
                    }
                } else {
                    // A null dataList is handled the same way as an empty list.
                    findViewById<Button>(R.id.bt_reRequest).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.tv_load).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.tv_load).text = "没有数据"
                    findViewById<Button>(R.id.btn_ok).visibility = View.GONE
                }
            }
        })
    }

    /** The loaded goods that the search box's text lets through, as its watcher filters them. */
    private fun searchedGoods(): ArrayList<SalesBean> {
        val search = findViewById<EditText>(R.id.et_search).text.toString()
        // With an empty box this returns beanList itself, so the adapter and the activity share
        // one list.
        return if (search.isEmpty()) beanList else beanList.filterTo(ArrayList()) { it.goodsName.contains(search) }
    }

    /**
     * Code 1000 returns a list of edited goods and code 1001 returns a single good. Other codes
     * and cancelled results change nothing.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (requestCode == 1000 && resultCode == Activity.RESULT_OK) {
            val salesBeanList = data?.getSerializableExtra("salesBeanList") as? ArrayList<SalesBean>
            if (salesBeanList != null) {
                // Null entries in the returned list are skipped.
                salesBeanList?.forEach {
                    if (it != null) {
                        // A good matches only when goodsId and goodsType both agree. Every match
                        // is updated, and only its two report lists are copied.
                        for (i in 0..beanList.size - 1) {
                            if (beanList[i].goodsId == it.goodsId && beanList[i].goodsType == it.goodsType) {
                                beanList[i].salesReportList = it.salesReportList
                                beanList[i].stockReportList = it.stockReportList
                            }
                        }
                    }
                }
                // Keeps the search filter that is still in the box.
                goodsListAdapter?.dataList = searchedGoods()
                goodsListAdapter?.notifyDataSetChanged()
            }
        } else if (requestCode == 1001 && resultCode == Activity.RESULT_OK) {
            // A missing extra, or one of another type, gives null through the safe cast, and then
            // nothing is updated.
            val salesBean = data?.getSerializableExtra("salesBean") as? SalesBean
            if (salesBean != null) {
                for (i in 0..beanList.size - 1) {
                    if (beanList[i].goodsId == salesBean.goodsId && beanList[i].goodsType == salesBean.goodsType) {
                        beanList[i].salesReportList = salesBean.salesReportList
                        beanList[i].stockReportList = salesBean.stockReportList
                    }
                }
                // Reapplies the filter so the edited good appears only if its name still matches
                // the search text.
                goodsListAdapter?.dataList = searchedGoods()
                goodsListAdapter?.notifyDataSetChanged()
            }
        }
    }

    /**
     * 点击列表收回键盘并显示mask
     */
    private fun setKeyboardVisibility() {

        if (inputManager == null) {
            inputManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        }
        // Tapping the mask removes it and opens the keyboard for the search box.
        findViewById<RelativeLayout>(R.id.searchBarMask).onClick {
            findViewById<RelativeLayout>(R.id.searchBarMask).visibility = View.GONE
            (inputManager as InputMethodManager).showSoftInput(findViewById<EditText>(R.id.et_search), 0)
        }
        // Any touch on the list closes the keyboard. The mask comes back only when the box is
        // empty, so a typed filter stays visible.
        findViewById<RecyclerView>(R.id.recyclerView).onTouch { v, event ->
            (inputManager as InputMethodManager).hideSoftInputFromWindow(findViewById<EditText>(R.id.et_search).windowToken, 0)
            if (TextUtils.isEmpty(findViewById<EditText>(R.id.et_search).text)) {
                findViewById<RelativeLayout>(R.id.searchBarMask).visibility = View.VISIBLE
            }
            // Returning false leaves the touch unconsumed, so the list still scrolls and its rows
            // still get clicks.
            false
        }
    }
}
