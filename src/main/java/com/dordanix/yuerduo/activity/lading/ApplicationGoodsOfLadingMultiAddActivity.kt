/*
 * Shows a paged list of delivery orders from which the user picks several to file one lading
 * application. The base list activity loads rows from the list URL through the adapter, and the
 * orders picked are held in selectedList. onOrderChange totals the selected orders into the bottom
 * bar and binds the commit button to doCommit. doCommit sends the chosen order ids and, on
 * success, closes the screen with RESULT_OK. onOrderChange looks up views from the inflated bottom
 * layout, so that layout must be in place before it runs.
 */
package com.dordanix.yuerduo.activity.lading

import android.app.Activity
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView
import com.dordanix.yuerduo.R
import com.dordanix.yuerduo.activity.common.CommonDataListAdapter
import com.dordanix.yuerduo.activity.common.CommonListActivity
import com.dordanix.yuerduo.bean.BaseBean
import com.dordanix.yuerduo.bean.DeliveryOrderBean
import com.dordanix.yuerduo.constant.URLConstant
import com.dordanix.yuerduo.net.GsonDialogHttpCallback
import com.dordanix.yuerduo.net.HttpCall
import com.dordanix.yuerduo.net.ResultHolder
import com.dorbeza.lightdialog.picker.TimePickerView
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Locale
import org.jetbrains.anko._LinearLayout
import org.jetbrains.anko.layoutInflater
import org.jetbrains.anko.onClick
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.toast

class ApplicationGoodsOfLadingMultiAddActivity : CommonListActivity<DeliveryOrderBean>() {

    override fun getTitle_2(): String {
        // Uses the default title when the launching intent carries no "title" extra.
        return intent.getStringExtra("title")?:"提货申请"
    }

    override fun getUrl(): String = URLConstant.GET_MY_GOODS_LADING_APPLICATION_LIST

    override fun getAdapter(): CommonDataListAdapter<DeliveryOrderBean, *> = ApplicationGoodsOfLadingAddAdapter(this)

    private val paging = true
    override fun getPaging(): Boolean = paging

    override val hasSplitLine = true

    lateinit var state: String
    lateinit var storeId: String
    lateinit var startDate: String
    lateinit var endDate: String

    lateinit var sdf: SimpleDateFormat

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        sdf = SimpleDateFormat("yyyy-MM-dd", Locale.CHINA)
        pvTime = TimePickerView(this, TimePickerView.Type.YEAR_MONTH_DAY)
        val topBar_right_button = findViewById(R.id.topBar_right_button) as TextView
        topBar_right_button.text = "历史"
        topBar_right_button.visibility = View.VISIBLE
        // The right top-bar button opens the history list.
        topBar_right_button.onClick {
            startActivity<ApplicationGoodsOfLadingActivity>()
        }
        // Shows zero totals ("0+0" pieces, ￥0.00) and attaches the commit handler before anything
        // is selected.
        onOrderChange()
    }

    companion object {
        var ACTION_FINISH = 10060
            private set
    }

    val selectedList = ArrayList<DeliveryOrderBean>()
    lateinit var pvTime: TimePickerView

    private fun doCommit() {
        // With nothing selected, no request is sent.
        if (selectedList.isEmpty()) {
            toast("请选择订单")
            return
        }
        // All ids go in one comma-joined value under the array-style key, so ids 5 and 9 are sent
        // as "5,9".
        val params = mapOf(
                "orderIds[]" to selectedList.map { it.orderId }.joinToString(",")
        )
        HttpCall.request(this, URLConstant.SAVE_MY_GOODS_LADING_APPLICATION, params, object : GsonDialogHttpCallback<BaseBean>(this, "正在提交") {
            override fun onFailure(msg: String, errorCode: Int) {
                super.onFailure(msg, errorCode)
                toast(msg)
            }

            override fun onSuccess(result: ResultHolder<BaseBean>) {
                super.onSuccess(result)
                toast("提交成功")
                // The caller receives RESULT_OK before the screen closes.
                setResult(Activity.RESULT_OK)
                finish()
            }
        })

    }

    override fun _LinearLayout.initBottomLayout() { val layout = this
        // Inflated without a parent, then attached to the bottom container.
        val layout_application_goods_order_select_bottom = layout.context.layoutInflater.inflate(R.layout.layout_application_goods_order_select_bottom, null)
        layout.addView(layout_application_goods_order_select_bottom)
    }

    fun onOrderChange() {
        val sb = StringBuilder()

        var famount = 0.0
        var bottle = 0;
        var single = 0;
        for (order in selectedList) {
            famount += order.totalAmount.toDouble()
            // Each line item adds its packing and base unit counts. Items with goodsType "1" go to
            // bottle and all others go to single, and a null item list adds 0. For example, items
            // (type "1", 2+1) and (type "2", 3+0) give "3+3".
            bottle += order.distributionInvoiceChilds?.sumBy { if ("1" == it.goodsType) it.packingUnitGoodsNum + it.baseUnitGoodsNum else 0 } ?: 0
            single += order.distributionInvoiceChilds?.sumBy { if ("1" != it.goodsType) it.packingUnitGoodsNum + it.baseUnitGoodsNum else 0 } ?: 0
        }
        sb.append(bottle).append("+").append(single)
        val tv_order_select_sum = findViewById(R.id.tv_order_select_sum) as TextView
        // The total is shown with two decimals, so 12.5 is displayed as ￥12.50.
        tv_order_select_sum.text = "已选：${sb}件  合计：${String.format("￥%.2f", famount)}元"
        val btn_commit = findViewById(R.id.btn_commit) as Button
        // Each call sets a new click listener, which replaces the previous one.
        btn_commit.onClick {
            doCommit()
        }
    }

}
