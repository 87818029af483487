package com.dordanix.yuerduo.activity.reportDamage

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import com.dordanix.yuerduo.R
import com.dordanix.yuerduo.activity.BaseActivity
import com.dordanix.yuerduo.bean.BaseBean
import com.dordanix.yuerduo.bean.GoodsBean
import com.dordanix.yuerduo.bean.ReportDamageOrderBean
import com.dordanix.yuerduo.constant.URLConstant
import com.dordanix.yuerduo.net.GsonDialogHttpCallback
import com.dordanix.yuerduo.net.HttpCall
import com.dordanix.yuerduo.net.ResultHolder
import org.jetbrains.anko.toast
import java.text.SimpleDateFormat
import java.util.HashMap
import java.util.Locale

class ReportDamageOrderDetailActivity : BaseActivity() {

    private lateinit var orderBean: ReportDamageOrderBean


    companion object {

        var REQUESTCODE = 10030
            private set

    }

    var totalPrice: Double = 0.0
    var totalNum: Int = 0
    var isMyself = false//是否是自己下的订单
    var isSaleMan = false//是否是业务员

    /**
     * 布局控件
     */
    private class LayoutViewHolder {
        var tv_goods_name: TextView? = null
        var tv_goods_num: TextView? = null
        var tv_goodsPrice: TextView? = null
        var tv_goodsAccount: TextView? = null
        var linearlayout_price: LinearLayout? = null
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_report_damage_detail)

        // The caller must put a ReportDamageOrderBean under "data". A missing extra fails this
        // non-null cast. Only its id is used before getDetail replaces it.
        orderBean = intent.getSerializableExtra("data") as ReportDamageOrderBean
        // Both role flags default to false when the extras are absent, which gives the
        // non-salesman, not-own-order case in initView.
        isMyself = intent.getBooleanExtra("myself", false)
        isSaleMan = intent.getBooleanExtra("isSaleMan", false)
        findViewById<TextView>(R.id.topBar_title).text = "报损单详情"
        // Views are filled only after the detail request succeeds; on failure the screen keeps its
        // layout defaults and only a toast appears.
        getDetail()
    }

    private fun getDetail() {
        var param = mapOf(
            "id" to orderBean.id.toString() + ""
        )
        HttpCall.request(this, URLConstant.REPORT_LOSS_ORDER_DETAIL,
            param, object : GsonDialogHttpCallback<ReportDamageOrderBean>(this, "正在查询") {
                override fun onSuccess(result: ResultHolder<ReportDamageOrderBean>) {
                    super.onSuccess(result)
                    // The server copy replaces the intent copy, so initView and update work on the
                    // fetched data. A null data payload throws here.
                    orderBean = result.data!!
                    initView()
                }

                override fun onFailure(msg: String, errorCode: Int) {
                    super.onFailure(msg, errorCode)
                    toast(msg)

                }
            })
    }

    private fun initView() {
        var sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA)
        orderBean.run {
            // 基本信息
            findViewById<TextView>(R.id.tv_name).text = "报损客户：$customerName"
            findViewById<TextView>(R.id.tv_order_time).text = addtimeStr
            findViewById<TextView>(R.id.tv_orderSn).text = billCode
            findViewById<TextView>(R.id.tv_state).text = getStateStr(status)

            // 订单商品列表
            if (childList?.isNotEmpty() ?: false) {
                findViewById<LinearLayout>(R.id.layout_goods_content).visibility =
                    View.VISIBLE

                showGoodsList(childList ?: listOf())

                for (goods in childList ?: listOf()) {
                    // The total is the sum of each line's goodsAmount, e.g. 12.5 + 7.5 gives 20.0,
                    // shown as "￥20.00" below.
                    totalPrice += goods.goodsAmount
                }

                findViewById<TextView>(R.id.tv_total_amount).text = String.format(
                    "￥%.2f", totalPrice
                )
            } else {
                findViewById<LinearLayout>(R.id.layout_goods_content).visibility =
                    View.GONE
            }
            //状态判断
            if (status == 1 || status == 2 && !isSaleMan) {
                //判断是否自己下的单
                if (isMyself) {
                    findViewById<Button>(R.id.btn_cancel).visibility = View.VISIBLE
                } else {
                    //状态为2时隐藏同意
                    if (status == 2) {
                        findViewById<Button>(R.id.btn_agree).visibility = View.GONE
                    } else {
                        findViewById<Button>(R.id.btn_agree).visibility = View.VISIBLE
                    }
                    findViewById<Button>(R.id.btn_reject).visibility = View.VISIBLE
                }
            }
            // Listeners are set whatever the visibility. Each button sends its result code to
            // update: cancel 4, agree 2, reject 99.
            findViewById<Button>(R.id.btn_cancel).setOnClickListener {
                update(4)
            }
            findViewById<Button>(R.id.btn_agree).setOnClickListener {
                update(2)
            }
            findViewById<Button>(R.id.btn_reject).setOnClickListener {
                update(99)
            }

        }

    }

    /**
     * 展示商品单列表
     */
    private fun showGoodsList(goodsList: List<GoodsBean>) {
        val layoutInflater = LayoutInflater.from(this)
        for (goodsBean in goodsList) { // 订单详情列表
            // layout_goods_item is passed only for layout params with attachToRoot false. The row
            // is actually added to layout_goods_content below, after the header views already in
            // it.
            var layoutView = layoutInflater?.inflate(
                R.layout.layout_report_damage_order_details_list_item,
                findViewById<LinearLayout>(R.id.layout_goods_item), false
            )
            var viewHolder: LayoutViewHolder = LayoutViewHolder()
            viewHolder.tv_goods_name = layoutView!!.findViewById(R.id.tv_good_name)
            viewHolder.run {
                tv_goods_num = layoutView!!.findViewById(R.id.tv_goodsNum)
                tv_goodsPrice = layoutView!!.findViewById(R.id.tv_goodsPrice)
                tv_goodsAccount = layoutView!!.findViewById(R.id.tv_goodsAccount)
                linearlayout_price = layoutView!!.findViewById(R.id.linearlayout_price)
            }
            viewHolder.let {

                it.tv_goods_name?.text = goodsBean.goodsName // 商品名称
                // Packing and base quantities are joined with no separator, e.g. 2, "box", 3, "pc"
                // gives "数量：2box3pc".
                it.tv_goods_num?.text = "数量：${goodsBean.packingUnitNum}${goodsBean.packingUnit}${goodsBean.baseUnitNum}${goodsBean.baseUnit}"
                it.tv_goodsPrice?.text =
                    String.format("￥%.2f / %s", goodsBean.goodsPackingUnitPrice, goodsBean.packingUnit)
                it.tv_goodsAccount?.text = String.format("小计：￥%.2f", goodsBean.goodsAmount)

            }
            // For a salesman each row's price block is hidden, and the order-level price_area is
            // hidden again on every row.
            if (isSaleMan) {
                //业务员隐藏价格和小计
                viewHolder.linearlayout_price?.visibility = View.GONE
                findViewById<LinearLayout>(R.id.price_area).visibility = View.GONE
            }
            layoutView!!.tag = goodsBean

            findViewById<LinearLayout>(R.id.layout_goods_content).addView(layoutView)
        }
    }

    /**
     * 更新状态
     *
     *   2：同意，
     *   4：取消，
     *   99：审核不通过
     */
    private fun update(state: Int) {
        // The order id and the chosen result code are sent as strings to the approve endpoint.
        val params = HashMap<String, String>()
        params["id"] = orderBean.id.toString()
        params["result"] = state.toString()
        HttpCall.request(this, URLConstant.REPORT_LOSS_ORDER_APPROVE,
            params, object : GsonDialogHttpCallback<BaseBean>(this, "正在操作...") {
                override fun onSuccess(result: ResultHolder<BaseBean>) {
                    super.onSuccess(result)
                    toast("操作成功")
                    // On success RESULT_OK goes back to the launching activity and this screen
                    // closes, so no stale state is shown.
                    setResult(Activity.RESULT_OK)
                    finish()
                }

                // On failure the screen stays open with the same buttons, so the action can be
                // retried after the toast.
                override fun onFailure(msg: String, errorCode: Int) {
                    super.onFailure(msg, errorCode)
                    toast(msg)
                }

            })
    }

}
