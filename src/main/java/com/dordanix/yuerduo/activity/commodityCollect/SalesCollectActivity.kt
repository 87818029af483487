/*
 * Lets the user enter sales figures for one product as rows, one row per day, week, ten-day part
 * or month depending on the strategy code of the SalesBean passed in through the intent, and
 * returns the edited bean as the activity result. The showSelect methods inflate rows into
 * layout_content. A row is either refilled from an existing report, prefilled with the current
 * period or left blank, and deletable keeps the last remaining row from being removed. Date fields
 * open picker dialogs shared by all rows, and each tap on a row replaces the picker's select
 * listener. On confirm, each row is read back by view id, checked for the fields the report type
 * needs, and turned into a SalesReportBean.
 */
package com.dordanix.yuerduo.activity.commodityCollect

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.dordanix.yuerduo.R
import com.dordanix.yuerduo.activity.BaseActivity
import com.dordanix.yuerduo.bean.SalesBean
import com.dordanix.yuerduo.bean.SalesReportBean
import com.dordanix.yuerduo.util.WeekUtils
import com.dorbeza.lightdialog.picker.OptionsPickerView
import com.dorbeza.lightdialog.picker.TimePickerView
import org.jetbrains.anko.onClick
import org.jetbrains.anko.toast
import java.io.Serializable
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

/**
 * The type value sets which sales field each row shows: "1" hides the amount block and "2" hides
 * the quantity block.
 */
class SalesCollectActivity : BaseActivity() {

    /**
     * The product and report being edited, read from the "salesBean" extra in onCreate and
     * returned under the same key when saving.
     */
    lateinit var salesBean: SalesBean

    /**
     * Holds the row most recently inflated by a showSelect method; callers add it to
     * layout_content right after the call, before the next inflation replaces it.
     */
    var view: View? = null
    /**
     * Rebuilt on each confirm tap: cleared first, then filled with one bean per non-blank row in
     * on-screen order.
     */
    val dataList = ArrayList<SalesReportBean>()

    /**
     * True when the report type is "1", a quantity report; the save then requires the quantity
     * field and copies the units, otherwise it requires the amount field.
     */
    var isReportNum: Boolean = false

    //三级联动选择器
    lateinit var pvOptions: OptionsPickerView<String>

    /**
     * The three levels of the week picker, filled by initSelectWeekData: three years, twelve month
     * labels per year, and for each year and month a list of "第n周" labels; index i of each level
     * belongs to the same year.
     */
    val weekOptions1Items = ArrayList<String>()
    val weekOptions2Items = ArrayList<ArrayList<String>>()
    val weekOptions3Items = ArrayList<ArrayList<ArrayList<String>>>()

    //选择年月日
    lateinit var pvYMD: TimePickerView

    /**
     * sdfYMD gives the stored day date such as "2024-03-05", while sdf gives the Chinese form used
     * only for the week date range text.
     */
    val sdfYMD = SimpleDateFormat("yyyy-MM-dd")
    val sdf = SimpleDateFormat("yyyy年MM月dd日")

    //选择年月
    lateinit var pvYM: TimePickerView
    /**
     * Month format shared by month rows, ten-day rows and the week label, e.g. "2024-03".
     */
    val sdfYM = SimpleDateFormat("yyyy-MM")

    val sdfY = SimpleDateFormat("yyyy")

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sales_report)
        // The activity needs this extra, because a missing one makes the non-null cast throw here.
        salesBean = intent.getSerializableExtra("salesBean") as SalesBean
        //1 数量，2 金额
        if ("1" == salesBean.type) {
            isReportNum = true
        }
        findViewById<TextView>(R.id.topBar_title).text = salesBean.goodsName

        // With saved rows, one row per report is rebuilt and refilled; otherwise a single row is
        // prefilled with the current period. deletable runs after each add, so the delete icons
        // match the row count so far.
        if (salesBean.salesReportList.size > 0) {
            salesBean.salesReportList.forEach { bean ->
                when (salesBean.strategy) {
                    //day
                    "1" -> {
                        showSelectDay(bean, true, false)
                    }//week
                    "2" -> {
                        showSelectWeek(bean, true, false)
                    }//ten
                    "3" -> {
                        showSelectTen(bean, true, false)
                    }//month
                    "4" -> {
                        showSelectMonth(bean, true, false)
                    }
                }
                findViewById<LinearLayout>(R.id.layout_content).addView(view)
                deletable()
            }
        } else {
            when (salesBean.strategy) {
                //day
                "1" -> {
                    showSelectDay(null, false, true)
                }//week
                "2" -> {
                    showSelectWeek(null, false, true)
                }//ten
                "3" -> {
                    showSelectTen(null, false, true)
                }//month
                "4" -> {
                    showSelectMonth(null, false, true)
                }
            }
            findViewById<LinearLayout>(R.id.layout_content).addView(view)
            deletable()
        }

        // The week options must exist before setPicker takes them; pvOptions is only used from row
        // click handlers, so creating it after the rows are added is enough.
        initSelectWeekData()
        pvOptions = OptionsPickerView(this)
        pvOptions.setPicker(weekOptions1Items, weekOptions2Items, weekOptions3Items, true)
        pvOptions.setCyclic(false, true, true)//设置是否循环滚动
        // Index 1 is the current year, since the year list holds last, current and next year;
        // month and week become zero-based indexes, so March, week 2 selects (1, 2, 1).
        pvOptions.setSelectOptions(1, WeekUtils.getMonthOfYear() - 1, WeekUtils.getWeekOfMonth() - 1)


        // Both date pickers cover the ten years up to the current one and open on today; every row
        // of the matching kind shares them.
        val year = Calendar.getInstance().get(Calendar.YEAR)
        pvYMD = TimePickerView(this, TimePickerView.Type.YEAR_MONTH_DAY)
        pvYMD.setRange(year - 10, year)
        pvYMD.setTime(Date())
        pvYMD.setCyclic(true)
        pvYMD.setCancelable(true)

        pvYM = TimePickerView(this, TimePickerView.Type.YEAR_MONTH)
        pvYM.setRange(year - 10, year)
        pvYM.setTime(Date())
        pvYM.setCyclic(true)
        pvYM.setCancelable(true)

        // New rows start blank, with neither saved values nor the current period.
        findViewById<LinearLayout>(R.id.layout_add).onClick {
            //添加条目
            when (salesBean.strategy) {
                //day
                "1" -> {
                    showSelectDay(null, false, false)
                }//week
                "2" -> {
                    showSelectWeek(null, false, false)
                }//ten
                "3" -> {
                    showSelectTen(null, false, false)
                }//month
                "4" -> {
                    showSelectMonth(null, false, false)
                }
            }

            findViewById<LinearLayout>(R.id.layout_content).addView(view)
            deletable()
        }
        // A blank row is skipped; a partly filled row missing a needed field shows a toast and
        // stops the whole save, so nothing is returned until every non-blank row is complete.
        findViewById<Button>(R.id.btn_ok).onClick {
            dataList.clear()
            salesBean.salesReportList = dataList
            //保存
            val layoutContent = findViewById<LinearLayout>(R.id.layout_content)
            // Rows are read in on-screen order, each through the view ids of the strategy's row
            // layout.
            for (i in 0 until layoutContent.childCount) {
                val childAt = layoutContent.getChildAt(i)
                val bean = SalesReportBean()
                // Quantity reports carry the product's units with a base count of "0"; amount
                // reports get an empty package unit.
                if (isReportNum) {
                    bean.packageUnit = salesBean.packageUnit
                    bean.baseUnit = salesBean.baseUnit
                    bean.baseNum = "0"
                } else {
                    bean.packageUnit = ""
                }
                when (salesBean.strategy) {
                    "1" -> {
                        val dayDate = childAt.findViewById<EditText>(R.id.et_day).text.toString()
                        val daySales = childAt.findViewById<EditText>(R.id.et_day_sales).text.toString()
                        val daySalesAmount = childAt.findViewById<EditText>(R.id.et_sales_amount_day).text.toString()

                        // A row counts as filled in when any of its three fields has text; only
                        // then are the date and the field required by the type checked.
                        if (!dayDate.isEmpty() || !daySales.isEmpty() || !daySalesAmount.isEmpty()) {
                            if (dayDate.isEmpty()) {
                                toast("请完善信息后上报")
                                return@onClick
                            }

                            if (isReportNum) {
                                if (daySales.isEmpty()) {
                                    toast("请完善信息后上报")
                                    return@onClick
                                }
                            } else {
                                if (daySalesAmount.isEmpty()) {
                                    toast("请完善信息后上报")
                                    return@onClick
                                }
                            }
                            bean.reportDate = dayDate
                            bean.packageNum = daySales
                            bean.salesVolume = daySalesAmount

                            dataList.add(bean)
                        }
                    }
                    "2" -> {
                        val weekDate = childAt.findViewById<EditText>(R.id.et_week).text.toString()
                        val weekSales = childAt.findViewById<EditText>(R.id.et_week_sales).text.toString()
                        val weekSalesAmount = childAt.findViewById<EditText>(R.id.et_sales_amount_week).text.toString()

                        if (!weekDate.isEmpty() || !weekSales.isEmpty() || !weekSalesAmount.isEmpty()) {
                            if (weekDate.isEmpty()) {
                                toast("请完善信息后上报")
                                return@onClick
                            }

                            if (isReportNum) {
                                if (weekSales.isEmpty()) {
                                    toast("请完善信息后上报")
                                    return@onClick
                                }
                            } else {
                                if (weekSalesAmount.isEmpty()) {
                                    toast("请完善信息后上报")
                                    return@onClick
                                }
                            }

                            // The week number lives in the tag of the week field, set by the week
                            // picker or when the row is prefilled or restored, and is read back
                            // here as text.
                            val text = childAt.findViewById<EditText>(R.id.et_week)
                            val s = text?.tag?.toString()
                            bean.week = s
                            // The field reads like "2024-03  第2周", so the part before the first
                            // space is the month, "2024-03"; restored rows use the same shape with
                            // reportDate first.
                            bean.reportDate = weekDate.split(" ")[0]
                            bean.packageNum = weekSales
                            bean.salesVolume = weekSalesAmount
                            // The displayed date range of the week is stored as slot, so a
                            // restored row can show it again.
                            bean.slot = childAt.findViewById<TextView>(R.id.tv_week).text.toString()

                            dataList.add(bean)
                        }
                    }
                    "3" -> {
                        val tenDate = childAt.findViewById<EditText>(R.id.et_ten_date).text.toString()
                        val ten = childAt.findViewById<EditText>(R.id.et_ten).text.toString()
                        val tenSales = childAt.findViewById<EditText>(R.id.et_ten_sales).text.toString()
                        val tenSalesAmount = childAt.findViewById<EditText>(R.id.et_sales_amount_ten).text.toString()

                        // As with day and week, this blank check includes the amount field, so a
                        // ten-day row with only an amount filled is checked, not skipped.
                        if (!tenDate.isEmpty() || !ten.isEmpty() || !tenSales.isEmpty() || !tenSalesAmount.isEmpty()) {
                            // A ten-day row needs both its month and its part name (上旬, 中旬 or 下旬)
                            // before the sales check.
                            if (tenDate.isEmpty() || ten.isEmpty()) {
                                toast("请完善信息后上报")
                                return@onClick
                            }

                            if (isReportNum) {
                                if (tenSales.isEmpty()) {
                                    toast("请完善信息后上报")
                                    return@onClick
                                }
                            } else {
                                if (tenSalesAmount.isEmpty()) {
                                    toast("请完善信息后上报")
                                    return@onClick
                                }
                            }

                            bean.reportDate = tenDate
                            bean.ten = ten
                            bean.packageNum = tenSales
                            bean.salesVolume = tenSalesAmount
                            // The range text is stored as slot, and a restored row shows it as is.
                            bean.slot = childAt.findViewById<TextView>(R.id.tv_ten_slot).text.toString()

                            dataList.add(bean)
                        }
                    }
                    "4" -> {
                        val monthDate = childAt.findViewById<EditText>(R.id.et_month).text.toString()
                        val monthSales = childAt.findViewById<EditText>(R.id.et_sales).text.toString()
                        val monthSalesAmount = childAt.findViewById<EditText>(R.id.et_sales_amount_month).text.toString()

                        // The amount field is part of this blank check, so a month row with
                        // only an amount filled is checked, not skipped.
                        if (!monthDate.isEmpty() || !monthSales.isEmpty() || !monthSalesAmount.isEmpty()) {
                            if (monthDate.isEmpty()) {
                                toast("请完善信息后上报")
                                return@onClick
                            }

                            if (isReportNum) {
                                if (monthSales.isEmpty()) {
                                    toast("请完善信息后上报")
                                    return@onClick
                                }
                            } else {
                                if (monthSalesAmount.isEmpty()) {
                                    toast("请完善信息后上报")
                                    return@onClick
                                }
                            }

                            bean.reportDate = monthDate
                            bean.packageNum = monthSales
                            bean.salesVolume = monthSalesAmount

                            dataList.add(bean)
                        }
                    }
                }
            }
            // The result is set only when at least one row was filled; otherwise a toast says the
            // data is empty and the screen stays open.
            if (dataList.size > 0) {
                salesBean.salesReportList = dataList
                val intent = Intent()
                // The cast picks the Serializable overload of putExtra, so the caller reads the
                // bean back under the same "salesBean" key.
                intent.putExtra("salesBean", salesBean as Serializable)
                setResult(Activity.RESULT_OK, intent)
                finish()
            } else {
                toast("数据为空，无法完成上报")
            }
        }
    }

    /**
     * Appends picker data for last, current and next year; it runs once from onCreate, and a
     * second call would append another three years.
     */
    fun initSelectWeekData() {

        // The year comes from formatting today with "yyyy", so a current year of 2024 gives the
        // years 2023, 2024 and 2025.
        val yearOfInt = sdfY.format(Date()).toInt()//当天年份
        val lastYearOfInt = yearOfInt - 1
        val nextYearOfInt = yearOfInt + 1
        weekOptions1Items.add(lastYearOfInt.toString())
        weekOptions1Items.add(yearOfInt.toString())
        weekOptions1Items.add(nextYearOfInt.toString())

        // Each year gets its own list of month labels "1" to "12", since the picker takes one
        // second-level list per first-level item.
        val weekOptions2Items_01 = ArrayList<String>()
        val weekOptions2Items_02 = ArrayList<String>()
        val weekOptions2Items_03 = ArrayList<String>()

        for (i in 1..12) {
            weekOptions2Items_01.add(i.toString())
            weekOptions2Items_02.add(i.toString())
            weekOptions2Items_03.add(i.toString())
        }
        weekOptions2Items.add(weekOptions2Items_01)
        weekOptions2Items.add(weekOptions2Items_02)
        weekOptions2Items.add(weekOptions2Items_03)
        // Called in the same order as the years were added, so the week lists line up with
        // weekOptions1Items by index.
        getWeekByYearAndMonth(lastYearOfInt)
        getWeekByYearAndMonth(yearOfInt)
        getWeekByYearAndMonth(nextYearOfInt)
    }

    /**
     * Builds one year's third level: for each month, labels "第1周" up to the week count
     * WeekUtils.getWeekOfMonth gives for that year and zero-based month, then appends the year's
     * twelve lists to weekOptions3Items.
     */
    fun getWeekByYearAndMonth(year: Int) {
        val weekOptions3Items_X = ArrayList<ArrayList<String>>()
        for (i in 1..12) {//月
            val weekNum = WeekUtils.getWeekOfMonth(year, i - 1)//月中周数
            val weekOptions3Items_01 = ArrayList<String>()
            for (j in 1..weekNum) {//周
                weekOptions3Items_01.add("第" + j + "周")
            }
            weekOptions3Items_X.add(weekOptions3Items_01)
        }
        weekOptions3Items.add(weekOptions3Items_X)
    }

    /**
     * Inflates a month row into view and wires it up. needBack refills it from bean,
     * showCurrentDate puts in this month, and both false leave it blank; needBack runs second, so
     * saved values win if both are set.
     */
    fun showSelectMonth(bean: SalesReportBean?, needBack: Boolean, showCurrentDate: Boolean) {
        view = LayoutInflater.from(this).inflate(R.layout.layout_sales_report_month_item, null)
        val holderMonth = MonthLayoutViewHolder()
        holderMonth.etMonth = view?.findViewById(R.id.et_month)
        holderMonth.etSales = view?.findViewById(R.id.et_sales)
        holderMonth.ivMonthDelete = view?.findViewById(R.id.iv_month_delete)
        holderMonth.layoutMonth = view?.findViewById(R.id.layout_month)
        holderMonth.tvSaleUnit = view?.findViewById(R.id.tv_sale_unit_month)
        holderMonth.etSaleAmount = view?.findViewById(R.id.et_sales_amount_month)


        holderMonth.layoutSaleMonth = view?.findViewById(R.id.layout_sale_month)
        holderMonth.layoutSaleAmountMonth = view?.findViewById(R.id.layout_sale_amount_month)

        holderMonth.tvSaleUnit?.text = "销量（" + salesBean.packageUnit + "）:"
        // Type "1" hides the amount block and type "2" hides the quantity block, so the user only
        // sees the field the save will require.
        when (salesBean.type) {
            "1" -> {
                holderMonth.layoutSaleAmountMonth?.visibility = View.GONE
            }
            "2" -> {
                holderMonth.layoutSaleMonth?.visibility = View.GONE
            }
        }

        if (showCurrentDate) {
            val month = sdfYM.format(Date())
            holderMonth.etMonth?.setText(month)
        }
        if (needBack) {
            holderMonth.etMonth?.setText(bean?.reportDate)
            holderMonth.etSales?.setText(bean?.packageNum)
            holderMonth.etSaleAmount?.setText(bean?.salesVolume)
        }
        // Removing a row then calls deletable, so when one row is left its delete icon is hidden
        // again.
        holderMonth.ivMonthDelete?.onClick {
            findViewById<LinearLayout>(R.id.layout_content).removeView(holderMonth.layoutMonth)
            deletable()
        }
        // The month picker is shared with ten-day rows, so the listener is set again on each tap
        // to write into this row only.
        holderMonth.etMonth?.onClick {
            pvYM.setOnTimeSelectListener { date ->
                holderMonth.etMonth?.setText(sdfYM.format(date))
            }
            pvYM.show()
        }
    }

    /**
     * Inflates a ten-day row; year and month are locals captured by both click handlers, so the
     * range text can be rebuilt whenever the month or the part changes.
     */
    fun showSelectTen(bean: SalesReportBean?, needBack: Boolean, showCurrentDate: Boolean) {
        // Empty until the current period is shown or a month is picked; a restored row keeps them
        // empty, so choosing a part there updates only the part name.
        var year = ""
        var month = ""
        view = LayoutInflater.from(this).inflate(R.layout.layout_sales_report_ten_item, null)
        val tenLayoutViewHolder = TenLayoutViewHolder()
        tenLayoutViewHolder.etTen = view?.findViewById(R.id.et_ten)
        tenLayoutViewHolder.tvTenSlot = view?.findViewById(R.id.tv_ten_slot)
        tenLayoutViewHolder.etTenDate = view?.findViewById(R.id.et_ten_date)
        tenLayoutViewHolder.etTenSales = view?.findViewById(R.id.et_ten_sales)
        tenLayoutViewHolder.layoutTenSlot = view?.findViewById(R.id.layout_ten_slot)
        tenLayoutViewHolder.layoutTen = view?.findViewById(R.id.layout_ten)
        tenLayoutViewHolder.ivTenDelete = view?.findViewById(R.id.iv_ten_delete)
        tenLayoutViewHolder.etSaleAmount = view?.findViewById(R.id.et_sales_amount_ten)
        tenLayoutViewHolder.tvSaleUnit = view?.findViewById(R.id.tv_sale_unit_ten)
        tenLayoutViewHolder.layoutSaleTen = view?.findViewById(R.id.layout_sale_ten)
        tenLayoutViewHolder.layoutSaleAmountTen = view?.findViewById(R.id.layout_sale_amount_ten)

        tenLayoutViewHolder.tvSaleUnit?.text = "销量（" + salesBean.packageUnit + "）:"
        when (salesBean.type) {
            "1" -> {
                tenLayoutViewHolder.layoutSaleAmountTen?.visibility = View.GONE
            }
            "2" -> {
                tenLayoutViewHolder.layoutSaleTen?.visibility = View.GONE
            }
        }

        // Index of the chosen part (0 上旬, 1 中旬, 2 下旬), used to preselect the part picker; day 15
        // of today falls in 11..20 and gives slot 1.
        var slot = 0
        if (showCurrentDate) {
            //显示旬
            val yearOfInt = SimpleDateFormat("yyyy").format(Date()).toInt()
            val monthOfInt = SimpleDateFormat("MM").format(Date()).toInt()
            val yMonth = SimpleDateFormat("yyyy-MM").format(Date())
            val ChinaMonth = SimpleDateFormat("yyyy年MM月").format(Date())
            val day = SimpleDateFormat("dd").format(Date()).toInt()
            tenLayoutViewHolder.layoutTenSlot?.visibility = View.VISIBLE
            tenLayoutViewHolder.etTenDate?.setText(yMonth)
            year = yearOfInt.toString()
            month = monthOfInt.toString()
            if (day in 1..10) {
                //上旬
                slot = 0
                tenLayoutViewHolder.etTen?.setText("上旬")
                tenLayoutViewHolder.tvTenSlot?.setText(ChinaMonth + "1日至" + ChinaMonth + "10日")
            } else if (day in 11..20) {
                //中旬
                slot = 1
                tenLayoutViewHolder.etTen?.setText("中旬")
                tenLayoutViewHolder.tvTenSlot?.setText(ChinaMonth + "11日至" + ChinaMonth + "20日")
            } else {
                //下旬
                slot = 2
                tenLayoutViewHolder.etTen?.setText("下旬")
                // The last part ends on the month's real last day, so February 2024 gives
                // "2024年02月21日至2024年02月29日".
                tenLayoutViewHolder.tvTenSlot?.setText(ChinaMonth + "21日至" + ChinaMonth + getLastDayOfMonth(yearOfInt, monthOfInt) + "日")
            }
        }
        if (needBack) {
            tenLayoutViewHolder.etTen?.setText(bean?.ten)
            tenLayoutViewHolder.tvTenSlot?.text = bean?.slot
            tenLayoutViewHolder.etTenDate?.setText(bean?.reportDate)
            tenLayoutViewHolder.etTenSales?.setText(bean?.packageNum)
            // The range row is made visible because a restored row brings its saved slot text.
            tenLayoutViewHolder.layoutTenSlot?.visibility = View.VISIBLE
            tenLayoutViewHolder.etSaleAmount?.setText(bean?.salesVolume)
        }
        tenLayoutViewHolder.ivTenDelete?.onClick {
            val layoutContent = findViewById<LinearLayout>(R.id.layout_content)
            layoutContent.removeView(tenLayoutViewHolder.layoutTen)
            deletable()
        }

        // Picking a month stores the year and an unpadded month, so "03" becomes "3"; the range is
        // rebuilt only when the part field holds one of the three names, and otherwise it is left
        // unchanged.
        tenLayoutViewHolder.etTenDate?.onClick {
            pvYM.setOnTimeSelectListener { date ->
                tenLayoutViewHolder.etTenDate?.setText(sdfYM.format(date))
                year = sdfY.format(date)
                month = SimpleDateFormat("MM").format(date).toInt().toString()
                val t = arrayListOf("上旬", "中旬", "下旬").indexOf(tenLayoutViewHolder.etTen?.text.toString())
                if (t >= 0) {
                    tenLayoutViewHolder.tvTenSlot?.text = tenSlotText(year.toInt(), month.toInt(), t)
                    tenLayoutViewHolder.layoutTenSlot?.visibility = View.VISIBLE
                }
            }
            pvYM.show()
        }
        tenLayoutViewHolder.etTen?.onClick {
            val tenItems = arrayListOf("上旬", "中旬", "下旬")
            // A new single-column picker is made on each tap, preselected with the last part
            // chosen in this row.
            val tenPicker = OptionsPickerView<String>(this)
            tenPicker.setPicker(tenItems)
            tenPicker.setSelectOptions(slot)
            tenPicker.setOnoptionsSelectListener { options1, _, _ ->
                slot = options1
                tenLayoutViewHolder.etTen?.setText(tenItems[options1])
                val yearOfInt = year.toIntOrNull()
                val monthOfInt = month.toIntOrNull()
                // 年月未知时只更新旬，不更新时间段
                if (yearOfInt != null && monthOfInt != null) {
                    tenLayoutViewHolder.tvTenSlot?.text = tenSlotText(yearOfInt, monthOfInt, options1)
                    tenLayoutViewHolder.layoutTenSlot?.visibility = View.VISIBLE
                }
            }
            tenPicker.show()
        }


    }

    /**
     * Returns the last day of the given month (1 to 12) as two digits, so year 2023, month 2 gives
     * "28".
     */
    fun getLastDayOfMonth(year: Int, month: Int): String {
        val cal = Calendar.getInstance()
        // Setting the day to 1 before the month keeps the month from rolling over: on the 31st,
        // setting April would otherwise land in May.
        cal.set(Calendar.DAY_OF_MONTH, 1)
        cal.set(Calendar.YEAR, year)
        cal.set(Calendar.MONTH, month - 1)
        cal.set(Calendar.DAY_OF_MONTH,
                cal.getActualMaximum(Calendar.DAY_OF_MONTH))
        return SimpleDateFormat("dd").format(cal.time)
    }

    /** The date range of ten-day part option (0 上旬, 1 中旬, 2 下旬) of the given month (1 to 12). */
    private fun tenSlotText(year: Int, month: Int, option: Int): String {
        // The month is padded to two digits so the range reads like the "yyyy年MM月" form:
        // month 3 gives "03月".
        val yearMonthChinese = year.toString() + "年" + String.format("%02d", month) + "月"
        // Options 0 and 1 give fixed ranges and any other value gives the last part; (2023, 11, 1)
        // gives "2023年11月11日至2023年11月20日".
        return when (option) {
            0 -> yearMonthChinese + "1日至" + yearMonthChinese + "10日"
            1 -> yearMonthChinese + "11日至" + yearMonthChinese + "20日"
            else -> yearMonthChinese + "21日至" + yearMonthChinese + getLastDayOfMonth(year, month) + "日"
        }
    }

    /**
     * Inflates a week row; the week field shows "yyyy-MM  第n周", its tag holds n, and the slot text
     * shows the week's first and last dates in the Chinese form.
     */
    fun showSelectWeek(bean: SalesReportBean?, needBack: Boolean, showCurrentDate: Boolean) {
        view = LayoutInflater.from(this).inflate(R.layout.layout_sales_report_week_item, null)
        val holder = WeekLayoutViewHolder()
        holder.etWeek = view?.findViewById(R.id.et_week)
        holder.tvWeek = view?.findViewById(R.id.tv_week)
        holder.layoutWeekSlot = view?.findViewById(R.id.layout_time_slot)
        holder.etWeekSales = view?.findViewById(R.id.et_week_sales)
        holder.ivWeekDelete = view?.findViewById(R.id.iv_week_delete)
        holder.layoutWeek = view?.findViewById(R.id.layout_week)
        holder.tvSaleUnit = view?.findViewById(R.id.tv_sale_unit_week)
        holder.etSaleAmount = view?.findViewById(R.id.et_sales_amount_week)

        holder.layoutSaleWeek = view?.findViewById(R.id.layout_sale_week)
        holder.layoutSaleAmountWeek = view?.findViewById(R.id.layout_sale_amount_week)

        holder.tvSaleUnit?.text = "销量（" + salesBean.packageUnit + "）:"
        when (salesBean.type) {
            "1" -> {
                holder.layoutSaleAmountWeek?.visibility = View.GONE
            }
            "2" -> {
                holder.layoutSaleWeek?.visibility = View.GONE
            }
        }

        if (showCurrentDate) {
            //显示当周
            val month = sdfYM.format(Date())
            holder.layoutWeekSlot?.visibility = View.VISIBLE
            val yearOfInt = SimpleDateFormat("yyyy").format(Date()).toInt()
            // The week and month come from WeekUtils for today and are turned into zero-based
            // indexes for the range lookups.
            val nowWeekOfMonth = WeekUtils.getWeekOfMonth()//当前是第几周

            holder.etWeek?.setText(month + "  第" + nowWeekOfMonth + "周")
            holder.etWeek?.tag = nowWeekOfMonth

            val nowMonth = WeekUtils.getMonthOfYear()
            val weekDayList = WeekUtils.getFirstDayOfWeekInMonthNotCrossMonth(yearOfInt, nowMonth - 1, nowWeekOfMonth - 1)
            val lastDayList = WeekUtils.getEndDayOfWeekInMonthNotCrossMonth(yearOfInt, nowMonth - 1, nowWeekOfMonth - 1)
            val slotText = sdf.format(weekDayList) + "至" + sdf.format(lastDayList)
            holder.tvWeek?.text = slotText
        }
        if (needBack) {
            // Restored rows rebuild the label from reportDate and week; the save takes the part
            // before the first space, so it gets reportDate back.
            holder.etWeek?.setText(bean?.reportDate + " 第" + bean?.week + "周")
            holder.tvWeek?.text = bean?.slot
            holder.etWeek?.tag = bean?.week
            holder.etWeekSales?.setText(bean?.packageNum)
            holder.etSaleAmount?.setText(bean?.salesVolume)
            holder.layoutWeekSlot?.visibility = View.VISIBLE
        }
        holder.ivWeekDelete?.onClick {
            val layoutContent = findViewById<LinearLayout>(R.id.layout_content)
            layoutContent.removeView(holder.layoutWeek)
            deletable()
        }
        holder.etWeek?.onClick {
            // All week rows share the week picker, so its listener is set again on each tap to
            // write into this row.
            pvOptions.setOnoptionsSelectListener { options1, option2, options3 ->
                val yearOfInt = weekOptions1Items[options1].toInt()
                // The month is read from the chosen year's list, and options3 is the zero-based
                // week index; year index 1, month index 2 and week index 1 give "2024-03  第2周"
                // when the current year is 2024.
                val monthOfInt = weekOptions2Items[options1][option2].toInt()
                val weekNum = options3 + 1
                holder.etWeek?.setText(yearOfInt.toString() + "-" + String.format("%02d", monthOfInt) + "  第" + weekNum + "周")
                holder.etWeek?.tag = weekNum
                val startWeekDay = WeekUtils.getFirstDayOfWeekInMonthNotCrossMonth(yearOfInt, monthOfInt - 1, options3)
                val lastWeekDay = WeekUtils.getEndDayOfWeekInMonthNotCrossMonth(yearOfInt, monthOfInt - 1, options3)
                holder.tvWeek?.text = sdf.format(startWeekDay) + "至" + sdf.format(lastWeekDay)
                holder.layoutWeekSlot?.visibility = View.VISIBLE
            }
            pvOptions.show()
        }
    }

    /**
     * Inflates a day row; the day field holds a "yyyy-MM-dd" date from today, the saved report or
     * the day picker.
     */
    fun showSelectDay(bean: SalesReportBean?, needBack: Boolean, showCurrentDate: Boolean) {
        view = LayoutInflater.from(this).inflate(R.layout.layout_sales_report_day_item, null)
        val holderDay = DayLayoutViewHolder()
        holderDay.etDay = view?.findViewById(R.id.et_day)
        holderDay.etDaySales = view?.findViewById(R.id.et_day_sales)
        holderDay.layoutDay = view?.findViewById(R.id.layout_day)
        holderDay.ivDayDelete = view?.findViewById(R.id.iv_day_delete)
        holderDay.tvSaleUnit = view?.findViewById(R.id.tv_sale_unit_day)
        holderDay.etSaleAmount = view?.findViewById(R.id.et_sales_amount_day)

        holderDay.layoutSaleDay = view?.findViewById(R.id.layout_sale_day)
        holderDay.layoutSaleAmountDay = view?.findViewById(R.id.layout_sale_amount_day)

        holderDay.tvSaleUnit?.text = "销量（" + salesBean.packageUnit + "）:"
        when (salesBean.type) {
            "1" -> {
                holderDay.layoutSaleAmountDay?.visibility = View.GONE
            }
            "2" -> {
                holderDay.layoutSaleDay?.visibility = View.GONE
            }
        }

        if (showCurrentDate) {
            //显示当天
            val date = sdfYMD.format(Date())
            holderDay.etDay?.setText(date)
        }
        if (needBack) {
            holderDay.etDay?.setText(bean?.reportDate)
            holderDay.etDaySales?.setText(bean?.packageNum)
            holderDay.etSaleAmount?.setText(bean?.salesVolume)
        }
        holderDay.ivDayDelete?.onClick {
            val layoutContent = findViewById<LinearLayout>(R.id.layout_content)
            layoutContent.removeView(holderDay.layoutDay)
            deletable()
        }
        // All day rows share the day picker, so each tap points its listener at this row before
        // showing it.
        holderDay.etDay?.onClick {
            pvYMD.setOnTimeSelectListener { date ->
                holderDay.etDay?.setText(sdfYMD.format(date))
            }
            pvYMD.show()
        }
    }

    /**
     * Keeps at least one row on screen: with exactly one row its delete icon is hidden, with more
     * every row's icon is shown, and with none nothing changes.
     */
    fun deletable() {
        if (findViewById<LinearLayout>(R.id.layout_content).childCount > 0) {
            if (findViewById<LinearLayout>(R.id.layout_content).childCount == 1) {
                for (i in 0 until findViewById<LinearLayout>(R.id.layout_content).childCount) {
                    val childAt = findViewById<LinearLayout>(R.id.layout_content).getChildAt(i)
                    // The icon id depends on the strategy, because each row layout names its
                    // delete icon differently.
                    when (salesBean.strategy) {
                        //day
                        "1" -> {
                            childAt.findViewById<ImageView>(R.id.iv_day_delete).visibility = View.GONE
                        }//week
                        "2" -> {
                            childAt.findViewById<ImageView>(R.id.iv_week_delete).visibility = View.GONE
                        }//ten
                        "3" -> {
                            childAt.findViewById<ImageView>(R.id.iv_ten_delete).visibility = View.GONE
                        }//month
                        "4" -> {
                            childAt.findViewById<ImageView>(R.id.iv_month_delete).visibility = View.GONE
                        }
                    }
                }
            } else {
                for (i in 0 until findViewById<LinearLayout>(R.id.layout_content).childCount) {
                    val childAt = findViewById<LinearLayout>(R.id.layout_content).getChildAt(i)
                    when (salesBean.strategy) {
                        //day
                        "1" -> {
                            childAt.findViewById<ImageView>(R.id.iv_day_delete).visibility = View.VISIBLE
                        }//week
                        "2" -> {
                            childAt.findViewById<ImageView>(R.id.iv_week_delete).visibility = View.VISIBLE
                        }//ten
                        "3" -> {
                            childAt.findViewById<ImageView>(R.id.iv_ten_delete).visibility = View.VISIBLE
                        }//month
                        "4" -> {
                            childAt.findViewById<ImageView>(R.id.iv_month_delete).visibility = View.VISIBLE
                        }
                    }
                }
            }
        }
    }

    /**
     * Holds the views of one day row, looked up once so the click handlers can capture them; the
     * two block fields are the quantity and amount sections hidden by type.
     */
    class DayLayoutViewHolder {
        internal var etDay: EditText? = null
        internal var etDaySales: EditText? = null
        internal var layoutDay: LinearLayout? = null
        internal var ivDayDelete: ImageView? = null

        internal var tvSaleUnit: TextView? = null
        internal var etSaleAmount: EditText? = null

        internal var layoutSaleDay: LinearLayout? = null
        internal var layoutSaleAmountDay: LinearLayout? = null
    }

    /**
     * Views of a month row; layoutMonth is what the delete handler removes from layout_content.
     */
    class MonthLayoutViewHolder {
        internal var etMonth: EditText? = null
        internal var etSales: EditText? = null
        internal var ivMonthDelete: ImageView? = null
        internal var layoutMonth: LinearLayout? = null
        internal var tvSaleUnit: TextView? = null
        internal var etSaleAmount: EditText? = null

        internal var layoutSaleMonth: LinearLayout? = null
        internal var layoutSaleAmountMonth: LinearLayout? = null
    }

    /**
     * Views of a ten-day row, including the part field, its range text and the block that shows
     * the range.
     */
    class TenLayoutViewHolder {
        internal var etTen: EditText? = null
        internal var tvTenSlot: TextView? = null
        internal var etTenDate: EditText? = null
        internal var etTenSales: EditText? = null
        internal var layoutTenSlot: LinearLayout? = null
        internal var layoutTen: LinearLayout? = null
        internal var ivTenDelete: ImageView? = null
        internal var tvSaleUnit: TextView? = null
        internal var etSaleAmount: EditText? = null

        internal var layoutSaleTen: LinearLayout? = null
        internal var layoutSaleAmountTen: LinearLayout? = null
    }

    /**
     * Views of a week row; etWeek also carries the week number in its tag.
     */
    class WeekLayoutViewHolder {
        internal var etWeek: EditText? = null
        internal var tvWeek: TextView? = null
        internal var layoutWeekSlot: LinearLayout? = null
        internal var etWeekSales: EditText? = null

        internal var ivWeekDelete: ImageView? = null
        internal var layoutWeek: LinearLayout? = null
        internal var tvSaleUnit: TextView? = null
        internal var etSaleAmount: EditText? = null

        internal var layoutSaleWeek: LinearLayout? = null
        internal var layoutSaleAmountWeek: LinearLayout? = null
    }
}
