/*
 * Edits the dated report rows of one SalesBean that arrives as the "salesBean" intent extra, with
 * one inflated row per saved report inside layout_content. showSelectDay builds each row and wires
 * its delete icon and date field, and deletable runs after every add or remove to show or hide the
 * delete icons. A single shared year-month-day picker serves every row's date field and refuses a
 * date that another row already holds. On confirm, the rows are read back into SalesReportBean
 * objects, and the activity returns the updated bean with RESULT_OK when at least one row is
 * complete.
 */
package com.dordanix.yuerduo.activity.inventory

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.dordanix.yuerduo.R
import com.dordanix.yuerduo.activity.BaseActivity
import com.dordanix.yuerduo.bean.SalesBean
import com.dordanix.yuerduo.bean.SalesReportBean
import com.dorbeza.lightdialog.picker.TimePickerView

import java.text.SimpleDateFormat
import java.util.Date

import kotlinx.android.synthetic.main.activity_sales_report.*
import org.jetbrains.anko.onClick
import org.jetbrains.anko.toast

class InventoryActivity : BaseActivity() {

    /**
     * Holds only the most recently inflated row, so each showSelectDay call must be followed by
     * addView(view) before the next call replaces it.
     */
    var view : View? = null
    val dataList : ArrayList<SalesReportBean>  = ArrayList()
    lateinit var pvYMD : TimePickerView
    lateinit var salesBean: SalesBean
    val sdfYMD = SimpleDateFormat("yyyy-MM-dd")

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sales_report)

        // The cast assumes the caller always puts a SalesBean under this key.
        salesBean = intent.getSerializableExtra("salesBean") as SalesBean
        findViewById<TextView>(R.id.topBar_title).text = "${salesBean.goodsName}(${salesBean.packageUnit}," +
                "${salesBean.baseUnit})"
        // Each saved report gets a row prefilled through needBack = true.
        if (salesBean.stockReportList.size > 0){
            for (i in 0..salesBean.stockReportList.size - 1){
                showSelectDay(salesBean.stockReportList[i],true,false)
                layout_content.addView(view)
                deletable()
            }
        }else{
            // With no saved reports, the screen still starts with one empty row.
            showSelectDay(null,false,false)
            layout_content.addView(view)
            deletable()
        }

        // 年月日选择器
        pvYMD = TimePickerView(this, TimePickerView.Type.YEAR_MONTH_DAY)
        // pvYMD is lateinit but is read only inside the date-field click handler, so creating it
        // after the rows is fine because no click can run before onCreate returns.
        pvYMD.setTime(Date())
        pvYMD.setCyclic(true)
        pvYMD.setCancelable(true)

        layout_add.onClick {
            showSelectDay(null,false,false)
            layout_content.addView(view)
            deletable()
        }
        btn_ok.onClick{
            // The list is rebuilt from the visible rows on every press, so rows deleted earlier
            // are dropped.
            dataList.clear()
            salesBean.stockReportList = dataList
            for (i in 0..layout_content.childCount - 1){
                val view = layout_content.getChildAt(i)
                val bean = SalesReportBean()
                val dayDate = view.findViewById<EditText>(R.id.et_inventory_day).text.toString()
                val daySalesBase = view.findViewById<EditText>(R.id.et_day_sales_base).text.toString()
                val daySalesPacking = view.findViewById<EditText>(R.id.et_day_sales_packing).text.toString()

                // A row with all three fields empty is skipped with a toast, and the other rows
                // are still collected.
                if (dayDate.isEmpty() && daySalesBase.isEmpty() && daySalesPacking.isEmpty()){
                    toast("请完善信息后再提交")
                }else{
                    // 判断上报日期是否为空  如果有一个行为空就提示不能为空
                    if (dayDate.isNotEmpty()){
                        // A date without either quantity is skipped as well.
                        if (daySalesBase.isEmpty() && daySalesPacking.isEmpty()){
                            toast("请完善信息后再提交")
                        }else{
                            bean.packageUnit = salesBean.packageUnit
                            bean.baseUnit = salesBean.baseUnit
                            bean.reportDate = dayDate
                            // An empty quantity is stored as "0"; for example, packing "3" with
                            // base empty gives packageNum "3" and baseNum "0".
                            bean.packageNum = if (daySalesPacking.isEmpty()) "0" else daySalesPacking
                            bean.baseNum = if (daySalesBase.isEmpty()) "0" else daySalesBase
                            dataList.add(bean)
                        }
                    }else{
                        toast("请完善信息后再提交")
                    }
                }
            }

            // When no row is complete, the activity stays open and no result is set.
            if (dataList.size > 0){
                salesBean.stockReportList = dataList
                val intent = Intent()
                intent.putExtra("salesBean",salesBean)
                setResult(Activity.RESULT_OK,intent)
                finish()
            }
        }
    }

    /**
     * 动态加载选择时间
     */
    fun showSelectDay(bean: SalesReportBean?,needBack: Boolean, showCurrentDate: Boolean){
        // The row is inflated with no parent, so its layout params are applied by the later
        // addView call.
        view = LayoutInflater.from(this).inflate(R.layout.layout_inventory_item, null)
        val dayLayoutViewHolder = DayLayoutViewHolder()
        dayLayoutViewHolder.etDay = view?.findViewById(R.id.et_inventory_day)
        dayLayoutViewHolder.etDaySalesBase = view?.findViewById(R.id.et_day_sales_base)
        dayLayoutViewHolder.etDaySalesPacking = view?.findViewById(R.id.et_day_sales_packing)
        dayLayoutViewHolder.tvDaySalesBaseUnit = view?.findViewById(R.id.tv_sales_base_unit)
        dayLayoutViewHolder.tvDaySalesPackingUnit = view?.findViewById(R.id.tv_sales_packing_unit)
        dayLayoutViewHolder.layoutDay = view?.findViewById(R.id.inventory_layout_day)
        dayLayoutViewHolder.ivDayDelete = view?.findViewById(R.id.iv_sale_day_delete)

        // 需要时填入当前日期
        if (showCurrentDate){
            val date = sdfYMD.format(Date())
            dayLayoutViewHolder.etDay?.setText(date)
        }

        // Copies the saved date and both quantities into the new row's fields.
        if (needBack) {
            dayLayoutViewHolder.etDay?.setText(bean?.reportDate)
            dayLayoutViewHolder.etDaySalesPacking?.setText(bean?.packageNum)
            dayLayoutViewHolder.etDaySalesBase?.setText((bean?.baseNum))
        }

        // After removal, deletable hides the icon if only one row is left, so the last row can't
        // be deleted.
        dayLayoutViewHolder.ivDayDelete?.onClick{
            layout_content.removeView(dayLayoutViewHolder.layoutDay)
            deletable()
        }

        dayLayoutViewHolder.etDay?.onClick {
            // 显示日期控件
            pvYMD.setOnTimeSelectListener(object : TimePickerView.OnTimeSelectListener {
                override fun onTimeSelect(date: Date?) {
                    // A null date falls back to today.
                    val data = sdfYMD.format(date?: Date())
                    val selectDateList = ArrayList<String>()

                    for (i in 0..layout_content.childCount - 1){
                        val view = layout_content.getChildAt(i)
                        selectDateList.add(view.findViewById<EditText>(R.id.et_inventory_day).text.toString())
                    }

                    // Removes one copy of this row's own date, so choosing the same date again for
                    // this row is accepted. For rows dated A and B, editing the B row: picking B
                    // leaves [A] and passes, but picking A is rejected.
                    if (!dayLayoutViewHolder.etDay?.text.isNullOrEmpty()){
                        selectDateList.remove(dayLayoutViewHolder.etDay?.text.toString())
                    }
                    if (selectDateList.contains(data)){
                        toast("上报日期已选择，不能重复上报")
                    }else{
                        dayLayoutViewHolder.etDay?.setText(data)
                    }
                }
            })
            pvYMD.show()
        }
    }

    /**
     * 判断 当布局更新长度 大于1 时 都可以删除 否则都不能删除
     */
    fun deletable() {
        // With zero rows nothing changes, one row hides its icon, and two or more rows show every
        // icon.
        if (layout_content.childCount  > 0){
            // 当只有一个布局时不再显示删除按钮
            if (layout_content.childCount == 1){
                val view = layout_content.getChildAt(0)
                view.findViewById<ImageView>(R.id.iv_sale_day_delete).visibility = View.GONE
            }else{
                // 有两个及两个以上布局展示删除按钮
                for (i in 0..layout_content.childCount - 1){
                    val view = layout_content.getChildAt(i)
                    view.findViewById<ImageView>(R.id.iv_sale_day_delete).visibility = View.VISIBLE
                }
            }
        }
    }

    /**
     * Groups the views of one inflated row so the click handlers above can reach them.
     */
    internal class DayLayoutViewHolder {
        var etDay: EditText? = null
        var etDaySalesBase: EditText? = null
        var etDaySalesPacking: EditText? = null
        var tvDaySalesBaseUnit: TextView? = null
        var tvDaySalesPackingUnit: TextView? = null
        var layoutDay: LinearLayout? = null

        var ivDayDelete: ImageView? = null
    }
}
