/*
 * Collects the goods checked for one plan's product-date check and hands the result back to the
 * screen that started it. The plan comes from the "bean" extra. A plan that is both finished and
 * checked gets its earlier goods list restored from JSON; for any other plan the add button starts
 * disabled. Goods picked in SalesGoodsListActivity are appended to the adapter's list, and the
 * item count is refreshed after each change. The top-bar button builds a CheckReportBean from the
 * plan and the list, returns it with RESULT_OK and closes.
 */
package com.dordanix.yuerduo.activity.checkReport

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import android.widget.TextView
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.dordanix.yuerduo.R
import com.dordanix.yuerduo.activity.BaseActivity
import com.dordanix.yuerduo.bean.CheckReportBean
import com.dordanix.yuerduo.bean.CheckReportPlanBean
import com.dordanix.yuerduo.bean.CheckReportSalesBean
import com.dordanix.yuerduo.extention.getResColor
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration
import kotlinx.android.synthetic.main.activity_check_report_plan_date.*
import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.onClick
import org.jetbrains.anko.textColor

class CheckReportDatePlanlActivity : BaseActivity() {

    /**
     * Holds the goods list that is shown, counted, reported and serialized; it is created in
     * onCreate.
     */
    private var goodsListAdapter : CheckReportOutDateGoodsListAdapter? = null
    /**
     * The plan's id, planType and targetId are copied into the report, and its finished and
     * isCheck flags decide whether earlier data is restored.
     */
    lateinit var planBean : CheckReportPlanBean
    /**
     * This single instance is refilled on every submit, so each submit overwrites planId,
     * planType, targetId and itemList1.
     */
    var reportBean: CheckReportBean = CheckReportBean()
    var editable = true
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_check_report_plan_date)

        planBean = intent.getSerializableExtra("bean") as CheckReportPlanBean
        findViewById<TextView>(R.id.topBar_title).setText("产品日期检查")

        findViewById<TextView>(R.id.topBar_right_button).visibility = View.VISIBLE
        findViewById<TextView>(R.id.topBar_right_button).setText("上报")
        findViewById<TextView>(R.id.topBar_right_button).onClick{

            reportBean.planId = planBean.id
            reportBean.planType = planBean.planType
            reportBean.targetId = planBean.targetId
            // Each goods row becomes one ReportItem, in list order; for example, a row with count
            // 3 gives itemData "3".
            var itemList = java.util.ArrayList<CheckReportBean.ReportItem>()
            goodsListAdapter?.dataList?.let {
                for (good: CheckReportSalesBean in it) {
                    var item = CheckReportBean.ReportItem()
                    item.itemId = good.goodsId.toInt()
                    item.itemData = good.count.toString()
                    item.unit = good.baseUnit
                    itemList.add(item)
                }
            }
            reportBean.itemList1 = itemList

            var intent = Intent()
            // The list is returned as JSON under "billDefine", which is the same form that is
            // parsed back from billDefineJson for a finished plan.
            intent.putExtra("billDefine",Gson().toJson(goodsListAdapter?.dataList))
            intent.putExtra("isCheck",cb_check_report_date.isChecked)
            intent.putExtra("data",reportBean)
            setResult(Activity.RESULT_OK,intent)
            finish()
        }

        planBean = intent.getSerializableExtra("bean") as CheckReportPlanBean
        // The picked goods come back in onActivityResult under request code 11212.
        bt_checkreport_add_good.setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                var intent  = Intent(this@CheckReportDatePlanlActivity,SalesGoodsListActivity::class.java)
                startActivityForResult(intent,11212)
            }
        })
        // Unchecking the box only blocks the add button and greys its background, so goods already
        // added stay in the list; checking it also sets the text colour to white.
        cb_check_report_date.setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                if(cb_check_report_date.isChecked){
                    bt_checkreport_add_good.isFocusable = true
                    bt_checkreport_add_good.isClickable = true
                    bt_checkreport_add_good.backgroundColor = getResColor(R.color.primary)
                    bt_checkreport_add_good.textColor = getResColor(R.color.white)
                }else{
                    bt_checkreport_add_good.isFocusable = false
                    bt_checkreport_add_good.isClickable = false
                    bt_checkreport_add_good.backgroundColor = getResColor(R.color.bill_line_title)
                }
            }
        })

        // Puts a 30-pixel white divider between goods rows.
        recyclerView.layoutManager =  LinearLayoutManager(this)
        goodsListAdapter = CheckReportOutDateGoodsListAdapter(this)
        recyclerView.adapter = goodsListAdapter
        recyclerView.addItemDecoration(
                HorizontalDividerItemDecoration.Builder(this)
                        .color(getResColor(R.color.white))
                        .size(30)
                        .build())

        // A plan that is finished and checked has its box ticked and its list restored; any other
        // plan keeps the add button blocked until the box is clicked.
        if(planBean.finished&&planBean.isCheck){
            cb_check_report_date.isChecked = true
            if(!planBean.billDefineJson.isNullOrEmpty()) {
                // A null or empty billDefineJson leaves the adapter's starting list unchanged.
                goodsListAdapter?.dataList = (Gson().fromJson(planBean.billDefineJson, object : TypeToken<List<CheckReportSalesBean>>() {}.type) as java.util.ArrayList<CheckReportSalesBean>)
            }
        }else{
            bt_checkreport_add_good.isFocusable = false
            bt_checkreport_add_good.isClickable =false
            bt_checkreport_add_good.backgroundColor = getResColor(R.color.bill_line_title)
        }
        setViews()
    }

    private fun setViews() {
        // Shows the current list size. It runs after each add, delete and on create, so the count
        // matches the list.
        check_report_plan_date_items.text = goodsListAdapter?.dataList?.size.toString()
    }
    fun deleteGoods(goodsBean: CheckReportSalesBean){
        // indexOf matches by equals, so only the first equal row is removed; a row not in the list
        // changes nothing.
        val index = goodsListAdapter?.dataList?.indexOf(goodsBean)
        if(index != -1){
            goodsListAdapter?.dataList?.removeAt(index ?: 0)
            goodsListAdapter?.notifyItemRemoved(index ?: 0)
            setViews()
        }
    }
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled pick is ignored.
        if(resultCode != Activity.RESULT_OK) return
        if(requestCode == 11212) {
            val goodsList = data?.getSerializableExtra("goodsList") as ArrayList<CheckReportSalesBean>
            if (goodsList.size > 0) {
                // New goods go after the existing ones; for example, 2 existing rows plus 3 picked
                // gives notifyItemRangeInserted(2, 3).
                val positionStart = goodsListAdapter?.dataList?.size ?: 0
                goodsListAdapter?.dataList?.addAll(goodsList)
                goodsListAdapter?.notifyItemRangeInserted(positionStart, goodsList.size)
                setViews()
            }
        }
    }
}
