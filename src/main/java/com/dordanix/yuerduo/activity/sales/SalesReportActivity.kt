/*
 * Lets the user enter and edit sales report rows for one goods item, then returns them to the
 * caller inside the updated SalesBean. onCreate reads the bean from the intent and builds one row
 * per saved SalesReportBean, or a single row preset to today when the list is empty, using the
 * showSelect builder that matches the strategy code ("1" day, "2" week, "3" ten-day part, "4"
 * month). Each builder inflates a row layout, stores it in the shared view field and wires its
 * holder's widgets, delete icon and pickers; onCreate then adds that view to layout_content.
 * deletable() runs after every add or remove to toggle the delete icons. The OK button walks the
 * rows, validates them, and if at least one is filled sets RESULT_OK with the bean and finishes.
 */
package com.dordanix.yuerduo.activity.sales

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
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import org.jetbrains.anko.onClick
import org.jetbrains.anko.toast

/**
 * 销量上报详情界面
 */
class SalesReportActivity : BaseActivity() {

    /**
     * Assigned from the intent extra in onCreate before any row is built; every builder and the OK
     * handler read its type, strategy and units.
     */
    lateinit var salesBean: SalesBean
    /**
     * True only when salesBean.type is "1". It decides which input a filled row must have:
     * quantity when true, amount when false.
     */
    var isReportNum = false
    /**
     * Rebuilt from the row views on each OK press. On success it becomes the bean's
     * salesReportList.
     */
    val dataList = ArrayList<SalesReportBean>()
    /**
     * Hand-off slot between a showSelect builder and the addView call that follows it. Each
     * builder overwrites it with the row it just inflated, so the builder must run before addView.
     */
    var view: View? = null
    /**
     * Year, month and week picker. It is built in onCreate after the rows, so it exists before any
     * row can be tapped.
     */
    lateinit var pvOptions: OptionsPickerView<String>
    lateinit var pvYMD: TimePickerView
    lateinit var pvYM: TimePickerView
    /**
     * The three lists are parallel: index i of the year list matches index i of the month list and
     * of the week list, which is what the linked picker needs.
     */
    val weekOptions1Items = ArrayList<String>()//年
    val weekOptions2Items = ArrayList<ArrayList<String>>()//年 月
    val weekOptions3Items = ArrayList<ArrayList<ArrayList<String>>>()//年 月 周
    /**
     * Shared formatters for the whole activity. sdfYM produces the "yyyy-MM" text stored as
     * reportDate for month, week and ten-day rows.
     */
    val sdfYMD = SimpleDateFormat("yyyy-MM-dd")
    val sdf = SimpleDateFormat("yyyy年MM月dd日")
    val sdfYM = SimpleDateFormat("yyyy-MM")
    val sdfY = SimpleDateFormat("yyyy")

    /**
     * The row-building loop runs before the pickers are created. This works because the pickers
     * are used only inside click listeners, which cannot fire until onCreate has returned.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sales_report)
        // A cast failure or a missing extra throws here, so the caller must always put a SalesBean
        // under "salesBean".
        salesBean = intent.getSerializableExtra("salesBean") as SalesBean


        // Any type other than "1" leaves isReportNum false, so those reports are validated on the
        // amount field.
        if (salesBean.type == "1") {//销量
            isReportNum = true
        }

        val barTitle = findViewById<TextView>(R.id.topBar_title)
        barTitle.text = salesBean.goodsName

        // needBack=true fills each row from a saved bean. In the else branch, showCurrentDate=true
        // presets the single new row to the current period.
        if (salesBean.salesReportList.size > 0) {
            for (bean in salesBean.salesReportList) {
                when (salesBean.strategy) {
                    "1" -> showSelectDay(bean, true, false)
                    "2" -> showSelectWeek(bean, true, false)
                    "3" -> showSelectTen(bean, true, false)
                    "4" -> showSelectMonth(bean, true, false)
                }
                // Adds whatever view the preceding builder stored. The deletable() call after it
                // keeps the delete icons consistent with the new row count.
                findViewById<LinearLayout>(R.id.layout_content).addView(view)
                deletable()
            }
        } else {
            // With no saved rows, exactly one row is created, so deletable() hides its delete
            // icon.
            when (salesBean.strategy) {
                "1" -> showSelectDay(null, false, true)
                "2" -> showSelectWeek(null, false, true)
                "3" -> showSelectTen(null, false, true)
                "4" -> showSelectMonth(null, false, true)
            }
            findViewById<LinearLayout>(R.id.layout_content).addView(view)
            deletable()
        }

        /**
         * 初始化周次选择的数据
         */

        initSelectWeekData()

        //周次选择器
        pvOptions = OptionsPickerView(this)
        // The final true links the columns, so the month and week lists follow the selected year
        // index.
        pvOptions.setPicker(weekOptions1Items, weekOptions2Items, weekOptions3Items, true)
        // Years are not cyclic, because only three exist; months and weeks wrap around.
        pvOptions.setCyclic(false, true, true)

        // Index 1 is the current year, because initSelectWeekData adds last, current and next year
        // in that order. Month and week are converted to zero-based indexes; for example, week 2
        // of month 5 selects indexes 4 and 1.
        pvOptions.setSelectOptions(1, WeekUtils.getMonthOfYear() - 1, WeekUtils.getWeekOfMonth(Date()) - 1)

        //日期选择器
        pvYMD = TimePickerView(this, TimePickerView.Type.YEAR_MONTH_DAY)
        //默认当前时间
        pvYMD.setTime(Date())
        // Day picker preset to today. No listener is set here; a listener must be attached
        // wherever the picker is shown.
        pvYMD.setCyclic(true)
        pvYMD.setCancelable(true)

        //年月选择器
        pvYM = TimePickerView(this, TimePickerView.Type.YEAR_MONTH)
        // pvYM is shared by every ten-day row. Each row sets its own select listener just before
        // showing it.
        pvYM.setTime(Date())
        pvYM.setCyclic(true)
        pvYM.setCancelable(true)

        // Appends an empty row with no preset date, then refreshes the delete icons so that two or
        // more rows all become deletable.
        findViewById<LinearLayout>(R.id.layout_add).onClick {

            when (salesBean.strategy) {
                "1" -> showSelectDay(null, needBack = false, showCurrentDate = false)
                "2" -> showSelectWeek(null, needBack = false, showCurrentDate = false)
                "3" -> showSelectTen(null, needBack = false, showCurrentDate = false)
                "4" -> showSelectMonth(null, needBack = false, showCurrentDate = false)
            }
            findViewById<LinearLayout>(R.id.layout_content).addView(view)
            deletable()
        }
        findViewById<Button>(R.id.btn_ok).onClick {
            // Cleared first so that pressing OK again after a validation toast does not collect
            // rows twice.
            dataList.clear()

            //定义局部常量
            val layoutContent = findViewById<LinearLayout>(R.id.layout_content)

            //集合类的遍历方式
            for (index in 0 until layoutContent.childCount) {
                //获取布局的子视图
                val childView = layoutContent.getChildAt(index)
                // A fresh bean is created per child; it is added to dataList only when the row
                // passes the checks below.
                val bean = SalesReportBean()

                // In quantity mode the row carries both units from the parent bean. Otherwise
                // packageUnit is blanked and baseUnit is left unset.
                if (isReportNum) {//销量
                    bean.packageUnit = salesBean.packageUnit
                    bean.baseUnit = salesBean.baseUnit
                } else {
                    // Amount reports store an empty package unit, not the goods' unit.
                    bean.packageUnit = ""
                }

                when (salesBean.strategy) {
                //日上报
                    "1" -> {

                        val dayDate = childView.findViewById<EditText>(R.id.et_day).text.toString()

                        val daySales = childView.findViewById<EditText>(R.id.et_day_sales).text.toString()

                        val daySalesAmount = childView.findViewById<EditText>(R.id.et_sales_amount_day).text.toString()

                        // Blank rows are skipped silently. A partly filled row aborts the whole
                        // submit with a toast, and no result is set.
                        if (dayDate.isEmpty() && daySales.isEmpty() && daySalesAmount.isEmpty()) {//所有数据为空
                        } else if (dayDate.isEmpty()) {
                            toast("请完善信息后上报")
                            return@onClick
                        } else if (isReportNum && daySales.isEmpty()) {
                            toast("请完善信息后上报")
                            return@onClick
                        } else if (!isReportNum && daySalesAmount.isEmpty()) {
                            toast("请完善信息后上报")
                            return@onClick
                        } else {
                            bean.reportDate = dayDate
                            bean.packageNum = daySales
                            bean.salesVolume = daySalesAmount
                            dataList.add(bean)
                        }
                    }
                //周上报
                    "2" -> {

                        val weekDate = childView.findViewById<EditText>(R.id.et_week).text.toString()

                        val weekSales = childView.findViewById<EditText>(R.id.et_week_sales).text.toString()
                        val weekSalesAmount = childView.findViewById<EditText>(R.id.et_sales_amount_week).text.toString()

                        //逻辑判断，判断数据是否完整
                        if (weekDate.isEmpty() && weekSales.isEmpty() && weekSalesAmount.isEmpty()) {//所有数据为空
                        } else if (weekDate.isEmpty()) {
                            toast("请完善信息后上报")
                            return@onClick
                        } else if (isReportNum && weekSales.isEmpty()) {
                            toast("请完善信息后上报")
                            return@onClick
                        } else if (!isReportNum && weekSalesAmount.isEmpty()) {
                            toast("请完善信息后上报")
                            return@onClick
                        } else {
                            // The week number lives in the EditText tag, not its text. It holds an
                            // Int for a row preset to today and the saved week string for a
                            // restored row; toString turns either into text.
                            bean.week = childView.findViewById<EditText>(R.id.et_week)?.tag?.toString()
                            // et_week holds "yyyy-MM" and the week label, separated by two spaces;
                            // token 0 is only the year-month part, so reportDate keeps that form.
                            bean.reportDate = weekDate.split(" ")[0]
                            bean.packageNum = weekSales
                            bean.salesVolume = weekSalesAmount
                            bean.slot = childView.findViewById<TextView>(R.id.tv_week).text.toString()
                            dataList.add(bean)
                        }
                    }
                //旬上报
                    "3" -> {

                        // The ten-day part (ten) is required alongside the year-month; a row with
                        // only one of them is rejected.
                        val tenDate = childView.findViewById<EditText>(R.id.et_ten_date).text.toString()
                        val ten = childView.findViewById<EditText>(R.id.et_ten).text.toString()
                        val tenSales = childView.findViewById<EditText>(R.id.et_ten_sales).text.toString()
                        val tenSalesAmount = childView.findViewById<EditText>(R.id.et_sales_amount_ten).text.toString()

                        //所有数据为空
                        if (tenDate.isEmpty() && ten.isEmpty() && tenSales.isEmpty() && tenSalesAmount.isEmpty()) {
                        } else if (tenDate.isEmpty() || ten.isEmpty()) {
                            toast("请完善信息后上报")
                            return@onClick
                        } else if (isReportNum && tenSales.isEmpty()) {
                            toast("请完善信息后上报")
                            return@onClick
                        } else if (!isReportNum && tenSalesAmount.isEmpty()) {
                            toast("请完善信息后上报")
                            return@onClick
                        } else {
                            // reportDate stays "yyyy-MM"; showSelectTen splits it on "-" when the
                            // row is restored.
                            bean.reportDate = tenDate
                            bean.ten = ten
                            bean.packageNum = tenSales
                            bean.salesVolume = tenSalesAmount
                            // The slot text shown in the row is saved, so it can be put back as-is
                            // on restore.
                            bean.slot = childView.findViewById<TextView>(R.id.tv_ten_slot).text.toString()
                            dataList.add(bean)
                        }
                    }
                //月上报
                    "4" -> {
                        // et_sales is the month quantity field; the amount field has its own id.
                        val monthDate = childView.findViewById<EditText>(R.id.et_month).text.toString()
                        val monthSales = childView.findViewById<EditText>(R.id.et_sales).text.toString()

                        val monthSalesAmount = childView.findViewById<EditText>(R.id.et_sales_amount_month).text.toString()

                        // A row counts as blank only when month, quantity and amount are all empty.
                        if (monthDate.isEmpty() && monthSales.isEmpty() && monthSalesAmount.isEmpty()) {//所有数据为空
                        } else if (monthDate.isEmpty()) {
                            toast("请完善信息后上报")
                            return@onClick
                        } else if (isReportNum && monthSales.isEmpty()) {
                            toast("请完善信息后上报")
                            return@onClick
                        } else if (!isReportNum && monthSalesAmount.isEmpty()) {
                            toast("请完善信息后上报")
                            return@onClick
                        } else {
                            //完成赋值
                            bean.reportDate = monthDate
                            bean.packageNum = monthSales
                            bean.salesVolume = monthSalesAmount
                            dataList.add(bean)
                        }
                    }
                }

            }

            // If every row is blank the screen stays open. A result is returned only when at least
            // one row is filled.
            if (dataList.size > 0) {//判断数据集合是否为空
                // Saved rows keep their on-screen order, because the children are walked from
                // index 0.
                salesBean.salesReportList = dataList
                val intent = Intent()
                intent.putExtra("salesBean", salesBean)
                this.setResult(Activity.RESULT_OK, intent)
                finish()
            } else {
                toast("数据为空，无法完成上报")
            }

        }
    }

    /**
     * 根据当前的年份  构造年月周联动选择器
     */
    fun initSelectWeekData() {
        // The year is read as a string and converted to Int for neighbours; for example, "2000"
        // gives the list "1999", "2000", "2001".
        val currentYear = sdfY.format(Date())
        val lastYear =  currentYear.toInt() - 1
        val nextYear = currentYear.toInt() + 1
        weekOptions1Items.add(lastYear.toString())
        weekOptions1Items.add(currentYear.toInt().toString())
        weekOptions1Items.add(nextYear.toString())


        // One month list per year, so each year index in the picker has its own twelve entries.
        val weekOptions2Items_01 = ArrayList<String>()
        val weekOptions2Items_02 = ArrayList<String>()
        val weekOptions2Items_03 = ArrayList<String>()

        for (x in 1..12) {
            weekOptions2Items_01.add(x.toString())
            weekOptions2Items_02.add(x.toString())
            weekOptions2Items_03.add(x.toString())
        }

        weekOptions2Items.add(weekOptions2Items_01)
        weekOptions2Items.add(weekOptions2Items_02)
        weekOptions2Items.add(weekOptions2Items_03)

        //与年份列表的顺序保持一致
        getWeekByYearAndMonth(lastYear)
        // Each call appends one year's week lists, so these calls must keep the last, current,
        // next order used for weekOptions1Items.
        getWeekByYearAndMonth(currentYear.toInt())
        getWeekByYearAndMonth(nextYear)

    }

    /**
     * 根据每个月中 存在的周数 生成年 月 周（x周） 对应的集合
     */
    fun getWeekByYearAndMonth(year: Int) {

        // Twelve entries, one per month, each holding that month's week labels.
        val weekOptions3Items_X = ArrayList<ArrayList<String>>()

        for (x in 1..12) {
            //获取每个月的周数
            val weeksOfMonth = WeekUtils.getWeekOfMonth(year, x - 1)

            // WeekUtils receives the zero-based month, x - 1. The inner loop labels weeks 1 to
            // weeksOfMonth, for example "第1周" to "第5周" when it returns 5.
            val weekOptions3Items_01 = ArrayList<String>()
            for (x in 1..weeksOfMonth) {
                weekOptions3Items_01.add("第" + x + "周")
            }
            weekOptions3Items_X.add(weekOptions3Items_01)
        }

        // Appends, so running initSelectWeekData more than once would add extra years to the
        // picker.
        weekOptions3Items.add(weekOptions3Items_X)

    }

    /**
     * 显示月份选择视图
     */
    fun showSelectMonth(bean: SalesReportBean?, needBack: Boolean, showCurrentDate: Boolean) {
        // Inflated without a parent. onCreate or the add button attaches it by reading the view
        // field.
        view = LayoutInflater.from(this@SalesReportActivity).inflate(R.layout.layout_sales_report_month_item, null)
        val holder = MonthLayoutViewHolder()
        holder.etMonth = view?.findViewById<EditText>(R.id.et_month)
        holder.etSales = view?.findViewById<EditText>(R.id.et_sales)
        holder.ivMonthDelete = view?.findViewById<ImageView>(R.id.iv_month_delete)
        holder.layoutMonth = view?.findViewById<LinearLayout>(R.id.layout_month)
        holder.tvSaleUnit = view?.findViewById<TextView>(R.id.tv_sale_unit_month)
        holder.etSaleAmount = view?.findViewById<EditText>(R.id.et_sales_amount_month)
        holder.layoutSaleMonth = view?.findViewById<LinearLayout>(R.id.layout_sale_month)
        holder.layoutSaleAmountMonth = view?.findViewById<LinearLayout>(R.id.layout_sale_amount_month)

        // The unit label always uses packageUnit, even for amount-type reports, where that row is
        // hidden.
        holder.tvSaleUnit?.text = "销量（" + salesBean.packageUnit + "）:"

        //按上报类型隐藏不需要的输入行
        when (salesBean.type) {
            "1" -> {
                // Type "1" shows only quantity and type "2" only amount. Any other type leaves
                // both inputs visible.
                holder.layoutSaleAmountMonth?.visibility = View.GONE
            }
            "2" -> {
                holder.layoutSaleMonth?.visibility = View.GONE
            }
        }

        // When both flags are false, as for the add button, the row starts empty.
        if (showCurrentDate) {
            //判断是需要默认自带当前时间
            var currentMonth = sdfYM.format(Date())
            holder.etMonth?.setText(currentMonth)
        }
        // Runs after the showCurrentDate step, so saved values win if both flags are set.
        if (needBack) {
            //判断是需要加载 已选择的信息
            holder.etMonth?.setText(bean?.reportDate)
            holder.etSales?.setText(bean?.packageNum)
            holder.etSaleAmount?.setText(bean?.salesVolume)
        }

        // Removes the row's root layout, then deletable() hides the last icon if only one row is
        // left.
        holder.ivMonthDelete?.onClick {
            findViewById<LinearLayout>(R.id.layout_content).removeView(holder.layoutMonth)
            deletable()
        }


        //选择年月
        holder.etMonth?.setOnClickListener(ShowSelectMonthClick(this, holder))
    }

    /**
     * Holds one month row's widgets so that listeners created for that row act only on it.
     */
    internal class MonthLayoutViewHolder {
        internal var etMonth: EditText? = null
        internal var etSales: EditText? = null
        internal var etSaleAmount: EditText? = null
        internal var ivMonthDelete: ImageView? = null
        internal var layoutMonth: LinearLayout? = null
        internal var tvSaleUnit: TextView? = null
        internal var layoutSaleAmountMonth: LinearLayout? = null
        internal var layoutSaleMonth: LinearLayout? = null
    }

    /**
     * 展示旬上报的布局
     */
    fun showSelectTen(bean: SalesReportBean?, needBack: Boolean, showCurrentDate: Boolean) {
        // Per-row state captured by this row's listeners. It holds the chosen year and month
        // without a leading zero, for example "3" for March, and stays empty until a date is
        // preset, restored or picked.
        var currentYear = ""
        var currentMonth = ""

        // Same ten-day row layout for saved, preset and blank rows; only the presets differ.
        view = LayoutInflater.from(this@SalesReportActivity).inflate(R.layout.layout_sales_report_ten_item, null)
        val holder = TenLayoutViewHolder()
        //初始化旬上报控件
        holder.etTen = view?.findViewById<EditText>(R.id.et_ten)
        holder.tvTenSlot = view?.findViewById<TextView>(R.id.tv_ten_slot)
        holder.etTenDate = view?.findViewById<EditText>(R.id.et_ten_date)
        holder.etTenSales = view?.findViewById<EditText>(R.id.et_ten_sales)
        holder.layoutTenSlot = view?.findViewById<LinearLayout>(R.id.layout_ten_slot)
        holder.layoutTen = view?.findViewById<LinearLayout>(R.id.layout_ten)
        holder.ivTenDelete = view?.findViewById<ImageView>(R.id.iv_ten_delete)
        holder.etSaleAmount = view?.findViewById<EditText>(R.id.et_sales_amount_ten)
        holder.tvSaleUnit = view?.findViewById<TextView>(R.id.tv_sale_unit_ten)
        holder.layoutSaleTen = view?.findViewById<LinearLayout>(R.id.layout_sale_ten)
        holder.layoutSaleAmountTen = view?.findViewById<LinearLayout>(R.id.layout_sale_amount_ten)

        // The label shows packageUnit for both report types, like the other row builders.
        holder.tvSaleUnit?.text = "销量（" + salesBean.packageUnit + "）:"

        when (salesBean.type) {
            "1" -> {
                holder.layoutSaleAmountTen?.visibility = View.GONE
            }
            "2" -> {
                holder.layoutSaleTen?.visibility = View.GONE
            }
        }

        //判断是需要默认自带当前时间
        if (showCurrentDate) {

            //获取当前年份
            val currentYearOfInt = SimpleDateFormat("yyyy").format(Date()).toInt()

            //获取当前月份
            val currentMonthOfInt = SimpleDateFormat("MM").format(Date()).toInt()

            val currentYearMonth = SimpleDateFormat("yyyy-MM").format(Date())
            val currentYearMonthChinese = SimpleDateFormat("yyyy年MM月").format(Date())

            val currentDayOfInt = SimpleDateFormat("dd").format(Date()).toInt()

            // The slot line is shown only once a period is known. Blank rows keep the layout's
            // default visibility.
            holder.layoutTenSlot?.visibility = View.VISIBLE
            holder.etTenDate?.setText(currentYearMonth)

            currentYear = currentYearOfInt.toString()
            currentMonth = currentMonthOfInt.toString()

            // Days 1-10, 11-20 and 21 onward map to 上旬, 中旬 and 下旬. For example, day 25 gives 下旬
            // ending on the month's last day.
            when {
                currentDayOfInt in 1..10 -> {//当前是上旬

                    holder.etTen?.setText("上旬")

                    holder.tvTenSlot?.text = currentYearMonthChinese + "1日" + "至" + currentYearMonthChinese + "10日"
                }
                currentDayOfInt in 11..20 -> {//当前是中旬

                    holder.etTen?.setText("中旬")

                    holder.tvTenSlot?.text = currentYearMonthChinese + "11日" + "至" + currentYearMonthChinese + "20日"
                }
                else -> {//当前是下旬

                    holder.etTen?.setText("下旬")

                    // The end day comes from getLastDayOfMonth, so a 30-day month gives a range
                    // from the 21st to the 30th.
                    holder.tvTenSlot?.text = currentYearMonthChinese + "21日" + "至" + currentYearMonthChinese + getLastDayOfMonth(currentYearOfInt, currentMonthOfInt) + "日"
                }
            }

        }
        //判断是需要加载 已选择的信息
        if (needBack) {
            // The saved ten and slot texts are put back unchanged; nothing is recomputed on
            // restore.
            holder.etTen?.setText(bean?.ten)
            holder.tvTenSlot?.text = bean?.slot
            holder.etTenDate?.setText(bean?.reportDate)
            // reportDate is expected as "yyyy-MM". For example, "2000-03" splits into "2000" and
            // "03".
            val restoredParts = bean?.reportDate?.split("-")
            // toIntOrNull().toString() drops leading zeros, so "03" becomes "3", the same form the
            // picker listener stores. A missing or non-numeric part gives "", and then the ten
            // picker leaves the slot text unchanged.
            currentYear = restoredParts?.getOrNull(0)?.toIntOrNull()?.toString() ?: ""
            currentMonth = restoredParts?.getOrNull(1)?.toIntOrNull()?.toString() ?: ""
            holder.etTenSales?.setText(bean?.packageNum)
            holder.layoutTenSlot?.visibility = View.VISIBLE
            holder.etSaleAmount?.setText(bean?.salesVolume)
        }


        // Removes this row's root layout, then re-evaluates the delete icons for the remaining
        // rows.
        holder.ivTenDelete?.onClick {
            findViewById<LinearLayout>(R.id.layout_content).removeView(holder.layoutTen)
            deletable()
        }

        //选择年月，并记录所选年月
        holder.etTenDate?.onClick {
            // The listener is replaced on every tap, so the shared pvYM picker always writes into
            // the row that opened it.
            pvYM.setOnTimeSelectListener { date ->
                holder.etTenDate?.setText(sdfYM.format(date))
                currentYear = sdfY.format(date).toInt().toString()
                currentMonth = SimpleDateFormat("MM").format(date).toInt().toString()
                // -1 when no part has been chosen yet. In that case only the year-month changes
                // and the slot line is left as it was.
                val tenIndex = listOf("上旬", "中旬", "下旬").indexOf(holder.etTen?.text.toString())
                if (tenIndex >= 0) {
                    // Re-derives the range when the month changes under an already chosen part, so
                    // for example 下旬 tracks the new month's length.
                    holder.tvTenSlot?.text = tenSlotText(currentYear.toInt(), currentMonth.toInt(), tenIndex)
                    holder.layoutTenSlot?.visibility = View.VISIBLE
                }
            }
            pvYM.show()
        }

        //选择上中下旬，并按所选年月生成时间段
        holder.etTen?.onClick {

            // The option index doubles as the tenSlotText code: 0, 1 and 2 map to 上旬, 中旬 and 下旬.
            val tenSelectOptions1Items_01 = ArrayList<String>()
            tenSelectOptions1Items_01.add("上旬")
            tenSelectOptions1Items_01.add("中旬")
            tenSelectOptions1Items_01.add("下旬")


            // A new picker is built on each tap, so each row's selection listener is fresh.
            val tenPicker = OptionsPickerView<String>(this@SalesReportActivity)
            tenPicker.setPicker(tenSelectOptions1Items_01)

            // The chosen part is always written. The slot range is computed only if the row
            // already has a year and month.
            tenPicker.setOnoptionsSelectListener { option1, _, _ ->
                holder.etTen?.setText(tenSelectOptions1Items_01[option1])

                val selectedYear = currentYear.toIntOrNull()
                val selectedMonth = currentMonth.toIntOrNull()
                if (selectedYear != null && selectedMonth != null) {
                    holder.tvTenSlot?.text = tenSlotText(selectedYear, selectedMonth, option1)
                    holder.layoutTenSlot?.visibility = View.VISIBLE
                }
            }

            tenPicker.show()
        }
    }

    /**
     * 获取指定月的最后一天
     */
    fun getLastDayOfMonth(year: Int, month: Int): String {
        // Working on a copy of the current time; only year, month and day are changed.
        val cal = Calendar.getInstance()
        // The day is set to 1 before the month changes so that a current day such as the 31st
        // cannot push a shorter target month into the next one.
        cal.set(Calendar.DAY_OF_MONTH, 1)
        cal.set(Calendar.YEAR, year)
        cal.set(Calendar.MONTH, month - 1)
        // getActualMaximum uses the target month and year, so for month 2 of a non-leap year the
        // day becomes 28.
        cal.set(Calendar.DAY_OF_MONTH, cal.getActualMaximum(Calendar.DAY_OF_MONTH))

        // "dd" pads with zeros, so the result is always two digits, such as "28" or "31".
        return SimpleDateFormat("dd").format(cal.time)
    }

    /** The date range of ten-day part option (0 上旬, 1 中旬, 2 下旬) of the given month (1 to 12). */
    private fun tenSlotText(year: Int, month: Int, option: Int): String {
        // The month is zero-padded, so month 3 with option 1 gives the year, then "年03月11日至", the
        // year again, then "年03月20日".
        val yearMonthChinese = year.toString() + "年" + String.format("%02d", month) + "月"
        return when (option) {
            0 -> yearMonthChinese + "1日至" + yearMonthChinese + "10日"
            1 -> yearMonthChinese + "11日至" + yearMonthChinese + "20日"
            else -> yearMonthChinese + "21日至" + yearMonthChinese + getLastDayOfMonth(year, month) + "日"
        }
    }

    /**
     * Holds one ten-day row's widgets; each row gets its own instance, captured by its own
     * listeners.
     */
    internal class TenLayoutViewHolder {
        //旬上报布局
        internal var etTen: EditText? = null
        internal var tvTenSlot: TextView? = null
        internal var etTenDate: EditText? = null
        internal var etTenSales: EditText? = null
        internal var etSaleAmount: EditText? = null
        internal var layoutTenSlot: LinearLayout? = null
        internal var layoutTen: LinearLayout? = null
        internal var ivTenDelete: ImageView? = null
        internal var layoutSaleAmountTen: LinearLayout? = null
        internal var tvSaleUnit: TextView? = null
        internal var layoutSaleTen: LinearLayout? = null
    }

    /**
     * 显示周上报界面
     */
    fun showSelectWeek(bean: SalesReportBean?, needBack: Boolean, showCurrentDate: Boolean) {
        // Inflated without a parent and handed over through the view field, like the other row
        // builders.
        view = LayoutInflater.from(this@SalesReportActivity).inflate(R.layout.layout_sales_report_week_item, null)
        //初始化控件
        val holder = WeekLayoutViewHolder()
        holder.etWeek = view?.findViewById<EditText>(R.id.et_week)
        holder.tvWeek = view?.findViewById<TextView>(R.id.tv_week)
        holder.layoutWeekSlot = view?.findViewById<LinearLayout>(R.id.layout_time_slot)
        holder.etWeekSales = view?.findViewById<EditText>(R.id.et_week_sales)
        holder.ivWeekDelete = view?.findViewById<ImageView>(R.id.iv_week_delete)
        holder.layoutWeek = view?.findViewById<LinearLayout>(R.id.layout_week)
        holder.tvSaleUnit = view?.findViewById<TextView>(R.id.tv_sale_unit_week)
        holder.etSaleAmount = view?.findViewById<EditText>(R.id.et_sales_amount_week)
        holder.layoutSaleWeek = view?.findViewById<LinearLayout>(R.id.layout_sale_week)
        holder.layoutSaleAmountWeek = view?.findViewById<LinearLayout>(R.id.layout_sale_amount_week)

        holder.tvSaleUnit?.text = "销量（" + salesBean.packageUnit + "）:"

        when (salesBean.type) {
            "1" -> {
                holder.layoutSaleAmountWeek?.visibility = View.GONE
            }
            "2" -> {
                holder.layoutSaleWeek?.visibility = View.GONE
            }
        }

        //判断是需要默认自带当前时间
        if (showCurrentDate) {
            // The displayed text is "yyyy-MM", two spaces, then the week label. The OK handler
            // splits it on a space and keeps token 0.
            var currentMonth = sdfYM.format(Date())
            holder.layoutWeekSlot?.visibility = View.VISIBLE

            val currentYearOfInt = SimpleDateFormat("yyyy").format(Date()).toInt()

            // The same WeekUtils week number feeds the text, the tag and the slot range below, so
            // all three agree.
            val currentWeekOfInt = WeekUtils.getWeekOfMonth(Date())

            holder.etWeek?.setText(currentMonth + "  " + "第" + currentWeekOfInt + "周")
            // Stored as an Int here. The OK handler converts it with toString when saving
            // bean.week.
            holder.etWeek?.tag = currentWeekOfInt

            //获取当前月
            val currentMonthNum = WeekUtils.getMonthOfYear()

            //指定年月 周 获取周的起始日期
            val startWeekDay = WeekUtils.getFirstDayOfWeekInMonthNotCrossMonth(currentYearOfInt, currentMonthNum - 1, currentWeekOfInt - 1)

            //指定年月 周  获取周 的结束日期
            val lastWeekDay = WeekUtils.getEndDayOfWeekInMonthNotCrossMonth(currentYearOfInt, currentMonthNum - 1, currentWeekOfInt - 1)

            // Start and end are formatted as "yyyy年MM月dd日" and joined with 至. WeekUtils receives a
            // zero-based month and a zero-based week index.
            val weekSlot = sdf.format(startWeekDay) + "至" + sdf.format(lastWeekDay)
            holder.tvWeek?.text = weekSlot
        }
        //判断是需要加载 已选择的信息
        if (needBack) {
            // Restored text has the picker's form, so the duplicate check matches it; the OK
            // handler reads reportDate back as the first token.
            holder.etWeek?.setText(bean?.reportDate + "  " + "第" + bean?.week + "周")
            // The saved slot is shown as-is rather than recomputed from the week.
            holder.tvWeek?.text = bean?.slot
            // Keeps the saved week string in the tag, so a second OK press saves the same value
            // again.
            holder.etWeek?.tag = bean?.week
            holder.etWeekSales?.setText(bean?.packageNum)
            holder.etSaleAmount?.setText(bean?.salesVolume)
            holder.layoutWeekSlot?.visibility = View.VISIBLE
        }

        // Removes this row's root layout and then re-evaluates the delete icons for the remaining
        // rows.
        holder.ivWeekDelete?.onClick {
            findViewById<LinearLayout>(R.id.layout_content).removeView(holder.layoutWeek)
            deletable()
        }
        //选择年 月 周，并生成该周的时间段 (a week already chosen in another row is refused)
        holder.etWeek?.setOnClickListener(ShowSelectWeekClick(this, holder))
    }

    /**
     * 周上报视图holder
     */
    internal class WeekLayoutViewHolder {
        /**
         * The tag of etWeek carries the week number that the OK handler saves.
         */
        internal var etWeek: EditText? = null
        internal var tvWeek: TextView? = null
        internal var layoutWeekSlot: LinearLayout? = null
        internal var etWeekSales: EditText? = null
        internal var etSaleAmount: EditText? = null
        internal var ivWeekDelete: ImageView? = null
        internal var layoutWeek: LinearLayout? = null
        internal var tvSaleUnit: TextView? = null
        internal var layoutSaleWeek: LinearLayout? = null
        internal var layoutSaleAmountWeek: LinearLayout? = null
    }

    /**
     * 显示日上报界面
     */
    fun showSelectDay(bean: SalesReportBean?, needBack: Boolean, showCurrentDate: Boolean) {
        // Inflated without a parent and handed over through the view field, like the other row
        // builders.
        view = LayoutInflater.from(this@SalesReportActivity).inflate(R.layout.layout_sales_report_day_item, null)
        //初始化控件
        val holder = DayLayoutViewHolder()
        holder.etDay = view?.findViewById<EditText>(R.id.et_day)
        holder.etDaySales = view?.findViewById<EditText>(R.id.et_day_sales)
        holder.layoutDay = view?.findViewById<LinearLayout>(R.id.layout_day)
        holder.ivDayDelete = view?.findViewById<ImageView>(R.id.iv_day_delete)
        holder.tvSaleUnit = view?.findViewById<TextView>(R.id.tv_sale_unit_day)
        holder.etSaleAmount = view?.findViewById<EditText>(R.id.et_sales_amount_day)
        holder.layoutSaleDay = view?.findViewById<LinearLayout>(R.id.layout_sale_day)
        holder.layoutSaleAmountDay = view?.findViewById<LinearLayout>(R.id.layout_sale_amount_day)

        holder.tvSaleUnit?.text = "销量（" + salesBean.packageUnit + "）:"

        when (salesBean.type) {
            "1" -> {
                holder.layoutSaleAmountDay?.visibility = View.GONE
            }
            "2" -> {
                holder.layoutSaleDay?.visibility = View.GONE
            }
        }

        //判断是需要默认自带当前时间
        if (showCurrentDate) {
            // reportDate for day rows is "yyyy-MM-dd", the same form sdfYMD writes here.
            var currentDate = sdfYMD.format(Date())
            holder.etDay?.setText(currentDate)
        }
        //判断是需要加载 已选择的信息
        if (needBack) {
            // Overrides any preset date with the saved value; a null field gives an empty
            // EditText.
            holder.etDay?.setText(bean?.reportDate)
            holder.etDaySales?.setText(bean?.packageNum)
            holder.etSaleAmount?.setText(bean?.salesVolume)
        }

        // Removes this row's root layout, then re-evaluates the delete icons for the remaining
        // rows.
        holder.ivDayDelete?.onClick {
            findViewById<LinearLayout>(R.id.layout_content).removeView(holder.layoutDay)
            deletable()
        }

        //选择日期
        holder.etDay?.setOnClickListener(ShowSelectDayClick(this, holder))
    }

    /**
     * 日上报视图holder
     */
    internal class DayLayoutViewHolder {
        /**
         * Holds one day row's widgets so that the delete and date listeners act on their own row.
         */
        internal var etDay: EditText? = null
        internal var etDaySales: EditText? = null
        internal var etSaleAmount: EditText? = null
        internal var layoutDay: LinearLayout? = null
        internal var ivDayDelete: ImageView? = null
        internal var tvSaleUnit: TextView? = null

        internal var layoutSaleDay: LinearLayout? = null
        internal var layoutSaleAmountDay: LinearLayout? = null
    }

    /**
     * Keeps at least one row on screen: with one child its delete icon is hidden, and with more
     * all icons are shown. With zero children nothing changes. Must run after every add or remove.
     */
    fun deletable() {
        //如果视图包含的数据量大于0
        if (findViewById<LinearLayout>(R.id.layout_content).childCount > 0) {
            //如果视图包含的数据 =1
            if (findViewById<LinearLayout>(R.id.layout_content).childCount == 1) {
                // Only the remaining row is touched; the icon id depends on the strategy, because
                // each row type uses a different layout.
                val childView = findViewById<LinearLayout>(R.id.layout_content).getChildAt(0)
                when (salesBean.strategy) {
                    "1" -> childView.findViewById<ImageView>(R.id.iv_day_delete).visibility = View.GONE
                    "2" -> childView.findViewById<ImageView>(R.id.iv_week_delete).visibility = View.GONE
                    "3" -> childView.findViewById<ImageView>(R.id.iv_ten_delete).visibility = View.GONE
                    "4" -> childView.findViewById<ImageView>(R.id.iv_month_delete).visibility = View.GONE
                }

            } else { //所有布局视图全部显示删除按钮
                // Shows every row's icon again, including one hidden earlier when it was the only
                // row.
                for (index in 0..findViewById<LinearLayout>(R.id.layout_content).childCount - 1) {
                    val childView = findViewById<LinearLayout>(R.id.layout_content).getChildAt(index)
                    when (salesBean.strategy) {
                        "1" -> childView.findViewById<ImageView>(R.id.iv_day_delete).visibility = View.VISIBLE
                        "2" -> childView.findViewById<ImageView>(R.id.iv_week_delete).visibility = View.VISIBLE
                        "3" -> childView.findViewById<ImageView>(R.id.iv_ten_delete).visibility = View.VISIBLE
                        "4" -> childView.findViewById<ImageView>(R.id.iv_month_delete).visibility = View.VISIBLE
                    }

                }
            }
        }
    }

}
