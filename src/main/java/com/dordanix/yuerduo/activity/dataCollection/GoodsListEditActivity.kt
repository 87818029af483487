/*
 * Lets the user enter a reporting value for each of a customer's goods within one reporting
 * period, then submits the filled-in goods to the server. onCreate builds the pickers and wires
 * the adapter's text callback, then initData loads the goods list. On success, the first item's
 * strategy decides which period selector setDateSelectByStrategy shows. Each edit replaces that
 * goods item's salesReportList with one SalesReportBean stamped with the period shown in the
 * views. The OK button re-stamps the period and posts every item that has sales or stock entries
 * as JSON. onActivityResult merges report lists returned by other screens into beanList, which the
 * adapter shares by reference.
 */
package com.dordanix.yuerduo.activity.dataCollection

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import com.google.gson.Gson
import com.dordanix.yuerduo.R
import com.dordanix.yuerduo.activity.BaseActivity
import com.dordanix.yuerduo.bean.ChannelRelationBean
import com.dordanix.yuerduo.bean.SalesBean
import com.dordanix.yuerduo.bean.SalesReportBean
import com.dordanix.yuerduo.constant.URLConstant
import com.dordanix.yuerduo.net.GsonDialogHttpCallback
import com.dordanix.yuerduo.net.HttpCall
import com.dordanix.yuerduo.net.ResultHolder
import com.dordanix.yuerduo.util.SystemEnv
import com.dordanix.yuerduo.util.TimeUtil
import com.dordanix.yuerduo.util.WeekUtils
import com.dorbeza.lightdialog.alert.AlertView
import com.dorbeza.lightdialog.common.listener.OnItemClickListener
import com.dorbeza.lightdialog.picker.OptionsPickerView
import com.dorbeza.lightdialog.picker.TimePickerView
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import kotlinx.android.synthetic.main.activity_sales_goods_date_list.*
import org.jetbrains.anko.onClick
import org.jetbrains.anko.toast

class GoodsListEditActivity : BaseActivity() {

    /**
     * pvYMD picks a single day for strategy "1"; pvYM picks a month for strategies "3" and "4";
     * pvOptions is the cascading year, month and week picker for strategy "2".
     */
    lateinit var pvYMD: TimePickerView
    lateinit var pvYM: TimePickerView
    lateinit var pvOptions: OptionsPickerView<String>
    var goodsListAdapter: GoodsListEditAdapter? = null
    var customerBean: ChannelRelationBean? = null
    /**
     * Replaced as a whole by each successful load and handed to the adapter as the same object, so
     * adapter positions index straight into it.
     */
    var beanList = arrayListOf<SalesBean>()
    /**
     * Read from the intent extra "type" and sent with both requests; a missing extra becomes the
     * text "null" through toString.
     */
    var strategyType: String? = null
    /**
     * Formatting a date with sdfYM and parsing it back truncates it to the first of its month at
     * midnight; the future-date checks depend on this truncation.
     */
    val sdfYMD = SimpleDateFormat("yyyy-MM-dd")
    val sdfYM = SimpleDateFormat("yyyy-MM")
    val sdfY = SimpleDateFormat("yyyy")
    /**
     * Replaced by the strategy of the first loaded item; "1" only applies until a load succeeds.
     */
    var strategy: String = "1"//1为日 2为周 3为旬 4为月
    /**
     * Three parallel levels for pvOptions: the years, then the months for each year, then the week
     * labels for each month of each year. Indexes at each level must line up, and
     * initSelectWeekData fills them before setPicker reads them.
     */
    val weekOptions1Items = ArrayList<String>()
    val weekOptions2Items = ArrayList<ArrayList<String>>()
    val weekOptions3Items = ArrayList<ArrayList<ArrayList<String>>>()

    companion object {
        var REQUEST_CODE = 1002
            private set
    }

    var inputManager: InputMethodManager? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sales_goods_date_list)
        strategyType = intent.getStringExtra("type")
        topBar_title.setText("选择采集商品")
        // Retry hides itself and reloads; initData shows it again if the load fails or returns
        // nothing.
        bt_reRequest.onClick {
            bt_reRequest.visibility = View.GONE
            initData()
        }
        // Must run before setPicker below, otherwise the week picker gets empty option lists.
        initSelectWeekData()
        pvYMD = TimePickerView(this, TimePickerView.Type.YEAR_MONTH_DAY)
        pvYM = TimePickerView(this, TimePickerView.Type.YEAR_MONTH)
        pvOptions = OptionsPickerView(this)
        pvOptions.setPicker(weekOptions1Items, weekOptions2Items, weekOptions3Items, true)
        pvOptions.setCyclic(false, true, true)
        // Index 1 is the current year, because the years are built as last, current and next.
        // Month and week are converted to zero-based indexes.
        pvOptions.setSelectOptions(1, WeekUtils.getMonthOfYear() - 1, WeekUtils.getWeekOfMonth() - 1)
        // The non-null cast requires the "customer" extra to be present; if it is missing, the
        // cast throws.
        customerBean = intent.getSerializableExtra("customer") as ChannelRelationBean
        recyclerView.setLayoutManager(LinearLayoutManager(this))
        goodsListAdapter = GoodsListEditAdapter()
        recyclerView.setAdapter(goodsListAdapter)
        goodsListAdapter?.strategyType = strategyType
        goodsListAdapter?.setOnTextChangeListener(object : onTextChangeListener {
            override fun onTextChanged(postion: Int, value: String) {
                Log.e(String.format("%d is ---->", postion), value)
                val bean = SalesReportBean()
                // The adapter position is used directly as an index into beanList, which holds
                // because the adapter was given this same list.
                val salesBean = beanList.get(postion)
                // Type "1" reports by package, so both units are copied; any other type blanks
                // packageUnit and stores the value as salesVolume instead.
                val isReportNum = "1".equals(salesBean.type)
                if (isReportNum) {
                    bean.packageUnit = salesBean.packageUnit
                    bean.baseUnit = salesBean.baseUnit
                } else {
                    bean.packageUnit = ""
                }
                when (strategy) {
                    "1" -> {
                        bean.reportDate = tv_report_cycle.text.toString()
                        if (isReportNum) {
                            bean.packageNum = value
                        } else {
                            bean.salesVolume = value
                        }
                    }
                    "2" -> {
                        val weekDate = et_week.text.toString()
                        // The tag holds the week number that setDateSelectByStrategy or the week
                        // picker last stored.
                        val weeknum = et_week.tag.toString()
                        bean.week = weeknum
                        // The week text has the form "yyyy-MM  第N周", so the first space-separated
                        // piece is the year and month part.
                        bean.reportDate = weekDate.split(" ")[0]
                        if (isReportNum) {
                            bean.packageNum = value
                        } else {
                            bean.salesVolume = value
                        }
                        bean.slot = tv_week.text.toString()
                    }
                    "3" -> {
                        bean.reportDate = et_ten_date.text.toString()
                        bean.ten = et_ten.text.toString()
                        // For the ten-day strategy, the value goes into both packageNum and
                        // salesVolume whatever the goods type.
                        bean.packageNum = value
                        bean.salesVolume = value
                        bean.slot = tv_ten_slot.text.toString()
                    }
                    "4" -> {
                        bean.reportDate = tv_report_cycle.text.toString()
                        if (isReportNum) {
                            bean.packageNum = value
                        } else {
                            bean.salesVolume = value
                        }
                    }
                }
                // Each change replaces the list with one fresh bean, so only the latest value
                // typed for this goods item is kept.
                salesBean.salesReportList = listOf(bean)
            }
        })
        initData()
        setKeyboardVisibility()
        btn_ok.onClick {
            // This is reassigned for every item in beanList before the filter runs, so it ends up
            // as the type of the last loaded item, whether or not that item is reported.
            var reportType = "1"
            //上报类型，默认为1
            val reportGoodsList = arrayListOf<SalesBean>()
            for (it in beanList) {
                reportType = it.type
                // Only goods with at least one sales or stock entry are sent; untouched rows are
                // left out.
                if (it.salesReportList.size > 0 || it.stockReportList.size > 0) {
                    reportGoodsList.add(it)
                }
            }
            // The user may change the period after typing values, so the current period views are
            // written again onto each first sales entry. Items without a sales entry are skipped.
            reportGoodsList.forEach {
                val bean = it.salesReportList.firstOrNull() ?: return@forEach
                when (strategy) {
                    "1" -> {
                        bean.reportDate = tv_report_cycle.text.toString()
                    }
                    "2" -> {
                        val weekDate = et_week.text.toString()
                        val weeknum = et_week.tag.toString()
                        bean.week = weeknum
                        bean.reportDate = weekDate.split(" ")[0]
                        bean.slot = tv_week.text.toString()
                    }
                    "3" -> {
                        bean.reportDate = et_ten_date.text.toString()
                        bean.ten = et_ten.text.toString()
                        bean.slot = tv_ten_slot.text.toString()
                    }
                    "4" -> {
                        bean.reportDate = tv_report_cycle.text.toString()
                    }
                }
            }
            if (reportGoodsList.size > 0) {
                // A null customerBean turns id and channelId into the text "null".
                val params: Map<String, String> = mapOf("id" to customerBean?.id.toString(),
                        "channelId" to customerBean?.channelid.toString(),
                        "strategyType" to this.strategyType.toString(),
                        "type" to reportType,
                        "reportGoodsList" to Gson().toJson(reportGoodsList))
                // On success the activity returns RESULT_OK and closes. On failure it shows the
                // server message and stays open, keeping the entered values.
                HttpCall.request(this, URLConstant.REPORT_SALES, params,
                        object : GsonDialogHttpCallback<SalesBean>(this@GoodsListEditActivity, "上报数据...") {
                            override fun onFailure(msg: String, errorCode: Int) {
                                super.onFailure(msg, errorCode)
                                toast(msg)
                            }

                            override fun onSuccess(result: ResultHolder<SalesBean>) {
                                super.onSuccess(result)
                                toast("上报成功")
                                setResult(Activity.RESULT_OK)
                                finish()
                            }
                        })
            } else {
                toast("请先填写数据再提交");
            }
        }
    }

    private fun initData() {
        val login = SystemEnv.getLogin(this)
        val params: Map<String, String> = mapOf("memberId" to login.memberId.toString(),
                "channelId" to customerBean?.channelid.toString(),
                "strategyType" to this.strategyType.toString(),
                "pageSize" to "9999",
                "pageNo" to "1")
        HttpCall.request(this, URLConstant.INVENTORY_OR_SALES_Goods, params,
                object : GsonDialogHttpCallback<SalesBean>(this@GoodsListEditActivity, "加载中...") {
                    override fun onFailure(msg: String, errorCode: Int) {
                        super.onFailure(msg, errorCode)
                        bt_reRequest.visibility = View.VISIBLE
                        tv_load.visibility = View.VISIBLE
                        btn_ok.visibility = View.GONE
                    }

                    override fun onSuccess(result: ResultHolder<SalesBean>) {
                        super.onSuccess(result)
                        if (result.dataList != null) {
                            // The cast assumes the parser produced an ArrayList; the adapter then
                            // shares this list.
                            beanList = result.dataList as ArrayList<SalesBean>
                            if (beanList.size > 0) {
                                goodsListAdapter?.dataList = beanList
                                goodsListAdapter?.notifyDataSetChanged()
                                // Only the first item's strategy is read, so the whole list is
                                // handled as one reporting cycle.
                                strategy = beanList[0].strategy
                                setDateSelectByStrategy()
                                bt_reRequest.visibility = View.GONE
                                tv_load.visibility = View.GONE
                                btn_ok.visibility = View.VISIBLE
                            } else {
                                bt_reRequest.visibility = View.VISIBLE
                                tv_load.visibility = View.VISIBLE
                                tv_load.text = "没有数据"
                                btn_ok.visibility = View.GONE
                            }
                        } else {
                            bt_reRequest.visibility = View.VISIBLE
                            tv_load.visibility = View.VISIBLE
                            tv_load.text = "没有数据"
                            btn_ok.visibility = View.GONE
                        }
                    }
                })
    }

    /**
     * Shows the period selector for the current strategy, sets it to the period containing today,
     * and attaches a picker that refuses periods after today. Any strategy outside "1" to "4"
     * shows no selector.
     */
    private fun setDateSelectByStrategy() {
        when (strategy) {
            "1" -> {
                layout_report_month_day.visibility = View.VISIBLE
                tv_report_cycle.setText(WeekUtils.getTimeStamp(Date(), "yyyy-MM-dd"))
                tv_report_cycle.onClick {
                    pvYMD.setOnTimeSelectListener(object : TimePickerView.OnTimeSelectListener {
                        override fun onTimeSelect(date: Date?) {
                            // A null date falls back to now. The chosen day is parsed back to
                            // midnight, so today passes the check because its midnight is not
                            // after the present moment.
                            val date_d = sdfYMD.format(date ?: Date())
                            val startDate = sdfYMD.parse(date_d)
                            val endDate = Date()
                            if (startDate.after(endDate)) {//所选日期晚于当前日期
                                toast("上报日期不能晚于当前日期")
                            } else {
                                tv_report_cycle.setText(date_d)
                            }
                        }
                    })
                    pvYMD.show()
                }
            }

            "2" -> {
                layout_report_week.visibility = View.VISIBLE
                // Overwritten at once below by the text that includes the week label.
                et_week.setText(WeekUtils.getTimeStamp(Date(), "yyyy-MM"))
                val month = sdfYM.format(Date());
                layout_time_slot.visibility = View.VISIBLE
                val currentYearOfInt = sdfY.format(Date()).toInt()
                val weekNum = WeekUtils.getWeekOfMonth()

                // Two spaces separate the month from the label; split(" ")[0] in the callbacks
                // still yields the month part.
                et_week.setText(month + "  " + "第" + weekNum + "周")
                et_week.setTag(weekNum)
                val theMonth = WeekUtils.getMonthOfYear();
                // The WeekUtils helpers take a zero-based month and a zero-based week of the
                // month, hence the minus ones.
                val startWeekDay = WeekUtils.getFirstDayOfWeekInMonthNotCrossMonth(currentYearOfInt, theMonth - 1, weekNum - 1)
                val lastWeekDay = WeekUtils.getEndDayOfWeekInMonthNotCrossMonth(currentYearOfInt, theMonth - 1, weekNum - 1)
                val weekSlot = TimeUtil.sdf.format(startWeekDay) + "至" + TimeUtil.sdf.format(lastWeekDay)
                tv_week.setText(weekSlot);

                et_week.onClick {
                    pvOptions.setOnoptionsSelectListener { options1, option2, options3 ->
                        val year = weekOptions1Items.get(options1)
                        val month = weekOptions2Items.get(options1).get(option2)
                        val week = weekOptions3Items.get(options1).get(option2).get(options3)
                        // The picker's months carry no leading zero, so this gives text such as
                        // "yyyy-5 第3周". sdfYM parses the year and month from the start of the text
                        // and ignores the rest.
                        val date_d = year + "-" + month + " " + week


                        val startDate = sdfYM.parse(date_d)
                        val endDate = Date()
                        // This check is at month granularity, because the parsed value is the
                        // first of the chosen month; the week check below covers the current
                        // month.
                        if (startDate.after(endDate)) {//所选月份晚于当前月份
                            toast("上报日期不能晚于当前日期")
                        } else {
                            val weekArray = week.toCharArray()
                            // The second character of a label "第i周" is the week digit.
                            val weeknum = weekArray[1].toString().toInt()
                            val weekNum = WeekUtils.getWeekOfMonth()
                            // In the current month, a week later than the current week of the
                            // month is refused; earlier months accept any week.
                            if (sdfYM.format(startDate) == sdfYM.format(endDate) && weeknum > weekNum) {
                                toast("上报日期不能晚于当前日期")
                            } else {
                                et_week.setText(date_d)
                                // Updating the tag keeps the text callback and the OK button in
                                // step with the newly chosen week.
                                et_week.setTag(weeknum)
                                val startWeekDay = WeekUtils.getFirstDayOfWeekInMonthNotCrossMonth(year.toInt(), month.toInt() - 1, weeknum - 1)
                                val lastWeekDay = WeekUtils.getEndDayOfWeekInMonthNotCrossMonth(year.toInt(), month.toInt() - 1, weeknum - 1)
                                val weekSlot = TimeUtil.sdf.format(startWeekDay) + "至" + TimeUtil.sdf.format(lastWeekDay)
                                tv_week.setText(weekSlot);

                            }
                        }
                    }
                    pvOptions.show()
                }

            }

            "3" -> {
                layout_report_ten.visibility = View.VISIBLE
                // These hold the chosen year and month as text. The month picker below changes
                // them, and the ten-day chooser reads them.
                var year = ""
                var month = ""
                val currentYearOfInt = sdfY.format(Date()).toInt()
                val currentMonthOfInt = SimpleDateFormat("MM").format(Date()).toInt()
                val currentMonth = SimpleDateFormat("yyyy-MM").format(Date())
                val currentMonthString = SimpleDateFormat("yyyy年MM月").format(Date())
                val currentDay = SimpleDateFormat("dd").format(Date()).toInt()
                // thisState marks today's ten-day part: days 1 to 10 give 0, days 11 to 20 give 1,
                // and any later day gives 2. For example, day 15 gives 1 and shows "中旬".
                val thisState = if (1 <= currentDay && currentDay <= 10) {//上
                    layout_ten_slot.visibility = View.VISIBLE
                    et_ten_date?.setText(currentMonth)
                    year = currentYearOfInt.toString()
                    month = currentMonthOfInt.toString()
                    et_ten.setText("上旬")
                    tv_ten_slot.setText(currentMonthString + "1日至" + currentMonthString + "10日")
                    0
                } else if (11 <= currentDay && currentDay <= 20) {//中
                    layout_ten_slot.visibility = View.VISIBLE
                    et_ten_date?.setText(currentMonth)
                    year = currentYearOfInt.toString()
                    month = currentMonthOfInt.toString()
                    et_ten.setText("中旬")
                    tv_ten_slot.setText(currentMonthString + "11日至" + currentMonthString + "20日")
                    1
                } else {//下
                    layout_ten_slot.visibility = View.VISIBLE
                    et_ten_date?.setText(currentMonth)
                    year = currentYearOfInt.toString()
                    month = currentMonthOfInt.toString()
                    et_ten.setText("下旬")
                    // The last part runs from day 21 to the month's real last day, which
                    // getLastDayOfMonth computes.
                    tv_ten_slot.setText(currentMonthString + "21日至" + currentMonthString + getLastDayOfMonth(currentYearOfInt, currentMonthOfInt) + "日")
                    2
                }
                et_ten_date.onClick {
                    pvYM.setOnTimeSelectListener(object : TimePickerView.OnTimeSelectListener {
                        override fun onTimeSelect(date: Date?) {
                            val date_d = sdfYM.format(date ?: Date())
                            // Parsing the month back gives its first day at midnight, so the
                            // current month passes and any later month is refused.
                            val startDate = sdfYM.parse(date_d)
                            val endDate = Date()
                            if (startDate.after(endDate)) {//所选月份晚于当前日期
                                toast("上报日期不能晚于当前日期")
                            } else {
                                year = SimpleDateFormat("yyyy").format(date ?: Date())
                                // Formatted as "MM", so after a pick the month carries a leading
                                // zero; month.toInt() below still reads it as a number.
                                month = SimpleDateFormat("MM").format(date ?: Date())
                                et_ten_date.setText(date_d)
                            }

                        }
                    })
                    pvYM.show()
                }
                et_ten.onClick {
                    // The ten-day part can only be chosen once a month is set, since its options
                    // depend on that month.
                    if (et_ten_date.text == null || et_ten_date.text.length == 0) {
                        toast("请先选择时间")
                    } else {
                        // For the current month, only parts up to today's are offered; any other
                        // month offers all three. For example, on day 15 of the current month
                        // thisState is 1, so only "上旬" and "中旬" appear.
                        val items = when (if (year.toInt() == currentYearOfInt && month.toInt() == currentMonthOfInt) thisState else 2) {
                            0 -> arrayOf("上旬")
                            1 -> arrayOf("上旬", "中旬")
                            2 -> arrayOf("上旬", "中旬", "下旬")
                            else -> {
                                arrayOf("上旬", "中旬", "下旬")
                            }
                        }
                        // This is the prefix of the slot text; positions 0 to 2 below match the
                        // order of items.
                        val dateString = year + "年" + month + "月"
                        var view = AlertView("选择旬次", null, "取消", null,
                                items,
                                this@GoodsListEditActivity, AlertView.Style.ActionSheet, object : OnItemClickListener {
                            override fun onItemClick(o: Any?, position: Int) {
                                when (position) {
                                    0 -> {
                                        et_ten.setText("上旬")
                                        tv_ten_slot.setText(dateString + "1日至" + dateString + "10日")
                                    }
                                    1 -> {
                                        et_ten.setText("中旬")
                                        tv_ten_slot.setText(dateString + "11日至" + dateString + "20日")
                                    }
                                    2 -> {
                                        et_ten.setText("下旬")
                                        tv_ten_slot.setText(dateString + "21日至" + dateString + getLastDayOfMonth(year.toInt(), month.toInt()) + "日")
                                    }
                                }
                            }

                        });
                        view.show()
                    }

                }
            }
            "4" -> {
                // The monthly strategy reuses the day view with month-only text and the month
                // picker.
                layout_report_month_day.visibility = View.VISIBLE
                tv_report_cycle.setText(WeekUtils.getTimeStamp(Date(), "yyyy-MM"))
                tv_report_cycle.onClick {
                    pvYM.setOnTimeSelectListener(object : TimePickerView.OnTimeSelectListener {
                        override fun onTimeSelect(date: Date?) {
                            val date_d = sdfYM.format(date ?: Date())
                            val startDate = sdfYM.parse(date_d)
                            val endDate = Date()
                            // A future month is ignored without a message, and the previous text
                            // stays.
                            if (!startDate.after(endDate)) {//所选月份不晚于当前日期
                                tv_report_cycle.setText(date_d)
                            }
                        }
                    })
                    pvYM.show()
                }
            }
        }
    }

    /**
     * Fills the first two levels of the week picker with last, current and next year, and twelve
     * months for each. It then adds each year's week labels in the same order, so all three levels
     * share the year index.
     */
    fun initSelectWeekData() {
        val yearOfInt = sdfY.format(Date()).toInt()
        val lastYearOfInt = yearOfInt - 1
        val nextYearOfInt = yearOfInt + 1
        weekOptions1Items.add(lastYearOfInt.toString())
        weekOptions1Items.add(yearOfInt.toString())
        weekOptions1Items.add(nextYearOfInt.toString())

        val weekOptions2Items_01 = ArrayList<String>()
        val weekOptions2Items_02 = ArrayList<String>()
        val weekOptions2Items_03 = ArrayList<String>()
        for (month in 1..12) {
            weekOptions2Items_01.add(month.toString())
            weekOptions2Items_02.add(month.toString())
            weekOptions2Items_03.add(month.toString())
        }
        weekOptions2Items.add(weekOptions2Items_01)
        weekOptions2Items.add(weekOptions2Items_02)
        weekOptions2Items.add(weekOptions2Items_03)

        getWeekByYearAndMonth(lastYearOfInt)
        getWeekByYearAndMonth(yearOfInt)
        getWeekByYearAndMonth(nextYearOfInt)
    }

    /**
     * Adds one year's week labels "第1周" to "第N周" for each month to the third picker level. N comes
     * from WeekUtils.getWeekOfMonth with a zero-based month, and calls must follow the order of
     * weekOptions1Items.
     */
    fun getWeekByYearAndMonth(year: Int): Unit {
        val weekOptions3Items_X = ArrayList<ArrayList<String>>()
        for (month in 1..12) {
            val weekNum = WeekUtils.getWeekOfMonth(year, month - 1);
            val weekOptions3Items_01 = ArrayList<String>()
            for (i in 1..weekNum)
                weekOptions3Items_01.add("第" + i + "周")
            weekOptions3Items_X.add(weekOptions3Items_01)
        }

        weekOptions3Items.add(weekOptions3Items_X)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Code 1000 returns a list of edited goods, and code 1001 returns a single one. Both copy
        // only the sales and stock report lists into the loaded item with the same goodsId and
        // goodsType.
        if (requestCode == 1000 && resultCode == Activity.RESULT_OK) {
            val goodsList = data?.getSerializableExtra("salesBeanList") as? ArrayList<SalesBean?>
            if (goodsList != null) {
                goodsList.forEach {
                    it?.let {
                        // With an empty beanList the range is 0..-1, which is empty, so nothing is
                        // merged.
                        for (index in 0..((beanList.size) - 1)) {
                            if (beanList[index].goodsId == it.goodsId && beanList[index].goodsType == it.goodsType) {
                                beanList[index].salesReportList = it.salesReportList
                                beanList[index].stockReportList = it.stockReportList
                            }
                        }

                    }
                }
                // The adapter is given the same list again and redrawn so the merged values
                // appear.
                goodsListAdapter?.dataList = beanList
                goodsListAdapter?.notifyDataSetChanged()
            }
        } else if (requestCode == 1001 && resultCode == Activity.RESULT_OK) {
            val goodsBean = data?.getSerializableExtra("salesBean") as? SalesBean
            goodsBean?.let {
                for (index in 0..((beanList.size) - 1)) {
                    if (beanList[index].goodsId == it.goodsId && beanList[index].goodsType == it.goodsType) {
                        beanList[index].salesReportList = it.salesReportList
                        beanList[index].stockReportList = it.stockReportList
                    }
                }
                goodsListAdapter?.dataList = beanList
                goodsListAdapter?.notifyDataSetChanged()
            }
        }
    }

    /**
     * Only looks up and caches the InputMethodManager the first time; later calls change nothing.
     */
    private fun setKeyboardVisibility() {
        if (inputManager == null) {
            inputManager = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
        }
    }

    /**
     * Returns the last day of a month as two-digit text, taking a 1-based month. The day is set to
     * 1 before the year and month so that, starting from the 31st, a switch to a shorter month
     * cannot roll over into the next one. February in a leap year gives "29".
     */
    fun getLastDayOfMonth(year: Int, month: Int): String {
        val cal = Calendar.getInstance()
        cal.set(Calendar.DAY_OF_MONTH, 1)
        cal.set(Calendar.YEAR, year)
        cal.set(Calendar.MONTH, month - 1)
        cal.set(Calendar.DAY_OF_MONTH, cal.getActualMaximum(Calendar.DAY_OF_MONTH))
        return SimpleDateFormat("dd").format(cal.getTime());
    }
}
