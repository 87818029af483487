/*
 * Shows the goods of one customer channel for data collection, lets the user open and edit each
 * item, and reports the whole list back to the server. On start it reads the strategy type and
 * customer from the intent, then loads every goods row in a single page into beanList, which is
 * the one list the search filter, the returned edits, the running total and the submit all read.
 * The adapter is given either beanList itself or a filtered copy, so edits made in place on
 * beanList show up once the adapter is notified. Edited goods come back through onActivityResult
 * and are merged into beanList by goodsId and goodsType. Submitting posts all loaded goods, not
 * only the filtered ones, then closes with RESULT_OK.
 */
package com.dordanix.yuerduo.activity.dataCollection

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.content.Intent
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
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
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import org.jetbrains.anko.onClick
import org.jetbrains.anko.onTouch
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.toast

class GoodsListActivity : BaseActivity() {
    /**
     * Read from the intent's "type" extra; passed to the adapter and sent as strategyType when
     * loading goods.
     */
    var strategyType: String? = null
    var goodsListAdapter: GoodsListAdapter? = null
    /**
     * Replaced whole on each successful load. It may be the same object the adapter is showing,
     * which is why the merges in onActivityResult can edit its elements in place.
     */
    var beanList = arrayListOf<SalesBean>()
    var customerBean: ChannelRelationBean? = null

    var inputManager: InputMethodManager? = null // 输入法管理

    companion object {
        val REQUEST_CODE = 1002
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sales_goods_list)
        strategyType = intent.getStringExtra("type")
        findViewById<TextView>(R.id.topBar_title).text = "选择采集商品"
        findViewById<TextView>(R.id.topBar_right_button).visibility = View.VISIBLE
        findViewById<TextView>(R.id.topBar_right_button).text = "历史"
        findViewById<TextView>(R.id.topBar_right_button).onClick { startActivity<LastStockReportHistoryListActivity>("channelId" to customerBean?.channelid.toString()) }
        findViewById<Button>(R.id.bt_reRequest).onClick {
            findViewById<Button>(R.id.bt_reRequest).visibility = View.GONE
            initData()
        }
        // Must be set before initData runs, because the load request reads customerBean's
        // channelid.
        customerBean = intent.getSerializableExtra("customer") as ChannelRelationBean
        findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(this@GoodsListActivity)
        goodsListAdapter = GoodsListAdapter()
        findViewById<RecyclerView>(R.id.recyclerView).adapter = goodsListAdapter
        goodsListAdapter?.strategyType = strategyType
        findViewById<LinearLayout>(R.id.linear_total).visibility = View.VISIBLE
        findViewById<TextView>(R.id.date_tv).text = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(Date())

        // beanList is still empty here, so the total first reads "合计：0件" until the load finishes.
        setTotalCount()
        initData()
        setKeyboardVisibility()
        findViewById<EditText>(R.id.et_search).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {

            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // btn_ok is visible only after a load that returned at least one item, so typing
                // before that filters nothing.
                if (findViewById<Button>(R.id.btn_ok).visibility == View.VISIBLE) {
                    val dataList: ArrayList<SalesBean>
                    if (TextUtils.isEmpty(findViewById<EditText>(R.id.et_search).text)) {
                        dataList = beanList
                    } else {
                        dataList = arrayListOf()
                        val value = findViewById<EditText>(R.id.et_search).text.toString()
                        var b = false
                        for (invoicesBean in beanList) {
                            // Plain, case-sensitive substring match on the goods name; for
                            // example, "奶" keeps every item whose name contains that character.
                            b = invoicesBean.goodsName.contains(value)
                            if (b) {
                                dataList.add(invoicesBean)
                            }
                        }
                    }
                    goodsListAdapter?.dataList = dataList
                    goodsListAdapter?.notifyDataSetChanged()
                }
            }

        })
        findViewById<Button>(R.id.btn_ok).onClick {
            // Ends with the type of the last loaded item. The "1" default is never sent, because
            // an empty list is not submitted.
            var type = "1"
            for (it1 in beanList) {
                type = it1.type
            }
            val list = ArrayList<SalesBean>()
            // Copies every loaded item regardless of the current search, so hidden items are
            // reported too.
            list.addAll(beanList)
            if (list.size > 0) {
                // strategyType is sent as a fixed "1" here, not the value read from the intent,
                // and reportType is fixed at "2".
                val map = mapOf("id" to customerBean?.id.toString(),
                        "channelId" to customerBean?.channelid.toString(),
                        "strategyType" to "1",
                        "type" to type,
                        "reportType" to "2",
                        "reportGoodsList" to Gson().toJson(list))
                HttpCall.request(this@GoodsListActivity, URLConstant.REPORT_SALES, map, object : GsonDialogHttpCallback<SalesBean>(this@GoodsListActivity, "上报数据...") {
                    override fun onFailure(msg: String, errorCode: Int) {
                        super.onFailure(msg, errorCode)
                        toast(msg)
                    }

                    override fun onSuccess(result: ResultHolder<SalesBean>) {
                        super.onSuccess(result)
                        toast("上报成功")
                        // Tells the calling screen the report went through before this screen
                        // closes.
                        setResult(Activity.RESULT_OK)
                        finish()
                    }
                }
                )
            } else {
                toast("请先填写数据再提交")
            }

        }
    }

    private fun initData() {
        val login = SystemEnv.getLogin(this)
        // A page size of 9999 on page 1 fetches the channel's goods in one request, so this screen
        // has no paging.
        val map = mapOf("memberId" to login.memberId.toString(), "channelId" to customerBean?.channelid.toString(), "strategyType" to strategyType.toString(), "pageSize" to "9999", "pageNo" to "1")
        HttpCall.request(this@GoodsListActivity, URLConstant.INVENTORY_OR_SALES_Goods, map, object : GsonDialogHttpCallback<SalesBean>(this@GoodsListActivity, "加载中...") {
            override fun onFailure(msg: String, errorCode: Int) {
                super.onFailure(msg, errorCode)
                findViewById<Button>(R.id.bt_reRequest).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_load).visibility = View.VISIBLE
                findViewById<Button>(R.id.btn_ok).visibility = View.GONE
            }

            override fun onSuccess(result: ResultHolder<SalesBean>) {
                super.onSuccess(result)
                if (result.dataList != null) {
                    beanList = result.dataList as ArrayList<SalesBean>
                    // Recomputes the total from the freshly loaded packageUnitNums.
                    setTotalCount()
                    if (beanList.size > 0) {
                        goodsListAdapter?.dataList = beanList
                        goodsListAdapter?.notifyDataSetChanged()
                        findViewById<Button>(R.id.bt_reRequest).visibility = View.GONE
                        findViewById<TextView>(R.id.tv_load).visibility = View.GONE
                        findViewById<Button>(R.id.btn_ok).visibility = View.VISIBLE
                    } else {
                        // An empty result is treated like a failure. The retry button and the
                        // "没有数据" text appear, and submit is hidden, which also turns off search
                        // filtering.
                        findViewById<Button>(R.id.bt_reRequest).visibility = View.VISIBLE
                        findViewById<TextView>(R.id.tv_load).visibility = View.VISIBLE
                        findViewById<TextView>(R.id.tv_load).text = "没有数据"
                        findViewById<Button>(R.id.btn_ok).visibility = View.GONE
                    }
                } else {
                    findViewById<Button>(R.id.bt_reRequest).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.tv_load).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.tv_load).text = "没有数据"
                    findViewById<Button>(R.id.btn_ok).visibility = View.GONE
                }

            }
        })
    }

    //合计件数
    fun setTotalCount() {
        var count = 0
        for (goods in beanList) {
            // A null packageUnitNums counts as 0. For example, values "2", "3" and null give
            // 合计：5件.
            count += (goods.packageUnitNums?.toInt() ?: 0)
        }
        findViewById<TextView>(R.id.count_tv).text = "合计：" + count.toString() + "件"
    }


    /** The loaded goods that the search box's text lets through, as its watcher filters them. */
    private fun searchedGoods(): ArrayList<SalesBean> {
        val search = findViewById<EditText>(R.id.et_search).text.toString()
        // An empty search returns beanList itself rather than a copy, matching what the text
        // watcher hands the adapter.
        return if (search.isEmpty()) beanList else beanList.filterTo(ArrayList()) { it.goodsName.contains(search) }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Request code 1000 returns a list of edited goods. Only their sales and stock report
        // lists are copied over; unit counts and the total stay as they were.
        if (requestCode == 1000 && resultCode == Activity.RESULT_OK) {
            val bean = data?.getSerializableExtra("salesBeanList") as? ArrayList<SalesBean>

            if (bean != null) {

                for (b in bean) {
                    if (b != null) {
                        for (i in beanList.indices) {
                            // goodsId together with goodsType identifies an item, and every
                            // matching entry in beanList is updated.
                            if (beanList[i].goodsId == b.goodsId && beanList[i].goodsType == b.goodsType) {
                                beanList[i].salesReportList = b?.salesReportList
                                beanList[i].stockReportList = b?.stockReportList
                            }
                        }
                    }
                }
                // Rebuilds the adapter's list through the current search so the visible subset
                // stays filtered after the merge.
                goodsListAdapter?.dataList = searchedGoods()
                goodsListAdapter?.notifyDataSetChanged()

            }
        } else if (requestCode == 1001 && resultCode == Activity.RESULT_OK) {
            // Request code 1001 returns one edited item, whose stock entries are summed into its
            // unit counts.
            val b = data?.getSerializableExtra("salesBean") as? SalesBean
            if (b != null) {
                var packageNum = 0
                var baseNum = 0
                // For example, stock entries with packageNum 2 and 3 and baseNum 1 and null give
                // packageUnitNums "5" and baseUnitNums "1".
                for (salesReportListBean in b.stockReportList) {
                    packageNum += salesReportListBean.packageNum?.toInt() ?: 0
                    baseNum += salesReportListBean.baseNum?.toInt() ?: 0
                }
                for (i in beanList.indices) {
                    if (beanList[i].goodsId == b.goodsId && beanList[i].goodsType == b.goodsType) {
                        beanList[i].salesReportList = b?.salesReportList
                        beanList[i].stockReportList = b?.stockReportList
                        beanList[i].packageUnitNums = packageNum.toString()
                        beanList[i].baseUnitNums = baseNum.toString()
                    }
                }
                goodsListAdapter?.dataList = searchedGoods()
                goodsListAdapter?.notifyDataSetChanged()
                // Needed because packageUnitNums just changed, and the total is derived from those
                // values.
                setTotalCount()
            }
        }
    }

    private fun setKeyboardVisibility() {
        if (inputManager == null) {
            // Fetched once and reused by both handlers below.
            inputManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager // 获取输入法管理对象
        }

        // The mask covers the search field. Tapping it removes the mask and asks the keyboard to
        // open for et_search.
        findViewById<RelativeLayout>(R.id.searchBarMask).onClick {
            findViewById<RelativeLayout>(R.id.searchBarMask).visibility = View.GONE
            inputManager!!.showSoftInput(findViewById(R.id.et_search), InputMethodManager.SHOW_IMPLICIT) // 显示软键盘
        }
        // Returning false leaves the touch unconsumed, so the list still scrolls and receives
        // clicks while the keyboard is dismissed.
        findViewById<RecyclerView>(R.id.recyclerView).onTouch { v, event ->
            inputManager!!.hideSoftInputFromWindow(findViewById<EditText>(R.id.et_search).windowToken, 0) //隐藏软键盘
            // The mask comes back only when the search is empty, so an active filter stays visible
            // and editable.
            if (TextUtils.isEmpty(findViewById<EditText>(R.id.et_search).text)) {
                findViewById<RelativeLayout>(R.id.searchBarMask).visibility = View.VISIBLE
            }
            false
        }

    }
}
