/*
 * Shows one transfer order in full and lets the user change its status. onCreate reads the order,
 * the "myself" flag and the salesman flag from the intent. getDetail then reloads the order by id
 * from the server, and only on success does initView fill the header, list the goods, sum the
 * totals and decide which action buttons to show. Each button calls update with a target status,
 * and a successful update sets RESULT_OK and closes the screen so the caller can react.
 */
package com.dordanix.yuerduo.activity.transferOrder

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import com.dordanix.yuerduo.R
import com.dordanix.yuerduo.activity.BaseActivity
import com.dordanix.yuerduo.bean.BaseBean
import com.dordanix.yuerduo.bean.GoodsBean
import com.dordanix.yuerduo.bean.TransferOrderBean
import com.dordanix.yuerduo.constant.URLConstant
import com.dordanix.yuerduo.net.GsonDialogHttpCallback
import com.dordanix.yuerduo.net.HttpCall
import com.dordanix.yuerduo.net.ResultHolder
import com.dordanix.yuerduo.util.UIUtils
import java.text.SimpleDateFormat
import java.util.Locale
import kotlinx.android.synthetic.main.activity_transfer_order_detail.*
import kotlinx.android.synthetic.main.layout_transfer_order_manager_goods_item.view.*
import org.jetbrains.anko.onClick
import org.jetbrains.anko.toast

class TransferOrderDetailActivity : BaseActivity() {

    companion object {
        val ORDER_MANAGE_CODE = 10070
        val REQUESTCODE = 10030
    }

    /**
     * Holds the intent's copy until getDetail replaces it with the server's; only its id is used
     * before that.
     */
    private lateinit var orderBean: TransferOrderBean
    /**
     * Running sums filled in initView over all child goods, starting from zero.
     */
    var totalOutPrice = 0.0
    var totalInPrice = 0.0
    var totalNum = 0
    var isMyself = false

    /**
     * When true, per-goods prices are hidden and status 2 orders show no action buttons.
     */
    var isSaleMan = false


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_transfer_order_detail)
        orderBean = intent.getSerializableExtra("data") as TransferOrderBean
        isMyself = intent.getBooleanExtra("myself", false)
        isSaleMan = intent.getBooleanExtra("isSaleMan", false)
        topBar_title.text = "调货单详情"

        getDetail()
    }

    private fun getDetail() {
        val param = mapOf(
                "id" to orderBean.id.toString()
        )
        HttpCall.request(this, URLConstant.SHIPPING_ORDER_DETAIL, param, object : GsonDialogHttpCallback<TransferOrderBean>(this, "正在查询") {

            override fun onFailure(msg: String, errorCode: Int) {
                super.onFailure(msg, errorCode)
                this@TransferOrderDetailActivity.toast(msg)
            }

            override fun onSuccess(result: ResultHolder<TransferOrderBean>) {
                super.onSuccess(result)
                orderBean = result.data as TransferOrderBean
                initView()
            }

        })
    }

    private fun initView() {
        val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA)
        val bean = orderBean
        tv_ChannelNameOut.text = bean.outCustomerName
        tv_ChannelNameIn.text = bean.inCustomerName
        tv_creator.text = bean.createrName
        tv_orderTime.text = bean.addtimeStr
        tv_orderSn.text = bean.billCode
        tv_state.text = bean.getStateStr(bean.status)

        // A null childList counts as empty, which hides both the goods area and the totals block.
        if ((bean.childList ?: mutableListOf()).isNotEmpty()) {
            layout_goods_content.visibility = View.VISIBLE
            layout_total.visibility = View.VISIBLE
            showGoodsList(bean.childList ?: mutableListOf())
            for (goods in bean.childList) {
                // Each line adds price times quantity. For example, outPrice 12.5 with 4 units
                // adds 50.0 and inPrice 10.5 adds 42.0, so the difference is shown as ￥8.00.
                totalOutPrice += goods.outPrice * goods.getGoodsNum()
                totalInPrice += goods.inPrice * goods.getGoodsNum()
                totalNum += goods.getGoodsNum()
            }
            tv_out_price.text = String.format("￥%.2f", totalOutPrice)
            tv_in_price.text = String.format("￥%.2f", totalInPrice)
            tv_price_differences.text = String.format("￥%.2f", totalOutPrice - totalInPrice)

        } else {
            layout_total.visibility = View.GONE
            layout_goods_content.visibility = View.GONE
        }
        // && binds tighter than ||, so status 1 shows buttons for everyone while status 2 shows
        // them only to non-salesmen. The creator (myself) gets only cancel, and others get agree
        // and reject.
        if (bean.status == 1 || bean.status == 2 && !isSaleMan) {
            if (isMyself) {
                btn_cancel.visibility = View.VISIBLE
            } else {
                btn_agree.visibility = View.VISIBLE
                btn_reject.visibility = View.VISIBLE
            }
        }

        // Target statuses sent to the server are 4 for cancel, 2 for agree and 5 for reject.
        btn_cancel.onClick {
            update(4)
        }

        btn_agree.onClick {
            update(2)
        }

        btn_reject.onClick {
            update(5)
        }
    }

    private fun showGoodsList(goodsList: List<GoodsBean>) {
        val inflater = LayoutInflater.from(this)
        goodsList.forEach { goods ->
            val goodsView = inflater.inflate(R.layout.layout_transfer_order_manager_goods_item, layout_goods_item, false)
            goodsView.tv_price_out?.text = String.format("￥%.2f / %s", goods.outPrice, goods.unit)
            goodsView.tv_price_in.text = String.format("￥%.2f / %s", goods.inPrice, goods.unit)
            goodsView.tv_title.text = goods.getGoodsName()
            goodsView.tv_count.text = String.format("×%d", goods.getGoodsNum())
            layout_goods_item.addView(goodsView)

            // For salesmen the price row is hidden and the item height is set from dip2px(this,
            // 80f). This runs after addView, on the layout params the inflated view already holds.
            if (isSaleMan) {
                goodsView.linearlayout_price.visibility = View.GONE
                goodsView.relative_layout.layoutParams.height = UIUtils.dip2px(this, 80f)
            }
        }
    }

    private fun update(state: Int) {
        // Only the order id and the new status are sent. On success a toast confirms, RESULT_OK
        // goes back to the launcher and the screen finishes, while a failure just toasts the
        // message and leaves the screen open.
        val params = java.util.HashMap<String, String>()
        params["id"] = orderBean.id.toString()
        params["status"] = state.toString()
        HttpCall.request(this, URLConstant.SHIPPING_ORDER_UPDATE_STATE, params, object : GsonDialogHttpCallback<BaseBean>(this, "正在操作...") {
            override fun onSuccess(result: ResultHolder<BaseBean>) {
                super.onSuccess(result)
                toast("操作成功")
                setResult(Activity.RESULT_OK)
                finish()
            }

            override fun onFailure(msg: String, errorCode: Int) {
                super.onFailure(msg, errorCode)
                toast(msg)
            }
        })
    }

}
