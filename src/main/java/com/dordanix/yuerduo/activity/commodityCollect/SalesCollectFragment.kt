/*
 * Builds an editable list of sales report rows for one SalesBean, one row per period, and hands
 * the filled rows back through a callback. salesBean.strategy picks the period kind: "1" day, "2"
 * week, "3" ten-day part and "4" month. salesBean.type picks whether a row asks for a count ("1")
 * or an amount ("2"). onCreate loads the bean, onCreateView wires the add button, and
 * onViewCreated builds the first rows and then the pickers. Each showSelect method inflates one
 * row into the shared theview field, and its caller must append that view to layout_content and
 * call deletable before another row is built. getDataToActivity later reads every row back by view
 * id.
 */
package com.dordanix.yuerduo.activity.commodityCollect

import android.annotation.SuppressLint
import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.dordanix.yuerduo.R
import com.dordanix.yuerduo.bean.SalesBean
import com.dordanix.yuerduo.bean.SalesReportBean
import com.dordanix.yuerduo.util.WeekUtils
import com.dorbeza.lightdialog.picker.OptionsPickerView
import com.dorbeza.lightdialog.picker.TimePickerView

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

import org.jetbrains.anko.onClick

/**
 * 销售上报信息写入Fragment
 *
 * @packageName com.dordanix.yuerduo.activity.commodityCollect
 */
class SalesCollectFragment : Fragment() {

    /** 结果集合**/
    val dataList = ArrayList<SalesReportBean>()

    /**SalesBean**/
    var salesBean = SalesBean()

    /**theView**/
    var theview: View? = null

    /**容器LinearLayout**/
    internal lateinit var layout_content: LinearLayout

    /**是否上报数量**/
    var isReportNum: Boolean = false

    /****月控件****/
    lateinit var pvYM: TimePickerView
    /****日控件****/
    lateinit var pvYMD: TimePickerView

    /** 周选择器***/
    lateinit var pvOptions: OptionsPickerView<String>

    /**
     * First picker column: three year strings, for last year, this year and next year, filled by
     * initSelectWeekData.
     */
    val weekOptions1Items = ArrayList<String>()
    /**
     * Second column: for each year index, the month strings "1" to "12", so a month is found as
     * weekOptions2Items[yearIndex][monthIndex].
     */
    val weekOptions2Items = ArrayList<ArrayList<String>>()
    /**
     * Third column: for each year and month, the labels "第1周" to "第n周", where n comes from
     * WeekUtils.getWeekOfMonth for that month.
     */
    val weekOptions3Items = ArrayList<ArrayList<ArrayList<String>>>()

    /**yyyy-MM-dd**/
    @SuppressLint("SimpleDateFormat")
    val sdfYMD = SimpleDateFormat("yyyy-MM-dd")

    /**yyyy年MM月dd日**/
    @SuppressLint("SimpleDateFormat")
    val sdf = SimpleDateFormat("yyyy年MM月dd日")

    /**yyyy-MM**/
    @SuppressLint("SimpleDateFormat")
    val sdfYM = SimpleDateFormat("yyyy-MM")

    /**年**/
    @SuppressLint("SimpleDateFormat")
    val sdfY = SimpleDateFormat("yyyy")

    /** 日容器viewholder **/
    class DayLayoutViewHolder {
        // layoutDay is the view that the delete icon removes from layout_content.
        internal var layoutDay: LinearLayout? = null
        internal var etDay: EditText? = null
        internal var etDaySales: EditText? = null
        internal var ivDayDelete: ImageView? = null
        internal var tvSaleUnit: TextView? = null
        internal var etSaleAmount: EditText? = null

        // Only one of these two sections stays visible when salesBean.type is "1" or "2"; any
        // other type leaves both shown.
        internal var layoutSaleDay: LinearLayout? = null
        internal var layoutSaleAmountDay: LinearLayout? = null
    }

    /** 周容器viewholder **/
    class WeekLayoutViewHolder {
        /**
         * tvWeek shows the date range of the chosen week, and etWeek's tag carries the week number
         * that getDataToActivity reads.
         */
        internal var layoutWeek: LinearLayout? = null
        internal var etWeek: EditText? = null
        internal var tvWeek: TextView? = null
        internal var layoutWeekSlot: LinearLayout? = null
        internal var etWeekSales: EditText? = null
        internal var ivWeekDelete: ImageView? = null
        internal var tvSaleUnit: TextView? = null
        internal var etSaleAmount: EditText? = null

        internal var layoutSaleWeek: LinearLayout? = null
        internal var layoutSaleAmountWeek: LinearLayout? = null
    }

    /** 旬容器viewholder **/
    class TenLayoutViewHolder {
        /**
         * etTenDate holds the year and month, etTen holds one of "上旬", "中旬" or "下旬", and tvTenSlot
         * holds the matching date range.
         */
        internal var layoutTen: LinearLayout? = null
        internal var etTen: EditText? = null
        internal var tvTenSlot: TextView? = null
        internal var etTenDate: EditText? = null
        internal var etTenSales: EditText? = null
        internal var layoutTenSlot: LinearLayout? = null
        internal var ivTenDelete: ImageView? = null
        internal var tvSaleUnit: TextView? = null
        internal var etSaleAmount: EditText? = null

        internal var layoutSaleTen: LinearLayout? = null
        internal var layoutSaleAmountTen: LinearLayout? = null
    }

    /** 月容器viewholder **/
    class MonthLayoutViewHolder {
        /**
         * layoutMonth is the view that the month delete icon removes from layout_content.
         */
        internal var layoutMonth: LinearLayout? = null
        internal var etMonth: EditText? = null
        internal var etSales: EditText? = null
        internal var ivMonthDelete: ImageView? = null
        internal var tvSaleUnit: TextView? = null
        internal var etSaleAmount: EditText? = null

        internal var layoutSaleMonth: LinearLayout? = null
        internal var layoutSaleAmountMonth: LinearLayout? = null
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Fragment arguments under the key "saleBean" take priority; otherwise the bean comes from
        // the host activity's intent extra "salesBean". Either source must hold a SalesBean, since
        // casting null to the non-null type throws.
        if (arguments != null) {
            salesBean = arguments!!.get("saleBean") as SalesBean
        } else {
            salesBean = activity.intent.getSerializableExtra("salesBean") as SalesBean
        }
        // Only type "1" turns on count mode; every other type leaves isReportNum false, so
        // getDataToActivity then requires an amount.
        if ("1" == salesBean!!.type) {
            isReportNum = true
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The title bar and confirm button of this shared layout are hidden. Data leaves the
        // fragment only through getDataToActivity.
        val view = inflater.inflate(R.layout.activity_sales_report, container, false)
        layout_content = view.findViewById(R.id.layout_content)

        view.findViewById<RelativeLayout>(R.id.topLayout).visibility = View.GONE
        view.findViewById<Button>(R.id.btn_ok).visibility = View.GONE

        // The add button builds a blank row with nothing echoed and no date filled in. An unknown
        // strategy builds no new row, so theview keeps whatever it held before.
        view.findViewById<LinearLayout>(R.id.layout_add).onClick {
            when (salesBean!!.strategy) {
                "1" -> // 日
                    showSelectDay(null, false, false)
                "2" -> // 周
                    showSelectWeek(null, false, false)
                "3" -> // 旬
                    showSelectTen(null, false, false)
                "4" -> // 月
                    showSelectMonth(null, false, false)
                else -> {
                }
            }
            // showSelect methods inflate without a parent, so the row only appears once it is
            // added here. deletable then shows the delete icons again, because there are now at
            // least two rows.
            view.findViewById<LinearLayout>(R.id.layout_content).addView(theview)
            deletable()
        }
        return view
    }

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Saved reports are echoed back one row per bean, in list order, with needBack true so
        // each row's fields come from its bean.
        if (salesBean.salesReportList.size > 0) {
            // 回显已有数据
            for (bean in salesBean.salesReportList) {
                when (salesBean.strategy) {
                    "1" -> showSelectDay(bean, true, false)
                    "2" -> showSelectWeek(bean, true, false)
                    "3" -> showSelectTen(bean, true, false)
                    "4" -> showSelectMonth(bean, true, false)
                    else -> {
                    }
                }
                view?.findViewById<LinearLayout>(R.id.layout_content)?.addView(theview)
                deletable()
            }
        } else {
            // 新增一条并填充当前日期
            when (salesBean.strategy) {
                "1" -> showSelectDay(null, false, true)
                "2" -> showSelectWeek(null, false, true)
                "3" -> showSelectTen(null, false, true)
                "4" -> showSelectMonth(null, false, true)
                else -> {
                }
            }
            view?.findViewById<LinearLayout>(R.id.layout_content)?.addView(theview)
            deletable()
        }
        // The pickers are built only after the rows. The row click handlers use pvOptions, pvYM
        // and pvYMD only when tapped, by which time these lateinit fields are set.
        initSelectWeekData()
        pvOptions = OptionsPickerView(context)
        pvOptions.setPicker(weekOptions1Items, weekOptions2Items, weekOptions3Items, true)
        pvOptions.setCyclic(false, true, true)
        // Index 1 is the current year in the three-year list; the month and week of the month are
        // converted to zero-based column indexes.
        pvOptions.setSelectOptions(1, WeekUtils.getMonthOfYear() - 1, WeekUtils.getWeekOfMonth() - 1)
        val year = Calendar.getInstance().get(Calendar.YEAR)
        pvYMD = TimePickerView(context, TimePickerView.Type.YEAR_MONTH_DAY)
        // Both date pickers allow the ten years before the current year, up to the current year.
        pvYMD.setRange(year - 10, year)
        pvYMD.setTime(Date())
        pvYMD.setCyclic(true)
        pvYMD.setCancelable(true)
        pvYM = TimePickerView(context, TimePickerView.Type.YEAR_MONTH)
        pvYM.setRange(year - 10, year)
        pvYM.setTime(Date())
        pvYM.setCyclic(true)
        pvYM.setCancelable(true)
    }

    /**
     * 回调数据 *
     */
    fun getDataToActivity(showMsg: Boolean, callBack: FragmentCallBack) {
        // dataList is rebuilt on every call, and the bean's list is pointed at it first. If no row
        // qualifies, the callback therefore gets an empty list instead of the previously echoed
        // reports.
        dataList.clear()
        salesBean!!.salesReportList = dataList
        val childCount = layout_content!!.childCount
        // Rows are read in display order, so the order of children becomes the order of the
        // reports.
        for (i in 0..childCount - 1) {
            val view = layout_content!!.getChildAt(i)
            val bean = SalesReportBean()
            // In count mode each report carries the bean's package and base units. In amount mode
            // packageUnit is blank and baseUnit keeps its default.
            if (isReportNum) {
                bean.packageUnit = (salesBean!!.packageUnit)
                bean.baseUnit = (salesBean!!.baseUnit)
            } else {
                bean.packageUnit = ""
            }
            when (salesBean!!.strategy) {
                "1" -> // 日
                {
                    val reportDate = view.findViewById<EditText>(R.id.et_day).text.toString()
                    val salesNumber = view.findViewById<EditText>(R.id.et_day_sales).text.toString()
                    val salesAmount = view.findViewById<EditText>(R.id.et_sales_amount_day).text.toString()
                    // A fully empty row is skipped, and so is a row with no date. A dated row is
                    // kept only if its mode field is filled. For example, in count mode a row with
                    // a date, an empty count and amount "5" is dropped.
                    if (reportDate.isEmpty() && salesNumber.isEmpty() && salesAmount.isEmpty()) {
                        continue
                    }
                    // 日期 非空
                    if (reportDate.isNotEmpty()) {
                        // 销售包装 为空
                        if (isReportNum && salesNumber.isEmpty()) {
                            continue
                        }
                        // 销售金额为空
                        if (!isReportNum && salesAmount.isEmpty()) {
                            continue
                        }
                        bean.reportDate = reportDate
                        bean.packageNum = salesNumber
                        bean.salesVolume = salesAmount
                        dataList.add(bean)
                    }
                }
                "2" -> // 周
                {
                    val reportDate = view.findViewById<EditText>(R.id.et_week).text.toString()
                    val salesNumber = view.findViewById<EditText>(R.id.et_week_sales).text.toString()
                    val salesAmount = view.findViewById<EditText>(R.id.et_sales_amount_week).text.toString()
                    if (reportDate.isEmpty() && salesNumber.isEmpty() && salesAmount.isEmpty()) {
                        continue
                    }
                    // 日期 非空
                    if (reportDate.isNotEmpty()) {
                        // 销售包装 为空
                        if (isReportNum && salesNumber.isEmpty()) {
                            continue
                        }
                        // 销售金额为空
                        if (!isReportNum && salesAmount.isEmpty()) {
                            continue
                        }
                        // The tag holds the week number set by the prefill, the echo or the
                        // picker, and it is read back as text. A row without a tag stores null.
                        var week = view.findViewById<EditText>(R.id.et_week)
                        bean.week = week?.tag?.toString() ?: null
                        // The field reads "yyyy-MM  第n周", and splitting on single spaces leaves
                        // the year-month at index 0. This works for both the double space of the
                        // prefill and the single space of the echo.
                        bean.reportDate = reportDate.split(" ")[0]
                        bean.packageNum = salesNumber
                        bean.salesVolume = salesAmount
                        bean.slot = view.findViewById<TextView>(R.id.tv_week).text.toString()
                        dataList.add(bean)
                    }
                }
                "3" -> // 旬
                {
                    val reportDate = view.findViewById<EditText>(R.id.et_ten_date).text.toString()
                    val ten = view.findViewById<EditText>(R.id.et_ten).text.toString()
                    val salesNumber = view.findViewById<EditText>(R.id.et_ten_sales).text.toString()
                    val salesAmount = view.findViewById<EditText>(R.id.et_sales_amount_ten).text.toString()
                    // A ten-day row needs both the year-month and the part chosen before it
                    // counts. Only those two and the count decide whether the row is skipped as
                    // empty.
                    if (reportDate.isEmpty() && ten.isEmpty() && salesNumber.isEmpty()) {
                        continue
                    }
                    // 日期 非空
                    if (reportDate.isNotEmpty()) {
                        // 上中下旬 非空
                        if (ten.isNotEmpty()) {
                            // 销售包装 为空
                            if (isReportNum && salesNumber.isEmpty()) {
                                continue
                            }
                            // 销售金额为空
                            if (!isReportNum && salesAmount.isEmpty()) {
                                continue
                            }
                            bean.reportDate = reportDate
                            bean.ten = ten
                            bean.packageNum = salesNumber
                            bean.salesVolume = salesAmount
                            // The slot saved is the displayed range text, which the echo path puts
                            // back into tvTenSlot unchanged.
                            bean.slot = view.findViewById<TextView>(R.id.tv_ten_slot).text.toString()
                            dataList.add(bean)
                        }
                    }
                }
                "4" -> // 月
                {
                    val reportDate = view.findViewById<EditText>(R.id.et_month).text.toString()
                    val salesNumber = view.findViewById<EditText>(R.id.et_sales).text.toString()
                    val salesAmount = view.findViewById<EditText>(R.id.et_sales_amount_month).text.toString()
                    // For month rows only the date and the count decide the empty-row skip; the
                    // required-field checks below still apply as in the other modes.
                    if (reportDate.isEmpty() && salesNumber.isEmpty()) {
                        continue
                    }
                    // 日期 非空
                    if (reportDate.isNotEmpty()) {
                        // 销售包装 为空
                        if (isReportNum && salesNumber.isEmpty()) {
                            continue
                        }
                        // 销售金额为空
                        if (!isReportNum && salesAmount.isEmpty()) {
                            continue
                        }
                        bean.reportDate = reportDate
                        bean.packageNum = salesNumber
                        bean.salesVolume = salesAmount
                        dataList.add(bean)
                    }
                }
                else -> {
                }
            }// 不添加空数据
        }
        // salesReportList already refers to dataList from the start of the loop, so the bean
        // always carries exactly the rows collected on this call.
        if (dataList!!.size > 0) {
            salesBean!!.salesReportList = (dataList)
        }
        // The callback receives the fragment's own salesBean object, so changes made by the
        // receiver are seen by this fragment too.
        return callBack.getData(salesBean)
    }

    /**
     * 初始化周对应的日期区间*
     */
    fun initSelectWeekData() {
        // The year comes from today's date. The lists are cleared first, so a repeated call does
        // not shift the year indexes that the three columns share.
        val year = sdfY.format(Date()).toInt()
        weekOptions1Items.clear()
        weekOptions2Items.clear()
        weekOptions3Items.clear()
        weekOptions1Items.add((year - 1).toString())
        weekOptions1Items.add(year.toString())
        weekOptions1Items.add((year + 1).toString())
        val options2Items_01 = ArrayList<String>()
        val options2Items_02 = ArrayList<String>()
        val options2Items_03 = ArrayList<String>()
        for (j in 1..12) {
            options2Items_01.add(j.toString())
            options2Items_02.add(j.toString())
            options2Items_03.add(j.toString())
        }
        weekOptions2Items.add(options2Items_01)
        weekOptions2Items.add(options2Items_02)
        weekOptions2Items.add(options2Items_03)

        // 去年
        getWeekByYearAndMonth(year - 1)
        // 获取今年每个月的周的集合
        getWeekByYearAndMonth(year)
        // 明年
        getWeekByYearAndMonth(year + 1)
    }

    /**
     * 获取指定年的每个月的周数量 *
     */
    fun getWeekByYearAndMonth(year: Int) {
        // For each month 1 to 12, WeekUtils.getWeekOfMonth is called with the zero-based month,
        // and its result sets the number of labels. A result of 5 gives "第1周" to "第5周"; a result
        // below 1 gives an empty list.
        val options3Items_X = ArrayList<ArrayList<String>>()
        for (j in 1..12) {
            val maxWeekNumOfMonth = WeekUtils.getWeekOfMonth(year, j - 1)
            val options3Items_01 = ArrayList<String>()
            for (i in 1..maxWeekNumOfMonth) {
                options3Items_01.add("第" + i + "周")
            }
            options3Items_X.add(options3Items_01)
        }
        weekOptions3Items.add(options3Items_X)
    }

    /**
     * 月 *
     */
    fun showSelectMonth(bean: SalesReportBean?, needBack: Boolean, showCurrentDate: Boolean) {
        // The row is inflated without a parent and left in theview for the caller to attach.
        theview = LayoutInflater.from(context).inflate(R.layout.layout_sales_report_month_item, null)
        val holder = MonthLayoutViewHolder()
        holder.etMonth = theview?.findViewById(R.id.et_month)
        holder.etSales = theview?.findViewById(R.id.et_sales)
        holder.ivMonthDelete = theview?.findViewById(R.id.iv_month_delete)
        holder.layoutMonth = theview?.findViewById(R.id.layout_month)
        holder.tvSaleUnit = theview?.findViewById(R.id.tv_sale_unit_month)
        holder.etSaleAmount = theview?.findViewById(R.id.et_sales_amount_month)

        holder.layoutSaleMonth = theview?.findViewById(R.id.layout_sale_month)
        holder.layoutSaleAmountMonth = theview?.findViewById(R.id.layout_sale_amount_month)

        // The label always shows the package unit, whatever the report type.
        holder.tvSaleUnit?.text = "销量（" + salesBean!!.packageUnit + "）:"
        // Type "1" hides the amount section, type "2" hides the count section, and other types
        // show both.
        when (salesBean!!.type) {
        // 上报数量
            "1" -> holder.layoutSaleAmountMonth?.visibility = View.GONE
        // 上报金额
            "2" -> holder.layoutSaleMonth?.visibility = View.GONE
            else -> {
            }
        }
        // 自动填充
        if (showCurrentDate) {
            val month = sdfYM.format(Date())
            holder.etMonth?.setText(month)
        }
        // 读取回显数据
        if (needBack) {
            holder.etMonth?.setText(bean?.reportDate)
            holder.etSales?.setText(bean?.packageNum)
            holder.etSaleAmount?.setText(bean?.salesVolume)
        }
        // 删除操作
        holder.ivMonthDelete?.onClick {
            // `view` here is the fragment's root view. After the removal, deletable hides the last
            // icon if only one row is left.
            view?.findViewById<LinearLayout>(R.id.layout_content)?.removeView(holder.layoutMonth)
            deletable()
        }
        // 选择月份
        holder.etMonth?.onClick {
            // pvYM is shared by every month and ten-day row, so the listener is set again on each
            // tap and the date goes to the row last tapped.
            pvYM.setOnTimeSelectListener { date ->
                holder.etMonth?.setText(sdfYM.format(date))
            }
            pvYM.show()
        }
    }

    /**
     * 旬 *
     */
    fun showSelectTen(bean: SalesReportBean?, needBack: Boolean, showCurrentDate: Boolean) {
        // These per-row values are captured by the pickers below. They stay empty until a prefill
        // or a month pick, so a row that was only echoed does not recompute its range when the
        // part changes.
        var year = ""
        var month = ""
        theview = LayoutInflater.from(context).inflate(R.layout.layout_sales_report_ten_item, null)
        val holder = TenLayoutViewHolder()
        holder.etTen = theview?.findViewById(R.id.et_ten)
        holder.tvTenSlot = theview?.findViewById(R.id.tv_ten_slot)
        holder.etTenDate = theview?.findViewById(R.id.et_ten_date)
        holder.etTenSales = theview?.findViewById(R.id.et_ten_sales)
        holder.layoutTenSlot = theview?.findViewById(R.id.layout_ten_slot)
        holder.layoutTen = theview?.findViewById(R.id.layout_ten)
        holder.ivTenDelete = theview?.findViewById(R.id.iv_ten_delete)
        holder.etSaleAmount = theview?.findViewById(R.id.et_sales_amount_ten)
        holder.tvSaleUnit = theview?.findViewById(R.id.tv_sale_unit_ten)
        holder.layoutSaleTen = theview?.findViewById(R.id.layout_sale_ten)
        holder.layoutSaleAmountTen = theview?.findViewById(R.id.layout_sale_amount_ten)

        holder.tvSaleUnit?.text = "销量（" + salesBean!!.packageUnit + "）:"
        when (salesBean!!.type) {
            "1" -> holder.layoutSaleAmountTen?.visibility = View.GONE
            "2" -> holder.layoutSaleTen?.visibility = View.GONE
            else -> {
            }
        }
        /** 选中的旬 上旬为0 中旬为1 下旬为2 **/
        var selectT = 0
        if (showCurrentDate) {
            val yearOfInt = SimpleDateFormat("yyyy").format(Date()).toInt()
            val monthOfInt = SimpleDateFormat("MM").format(Date()).toInt()
            val yearAndMonth = SimpleDateFormat("yyyy-MM").format(Date())
            val yearAndMonthStr = SimpleDateFormat("yyyy年MM月").format(Date())
            val dayOfInt = SimpleDateFormat("dd").format(Date()).toInt()
            holder.layoutTenSlot?.visibility = View.VISIBLE
            holder.etTenDate?.setText(yearAndMonth)
            // X年X月
            year = yearOfInt.toString()
            month = monthOfInt.toString()
            // For example, day 15 falls in 11..20, so the part is "中旬" and the range runs from day
            // 11 to day 20 of the current month. Day 31 gives "下旬", ending on the month's last
            // day.
            if (dayOfInt in 1..10) {
                selectT = 0
                holder.etTen?.setText("上旬")
                // X月1日至X月10日
                holder.tvTenSlot?.text = yearAndMonthStr + "1日至" + yearAndMonthStr + "10日"
            } else if (dayOfInt in 11..20) {
                selectT = 1
                holder.etTen?.setText("中旬")
                // X月11日至X月20日
                holder.tvTenSlot?.text = yearAndMonthStr + "11日至" + yearAndMonthStr + "20日"
            } else {
                selectT = 2
                holder.etTen?.setText("下旬")
                // X月21日至月末
                holder.tvTenSlot?.text = yearAndMonthStr + "21日至" + yearAndMonthStr + getLastDayOfMonth(yearOfInt, monthOfInt) + "日"
            }
        }
        // Echoed rows show the saved range text as it was stored and keep the range section
        // visible.
        if (needBack) {
            holder.etTen?.setText(bean?.ten)
            holder.tvTenSlot?.text = bean?.slot
            holder.etTenDate?.setText(bean?.reportDate)
            holder.etTenSales?.setText(bean?.packageNum)
            // 自动填充日期区间
            holder.layoutTenSlot?.visibility = View.VISIBLE
            holder.etSaleAmount?.setText(bean?.salesVolume)
        }
        holder.ivTenDelete?.onClick {
            // The fragment's view is named explicitly here, so the removal reaches layout_content
            // of the fragment's root view.
            this@SalesCollectFragment.view?.findViewById<LinearLayout>(R.id.layout_content)?.removeView(holder.layoutTen)
            deletable()
        }

        // 选择年月
        holder.etTenDate?.onClick {
            // Picking a month stores the year and the month. The month is parsed as a number, so
            // "03" is stored as "3".
            pvYM.setOnTimeSelectListener { date ->
                holder.etTenDate?.setText(sdfYM.format(date))
                year = sdfY.format(date)
                month = SimpleDateFormat("MM").format(date).toInt().toString()
                // The range is rebuilt only when the row already shows one of the three part
                // labels; indexOf gives -1 otherwise, and the old text stays.
                val t = arrayListOf("上旬", "中旬", "下旬").indexOf(holder.etTen?.text.toString())
                if (t >= 0) {
                    holder.tvTenSlot?.text = tenSlotText(year.toInt(), month.toInt(), t)
                }
            }
            pvYM.show()
        }
        // 选择上中下旬
        holder.etTen?.onClick {
            val tenItems = arrayListOf("上旬", "中旬", "下旬")
            // A new part picker is made on each tap, opening at the last part chosen for this row.
            val pvTen = OptionsPickerView<String>(context)
            pvTen.setPicker(tenItems)
            pvTen.setCyclic(false)
            pvTen.setSelectOptions(selectT)
            pvTen.setOnoptionsSelectListener { options1, _, _ ->
                selectT = options1
                holder.etTen?.setText(tenItems[options1])
                // Without a known year and month, only the part label changes, and the range stays
                // as it was.
                if (year.isNotEmpty() && month.isNotEmpty()) {
                    holder.tvTenSlot?.text = tenSlotText(year.toInt(), month.toInt(), options1)
                    holder.layoutTenSlot?.visibility = View.VISIBLE
                }
            }
            pvTen.show()
        }
    }

    /**
     * 獲取某年某月的最後一天 *
     */
    fun getLastDayOfMonth(year: Int, month: Int): String {
        // The day is set to 1 before the year and month. Otherwise a current day such as 31 would
        // roll into the next month when the target month is shorter.
        val cal = Calendar.getInstance()
        cal.set(Calendar.DAY_OF_MONTH, 1)
        //设置年份
        cal.set(Calendar.YEAR, year)
        //设置月份
        cal.set(Calendar.MONTH, month - 1)
        //获取某月最大天数
        val lastDay = cal.getActualMaximum(Calendar.DAY_OF_MONTH)
        //设置日历中月份的最大天数
        cal.set(Calendar.DAY_OF_MONTH, lastDay)
        //格式化日期
        val lastDayOfMonth = SimpleDateFormat("dd").format(cal.getTime())
        // The day is formatted as "dd", so it is always two digits; a non-leap February gives
        // "28".
        return lastDayOfMonth
    }

    /** The date range of ten-day part option (0 上旬, 1 中旬, 2 下旬) of the given month (1 to 12). */
    private fun tenSlotText(year: Int, month: Int, option: Int): String {
        // The month is padded to two digits, as the "yyyy年MM月" form shows it: month 3 gives "03月".
        val yearMonthChinese = year.toString() + "年" + String.format("%02d", month) + "月"
        // Any option other than 0 or 1, including -1, falls through to the last part, whose range
        // ends on the month's last day.
        return when (option) {
            0 -> yearMonthChinese + "1日至" + yearMonthChinese + "10日"
            1 -> yearMonthChinese + "11日至" + yearMonthChinese + "20日"
            else -> yearMonthChinese + "21日至" + yearMonthChinese + getLastDayOfMonth(year, month) + "日"
        }
    }

    /**
     * 周 *
     */
    fun showSelectWeek(bean: SalesReportBean?, needBack: Boolean, showCurrentDate: Boolean) {
        // Week rows follow the same inflate-then-attach pattern as the other row kinds.
        theview = LayoutInflater.from(context).inflate(R.layout.layout_sales_report_week_item, null)
        val holder = WeekLayoutViewHolder()
        holder.etWeek = theview?.findViewById(R.id.et_week)
        holder.tvWeek = theview?.findViewById(R.id.tv_week)
        holder.layoutWeekSlot = theview?.findViewById(R.id.layout_time_slot)
        holder.etWeekSales = theview?.findViewById(R.id.et_week_sales)
        holder.ivWeekDelete = theview?.findViewById(R.id.iv_week_delete)
        holder.layoutWeek = theview?.findViewById(R.id.layout_week)
        holder.tvSaleUnit = theview?.findViewById(R.id.tv_sale_unit_week)
        holder.etSaleAmount = theview?.findViewById(R.id.et_sales_amount_week)
        holder.layoutSaleWeek = theview?.findViewById(R.id.layout_sale_week)
        holder.layoutSaleAmountWeek = theview?.findViewById(R.id.layout_sale_amount_week)

        holder.tvSaleUnit?.text = "销量（" + salesBean!!.packageUnit + "）:"
        when (salesBean!!.type) {
            "1" -> holder.layoutSaleAmountWeek?.visibility = View.GONE
            "2" -> holder.layoutSaleWeek?.visibility = View.GONE
            else -> {
            }
        }
        // 自动填充
        if (showCurrentDate) {
            // The prefill text is "yyyy-MM  第n周" with two spaces. The tag holds the week number as
            // an Int.
            val month = sdfYM.format(Date())
            holder.layoutWeekSlot?.visibility = View.VISIBLE
            val yearOfInt = SimpleDateFormat("yyyy").format(Date()).toInt()
            val currentMonthOfWeek = WeekUtils.getWeekOfMonth()
            holder.etWeek?.setText(month + "  " + "第" + currentMonthOfWeek + "周")
            holder.etWeek?.tag = currentMonthOfWeek
            // 周开始时间区间
            val monthOfInt = WeekUtils.getMonthOfYear()
            // 计算周的起始日期
            val firstDayOfWeek = WeekUtils.getFirstDayOfWeekInMonthNotCrossMonth(yearOfInt, monthOfInt - 1, currentMonthOfWeek - 1)
            val endDayOfWeek = WeekUtils.getEndDayOfWeekInMonthNotCrossMonth(yearOfInt, monthOfInt - 1, currentMonthOfWeek - 1)
            val timeSlot = sdf.format(firstDayOfWeek) + "至" + sdf.format(endDayOfWeek)
            holder.tvWeek?.text = timeSlot
        }
        if (needBack) {
            // The echo joins with a single space, and the saved week is placed in the label and in
            // the tag.
            holder.etWeek?.setText(bean?.reportDate + " " + "第" + bean?.week + "周")
            holder.tvWeek?.text = bean?.slot
            holder.etWeek?.tag = bean?.week
            holder.etWeekSales?.setText(bean?.packageNum)
            holder.etSaleAmount?.setText(bean?.salesVolume)
            holder.layoutWeekSlot?.visibility = View.VISIBLE
        }
        // 删除一项
        holder.ivWeekDelete?.onClick {
            view?.findViewById<LinearLayout>(R.id.layout_content)?.removeView(holder.layoutWeek)
            deletable()
        }
        // 选择周
        holder.etWeek?.onClick {
            // pvOptions is shared by all week rows, so its listener is set again on each tap.
            pvOptions.setOnoptionsSelectListener { options1, option2, options3 ->
                val yearOfInt = weekOptions1Items[options1].toInt()
                // option2 indexes the months of the year chosen by options1, and options3 is the
                // zero-based week, so weekNum is options3 plus 1.
                val monthOfInt = weekOptions2Items[options1][option2].toInt()
                val weekNum = options3 + 1
                val firstDayOfWeek = WeekUtils.getFirstDayOfWeekInMonthNotCrossMonth(yearOfInt, monthOfInt - 1, weekNum - 1)
                val endDayOfWeek = WeekUtils.getEndDayOfWeekInMonthNotCrossMonth(yearOfInt, monthOfInt - 1, weekNum - 1)
                // The year-month in the text comes from the week's first day, as returned by
                // WeekUtils for the chosen year, month and week.
                holder.etWeek?.setText(sdfYM.format(firstDayOfWeek) + "  " + "第" + weekNum + "周")
                holder.etWeek?.tag = weekNum
                holder.tvWeek?.text = sdf.format(firstDayOfWeek) + "至" + sdf.format(endDayOfWeek)
                holder.layoutWeekSlot?.visibility = View.VISIBLE
            }
            pvOptions.show()
        }
    }

    /**
     * 日 *
     */
    fun showSelectDay(bean: SalesReportBean?, needBack: Boolean, showCurrentDate: Boolean) {
        // Day rows follow the same inflate-then-attach pattern as the other row kinds.
        theview = LayoutInflater.from(context).inflate(R.layout.layout_sales_report_day_item, null)
        val holder = DayLayoutViewHolder()
        holder.etDay = theview?.findViewById(R.id.et_day)
        holder.etDaySales = theview?.findViewById(R.id.et_day_sales)
        holder.layoutDay = theview?.findViewById(R.id.layout_day)
        holder.ivDayDelete = theview?.findViewById(R.id.iv_day_delete)
        holder.tvSaleUnit = theview?.findViewById(R.id.tv_sale_unit_day)
        holder.etSaleAmount = theview?.findViewById(R.id.et_sales_amount_day)
        holder.layoutSaleDay = theview?.findViewById(R.id.layout_sale_day)
        holder.layoutSaleAmountDay = theview?.findViewById(R.id.layout_sale_amount_day)

        holder.tvSaleUnit?.text = "销量（" + salesBean!!.packageUnit + "）:"

        when (salesBean!!.type) {
            "1" -> holder.layoutSaleAmountDay?.visibility = View.GONE
            "2" -> holder.layoutSaleDay?.visibility = View.GONE
            else -> {
            }
        }
        // 自动填充
        if (showCurrentDate) {
            val day = sdfYMD.format(Date())
            holder.etDay?.setText(day)
        }
        // The echo runs after the prefill, so a saved date wins over today's date.
        if (needBack) {
            holder.etDay?.setText(bean?.reportDate)
            holder.etDaySales?.setText(bean?.packageNum)
            holder.etSaleAmount?.setText(bean?.salesVolume)
        }
        // 删除操作
        holder.ivDayDelete?.onClick {
            // The removal targets layoutDay in the fragment's root view; deletable then updates
            // the icons of the rows that remain.
            view?.findViewById<LinearLayout>(R.id.layout_content)?.removeView(holder.layoutDay)
            deletable()
        }
        // 选择日期
        holder.etDay?.onClick {
            // pvYMD is shared by all day rows, so the listener is set again on each tap and the
            // date goes to the row last tapped.
            pvYMD.setOnTimeSelectListener { date ->
                holder.etDay?.setText(sdfYMD.format(date))
            }
            pvYMD.show()
        }

    }

    /**
     * 设置第一项不允许删除 *
     */
    fun deletable() {
        // With no rows nothing changes. A single row loses its delete icon so it cannot be
        // removed. With two or more rows every icon is shown again. The icon is looked up by the
        // strategy's id, so an unknown strategy changes nothing.
        if (layout_content!!.childCount > 0) {
            if (layout_content!!.childCount == 1) {
                val childView = layout_content!!.getChildAt(0)
                when (salesBean!!.strategy) {
                    "1" -> childView.findViewById<ImageView>(R.id.iv_day_delete).visibility = View.GONE
                    "2" -> childView.findViewById<ImageView>(R.id.iv_week_delete).visibility = View.GONE
                    "3" -> childView.findViewById<ImageView>(R.id.iv_ten_delete).visibility = View.GONE
                    "4" -> childView.findViewById<ImageView>(R.id.iv_month_delete).visibility = View.GONE
                    else -> {
                    }
                }
            } else {
                val cCount = layout_content!!.childCount
                for (i in 0..cCount - 1) {
                    val childView = layout_content!!.getChildAt(i)
                    when (salesBean!!.strategy) {
                        "1" -> childView.findViewById<ImageView>(R.id.iv_day_delete).visibility = View.VISIBLE
                        "2" -> childView.findViewById<ImageView>(R.id.iv_week_delete).visibility = View.VISIBLE
                        "3" -> childView.findViewById<ImageView>(R.id.iv_ten_delete).visibility = View.VISIBLE
                        "4" -> childView.findViewById<ImageView>(R.id.iv_month_delete).visibility = View.VISIBLE
                        else -> {
                        }
                    }
                }
            }
        }
    }
}
