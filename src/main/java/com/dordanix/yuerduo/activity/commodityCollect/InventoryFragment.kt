/*
 * Collects stock report rows (a date, a base quantity and a package quantity) for the SalesBean
 * taken from the host activity's intent, and hands the checked rows back through a
 * FragmentCallBack. onCreate reads salesBean. onViewCreated then fills layout_content with one row
 * per existing stockReportList entry, or with one blank row, and builds the shared date picker.
 * Each row is made by showSelectDay into theview; the caller must add it to layout_content and
 * then call deletable(). getDataToActivity reads the rows in screen order, checks them and
 * rebuilds stockReportList.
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
import com.dorbeza.lightdialog.picker.TimePickerView

import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date

import org.jetbrains.anko.onClick
import org.jetbrains.anko.toast

class InventoryFragment :Fragment(){
    /**
     * Holds only the row inflated last; showSelectDay overwrites it, and callers read it straight
     * after that call.
     */
    var theview : View? = null
    internal lateinit var layout_content: LinearLayout
    /**
     * Reused on every getDataToActivity call; salesBean.stockReportList is pointed at this same
     * list, so clearing it also empties that list.
     */
    val dataList: ArrayList<SalesReportBean> = ArrayList()
    lateinit var salesBean: SalesBean
    /**
     * Dates are stored and compared as these yyyy-MM-dd strings, so duplicate checks are plain
     * string equality.
     */
    val sdfYMD = SimpleDateFormat("yyyy-MM-dd")
    /**
     * One picker is shared by every row; each date click replaces its listener, so a selection
     * goes only to the row last clicked.
     */
    lateinit var pvYMD: TimePickerView

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        var inflat = inflater.inflate(R.layout.activity_sales_report, container, false)
        layout_content = inflat.findViewById<LinearLayout>(R.id.layout_content)
        inflat.findViewById<RelativeLayout>(R.id.topLayout).visibility = View.GONE
        inflat.findViewById<Button>(R.id.btn_ok).visibility = View.GONE
        inflat.findViewById<LinearLayout>(R.id.layout_add).onClick {
            showSelectDay(null,false,false)
            layout_content.addView(theview)
            deletable()
        }

        return inflat
    }

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // salesBean must already be set by onCreate, or this lateinit access throws.
        if (salesBean.stockReportList.size>0){
            for (i in salesBean.stockReportList.indices){
                showSelectDay(salesBean.stockReportList[i],true,false)
                layout_content.addView(theview)
                deletable()
            }
        }else{
            showSelectDay(null,false,false)
            layout_content.addView(theview)
            deletable()
        }
        // The picker is built after the rows exist, which works because rows use it only inside
        // click handlers.
        pvYMD = TimePickerView(activity, TimePickerView.Type.YEAR_MONTH_DAY)
        pvYMD.setTime(Date())
        pvYMD.setCyclic(true)
        pvYMD.setCancelable(true)
    }

    /**
     * Returns an error message and skips the callback on the first invalid row; returns an empty
     * string after passing salesBean to callBack.
     */
    fun getDataToActivity(showMsg: Boolean, callBack: FragmentCallBack):String {
        dataList.clear()
        // Assigned before the loop, so an early error return leaves stockReportList holding only
        // the rows accepted up to that point.
        salesBean.stockReportList = dataList
        // Counts rows that have a quantity but no date; only one such row is allowed.
        var nullData=0
        for (i in 0..layout_content.childCount-1) {
            val childAt = layout_content.getChildAt(i)
            val bean = SalesReportBean()
            val dayDate = childAt.findViewById<EditText>(R.id.et_inventory_day).text.toString()
            val daySalesBase = childAt.findViewById<EditText>(R.id.et_day_sales_base).text.toString()
            val daySalesPacking = childAt.findViewById<EditText>(R.id.et_day_sales_packing).text.toString()

            //当上报日期不为空,基本数量与包装数量都为空时,弹出提示语"请完善信息后再提交"
            //当上报日期为空和基本数量,包装数量也为空,不提交
            //当上报日期为空且有数据,只允许上报一条
            //当上报日期不为空且基本数量与包装数量至少有一个有数据,才能提交,空的数量按0提交
            if (dayDate.isNullOrEmpty() && daySalesBase.isNullOrEmpty() && daySalesPacking.isNullOrEmpty()){
            }else if (dayDate.isNotEmpty()){
                // A dated row with both quantities empty stops the whole submission, not just that
                // row.
                if (daySalesBase.isNullOrEmpty() && daySalesPacking.isNullOrEmpty()) {
                    return "请完善信息后再提交"
                }else{
                    bean.packageUnit = salesBean.packageUnit
                    bean.baseUnit = salesBean.baseUnit
                    bean.reportDate = dayDate
                    // An empty quantity is sent as "0", e.g. base "5" with packing "" gives
                    // baseNum "5" and packageNum "0".
                    bean.packageNum = if (daySalesPacking.isNullOrEmpty()) "0" else daySalesPacking
                    bean.baseNum = if (daySalesBase.isNullOrEmpty()) "0" else daySalesBase
                    dataList.add(bean)
                }
            }else{
                // The second undated row with data triggers the error below.
                nullData++
                if (nullData>1) {
                    return "空生产日期数据最多只能上报一条"
                }else{
                    bean.packageUnit = salesBean.packageUnit
                    bean.baseUnit = salesBean.baseUnit
                    bean.reportDate = dayDate
                    bean.packageNum = if (daySalesPacking.isNullOrEmpty()) "0" else daySalesPacking
                    bean.baseNum = if (daySalesBase.isNullOrEmpty()) "0" else daySalesBase
                    dataList.add(bean)
                }
            }
        }
        // If every row was blank, stockReportList is the empty list set before the loop, and the
        // callback still runs.
        if (dataList.size > 0) {
            salesBean.stockReportList = dataList
        }
        callBack.getData(salesBean)
        return ""
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The cast fails if the intent has no SalesBean under "salesBean", so the host must always
        // supply it.
        salesBean= activity.intent.getSerializableExtra("salesBean") as SalesBean
    }


    /**
     * With needBack the row is filled from bean; with showCurrentDate it gets today's date; with
     * both false it is blank apart from the unit labels.
     */
    @SuppressLint("InflateParams")
    fun showSelectDay(bean: SalesReportBean?, needBack: Boolean, showCurrentDate: Boolean) {
        //根据配置文件，生成数量布局
        theview =  LayoutInflater.from(activity).inflate(R.layout.layout_inventory_item, null)
        val dayLayoutViewHolder = DayLayoutViewHolder()
        dayLayoutViewHolder.etDay=theview?.findViewById(R.id.et_inventory_day)
        dayLayoutViewHolder.etDaySalesBase=theview?.findViewById(R.id.et_day_sales_base)
        dayLayoutViewHolder.etDaySalesPacking=theview?.findViewById(R.id.et_day_sales_packing)
        dayLayoutViewHolder.tvDaySalesBaseUnit=theview?.findViewById(R.id.tv_sales_base_unit)
        dayLayoutViewHolder.tvDaySalesPackingUnit=theview?.findViewById(R.id.tv_sales_packing_unit)
        dayLayoutViewHolder.layoutDay=theview?.findViewById(R.id.inventory_layout_day)
        dayLayoutViewHolder.ivDayDelete=theview?.findViewById(R.id.iv_sale_day_delete)

        if (showCurrentDate){
            val date = sdfYMD.format(Date())
            dayLayoutViewHolder.etDay?.setText(date)
        }
        dayLayoutViewHolder.tvDaySalesBaseUnit?.text = salesBean.baseUnit
        dayLayoutViewHolder.tvDaySalesPackingUnit?.text=salesBean.packageUnit

        if (needBack){
            dayLayoutViewHolder.etDay?.setText(bean?.reportDate)
            dayLayoutViewHolder.etDaySalesPacking?.setText(bean?.packageNum)
            dayLayoutViewHolder.etDaySalesBase?.setText(bean?.baseNum)
        }

        //删除
        dayLayoutViewHolder.ivDayDelete?.onClick {
            // Removes this row by its own layout reference, then deletable() hides the last
            // remaining delete icon.
            layout_content.removeView(dayLayoutViewHolder.layoutDay)
            deletable()
        }

        //日期弹窗
        dayLayoutViewHolder.etDay?.onClick {
            // The listener is set at click time so its closure writes into this row's holder.
            pvYMD.setOnTimeSelectListener {
                //当选择日期时,保存之前只能选当前日期之前,且拼接时不能与前面某天日期相同
                val data = sdfYMD.format(it ?: Date())
                // Parsing gives midnight of the chosen day, so today passes the check below and
                // only later days are rejected.
                val startDate = sdfYMD.parse(data)
                val endDate = Date()
                if (startDate.after(endDate)) {
                    context.toast("选择日期不能晚于当前日期")
                }else{
                    //数据放到集合中,用来判断更新上报日期时如果之前已选择则return
                    val selectDateList= ArrayList<String>()
                    // Gathers every row's date, this row's own date included.
                    for (i in 0..layout_content.childCount-1) {
                        val childAt = layout_content.getChildAt(i)
                        selectDateList.add(childAt.findViewById<EditText>(R.id.et_inventory_day).text.toString())
                    }
                    if (dayLayoutViewHolder.etDay?.text.isNullOrEmpty())
                    else {
                        //当修改后的日期与选择的日期相同,比如2月5日修改为2月9日,2月9日已选择,则选择日期时2月9日被选择过
                        //但是实际2月5日被修改为2月9日
                        selectDateList.remove(dayLayoutViewHolder.etDay?.text.toString())
                    }
                    // Example: rows hold 2月5日 and 2月9日; changing the first to 2月9日 is rejected,
                    // while choosing 2月5日 again for it is accepted.
                    if (selectDateList.contains(data)){
                        context.toast("上报日期已选择，不能重复上报")
                    }else{
                        dayLayoutViewHolder.etDay?.setText(data)
                    }
                }
            }
            pvYMD.show()
        }
    }

    //设置是否可删除的状态
    fun deletable() {
        // With one row its delete icon is hidden, so the list never drops to zero rows by
        // deletion; with zero rows nothing changes.
        if (layout_content.childCount > 0) {
            if (layout_content.childCount == 1) {
                val childAt = layout_content.getChildAt(0)
                childAt.findViewById<ImageView>(R.id.iv_sale_day_delete).visibility = View.GONE
            } else {
                // With two or more rows every icon is shown again, including one hidden while it
                // was the only row.
                for (i in 0..layout_content.childCount-1) {
                    val childAt = layout_content.getChildAt(i)
                    childAt.findViewById<ImageView>(R.id.iv_sale_day_delete).visibility = View.VISIBLE
                }
            }
        }
    }

    /**
     * Made once per row and captured by that row's delete and date click handlers; nothing else
     * keeps a reference to it.
     */
    private class DayLayoutViewHolder {
        internal var etDay: EditText? = null
        internal var etDaySalesBase: EditText? = null
        internal var tvDaySalesBaseUnit: TextView? = null
        internal var etDaySalesPacking: EditText? = null
        internal var tvDaySalesPackingUnit: TextView? = null
        internal var ivDayDelete: ImageView? = null
        internal var layoutDay: LinearLayout? = null
    }


}
