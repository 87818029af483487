/*
 * Shows the details of one order. The order arrives as an OrderBean in the launching intent under
 * the key "data" and must be read in onCreate before initView runs. initView fills the fixed
 * header, invoice and bill fields, and shows or hides each section depending on whether its data
 * is present. For each list section it calls a show* helper, which inflates one row per item and
 * appends it to that section's container LinearLayout. The cancel button calls cancelOrder, which
 * posts the order serial to the cancel endpoint and, on success, returns RESULT_OK and closes the
 * screen.
 */
package com.dordanix.yuerduo.activity.prepayments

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
import com.dordanix.yuerduo.bean.CouponsGoodsBean
import com.dordanix.yuerduo.bean.GoodsBean
import com.dordanix.yuerduo.bean.OrderBean
import com.dordanix.yuerduo.constant.URLConstant
import com.dordanix.yuerduo.extention.bindPhoneCall
import com.dordanix.yuerduo.net.GsonDialogHttpCallback
import com.dordanix.yuerduo.net.HttpCall
import com.dordanix.yuerduo.net.ResultHolder
import com.norbsoft.typefacehelper.TypefaceHelper
import org.jetbrains.anko.onClick
import org.jetbrains.anko.toast

/**
 * 订单详情界面
 */

class OrderDetailActivity : BaseActivity() {


    /**
     * Set once in onCreate from the intent extra; any access before that assignment throws
     * UninitializedPropertyAccessException, so every helper depends on onCreate having run first.
     */
    private lateinit var orderBean: OrderBean

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_order_detail)

        // The non-null cast throws if the extra is missing or is not an OrderBean, so the screen
        // cannot open without an order; it must come before initView, which reads orderBean
        // throughout.
        orderBean = intent.getSerializableExtra("data") as OrderBean
        findViewById<TextView>(R.id.topBar_title).text = "订单详情"
        initView()
    }

    /**
     * Builds the whole screen once from orderBean, section by section; most sections use the same
     * pattern of hiding a container when its source field is null, blank or empty, and otherwise
     * showing it and filling its children.
     */
    private fun initView() {

        //是否可取消订单
        if (orderBean.cancelable) {
            // The divider line and the cancel button are switched together, so the divider never
            // shows without the button.
            findViewById<View>(R.id.line_cancel).visibility = View.VISIBLE
            findViewById<Button>(R.id.cancel_order).visibility = View.VISIBLE

        } else {
            findViewById<View>(R.id.line_cancel).visibility = View.GONE
            findViewById<Button>(R.id.cancel_order).visibility = View.GONE
        }

        //发票信息
        if(orderBean.needInvoice){
            findViewById<LinearLayout>(R.id.ll_invoice).visibility = View.VISIBLE
            val tvInvoiceTitle = findViewById<TextView>(R.id.tv_invoice_title)
            tvInvoiceTitle.text = orderBean.invoiceTitle

            val tvTaxpayerNum = findViewById<TextView>(R.id.tv_taxpayer_num)
            tvTaxpayerNum.text = orderBean.taxpayerNum

            val tvOpeningBank = findViewById<TextView>(R.id.tv_opening_bank)
            // This and the next three optional invoice fields show "无" when the value is null or
            // only whitespace, instead of an empty cell.
            tvOpeningBank.text = if(orderBean.openingBank.isNullOrBlank()) "无" else orderBean.openingBank

            val tvBankAccount = findViewById<TextView>(R.id.tv_bank_account)
            tvBankAccount.text = if(orderBean.bankAccount.isNullOrBlank()) "无" else orderBean.bankAccount

            val tvInvoiceTel = findViewById<TextView>(R.id.tv_invoice_tel)
            tvInvoiceTel.text = if(orderBean.invoiceTel.isNullOrBlank()) "无" else orderBean.invoiceTel

            val tvInvoiceAddress = findViewById<TextView>(R.id.tv_invoice_address)
            tvInvoiceAddress.text = if(orderBean.invoiceAddress.isNullOrBlank()) "无" else orderBean.invoiceAddress

            val tvInvoiceType = findViewById<TextView>(R.id.tv_invoice_type)

            // A null invoiceType becomes "" before the comparison, so only the exact string "1"
            // shows 专票; null, "0" or any other value shows 普票.
            tvInvoiceType.text = if(("1" == (orderBean.invoiceType?.let { it }?:""))) "专票" else "普票"
        }else{
            findViewById<LinearLayout>(R.id.ll_invoice).visibility = View.GONE
        }


        // The listener is attached whether or not the button is visible; a click goes straight to
        // cancelOrder.
        findViewById<Button>(R.id.cancel_order).onClick {

            cancelOrder()
        }

        findViewById<TextView>(R.id.tv_name).text = orderBean.channelName
        findViewById<TextView>(R.id.tv_state).text = orderBean.stateName
        // With a null address, both this line and the phone line receive null text and appear
        // empty.
        findViewById<TextView>(R.id.tv_address).text = orderBean.address?.address
        findViewById<TextView>(R.id.tv_phone).text = orderBean.address?.mobPhone
        findViewById<TextView>(R.id.tv_order_time).text = orderBean.addTime

        // Priorities outside 1 to 3 match no branch and leave whatever text the layout already
        // holds.
        when (orderBean.priority) {
            1 -> findViewById<TextView>(R.id.tv_priority).text = "一般"
            2 -> findViewById<TextView>(R.id.tv_priority).text = "中"
            3 -> findViewById<TextView>(R.id.tv_priority).text = "高"
        }

        findViewById<TextView>(R.id.tv_orderSn).text = orderBean.orderSn

        findViewById<TextView>(R.id.tv_phone).bindPhoneCall()

        //配送员信息
        if (orderBean.shipper.isNullOrBlank() && orderBean.shipperPhone.isNullOrBlank()) {
            findViewById<LinearLayout>(R.id.layout_shipper).visibility = View.GONE
        } else {
            findViewById<LinearLayout>(R.id.layout_shipper).visibility = View.VISIBLE

            findViewById<TextView>(R.id.tv_shipper_name).text = orderBean.shipper
            findViewById<TextView>(R.id.tv_shipper_phone).text = orderBean.shipperPhone
            findViewById<TextView>(R.id.tv_shipper_phone).bindPhoneCall()
        }

        //备注
        if (!orderBean.memo.isNullOrBlank()) {
            findViewById<LinearLayout>(R.id.layout_memo).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_memo).text = orderBean.memo
        }

        if (!orderBean.remarks.isNullOrBlank()) {
            findViewById<LinearLayout>(R.id.layout_remarks).visibility = View.VISIBLE
            // Remarks are trimmed, so surrounding whitespace or newlines from the server are not
            // shown.
            findViewById<TextView>(R.id.tv_remarks).text = orderBean.remarks?.trim()
        }


        //订单商品
        orderBean.orderGoodsList.let {
            if (it.isNullOrEmpty()) {
                findViewById<LinearLayout>(R.id.layout_goods_content).visibility = View.GONE
            } else {
                findViewById<LinearLayout>(R.id.layout_goods_content).visibility = View.VISIBLE
                showGoodsList(it)
            }
        }
        //促销
        orderBean.giftList.let {
            if (it.isNullOrEmpty()) {
                findViewById<LinearLayout>(R.id.layout_cuxiao_content).visibility = View.GONE
            } else {
                findViewById<LinearLayout>(R.id.layout_cuxiao_content).visibility = View.VISIBLE
                showGiftList(it)
            }
        }
        //折扣优惠
        orderBean.discountList.let {
            if (it.isNullOrEmpty()) {
                findViewById<LinearLayout>(R.id.layout_youhui_content).visibility = View.GONE
            } else {
                findViewById<LinearLayout>(R.id.layout_youhui_content).visibility = View.VISIBLE
                showDiscountList(it)
            }
        }
        //退抵
        if (orderBean.hasCash) {
            findViewById<LinearLayout>(R.id.layout_return_cash).visibility = View.VISIBLE
            findViewById<TextView>(R.id.cash_des).text = orderBean.cashName
            showCash(orderBean)
        } else {
            findViewById<LinearLayout>(R.id.layout_return_cash).visibility = View.GONE
        }

        //退货
        if (orderBean.hasExchange) {
            orderBean.returnGoodsList.let {
                if (it.isNullOrEmpty()) {
                    findViewById<LinearLayout>(R.id.layout_return_goods).visibility = View.GONE
                } else {
                    findViewById<LinearLayout>(R.id.layout_return_goods).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.ticket_des).text = orderBean.exchangeName
                    showReturnList(it, 2)
                }
            }
        } else {
            findViewById<LinearLayout>(R.id.layout_return_goods).visibility = View.GONE
        }
        //返利兑换
        orderBean.rebateGoodsList.isNullOrEmpty().let {
            if (it) {
                findViewById<LinearLayout>(R.id.layout_return_rebate).visibility = View.GONE
            } else {
                findViewById<LinearLayout>(R.id.layout_return_rebate).visibility = View.VISIBLE
                showRebateList(orderBean.rebateGoodsList ?: emptyList())
            }
        }
        //计算
        //goodsAmount  actualAmount
        if (orderBean.goodsAmount != orderBean.actualAmount) {
            findViewById<TextView>(R.id.tv_total_amount).text = String.format("￥%.2f", orderBean.goodsAmount)
        } else {
            findViewById<LinearLayout>(R.id.ll_bill_total).visibility = View.GONE
        }

        if (orderBean.rebateGoodsAmount > 0)
            findViewById<TextView>(R.id.tv_fanliduihuan_amount).text = String.format("￥%.2f", orderBean.rebateGoodsAmount)
        else
            findViewById<LinearLayout>(R.id.ll_bill_fanliduihuan).visibility = View.GONE

        // The elvis operator binds tighter than the comparison, so a null promoPrice counts as 0
        // and hides the row; 12.5 shows "-￥12.50". The next two bill rows follow the same rule.
        if (orderBean.promoPrice?:0.0 > 0)
            findViewById<TextView>(R.id.tv_youhui_amount).text = String.format("-￥%.2f", orderBean.promoPrice)
        else
            findViewById<LinearLayout>(R.id.ll_bill_youhui).visibility = View.GONE

        if (orderBean.cashCouponAmount?:0.0 > 0)
            findViewById<TextView>(R.id.tv_cash_amount).text = String.format("-￥%.2f", orderBean.cashCouponAmount)
        else
            findViewById<LinearLayout>(R.id.ll_bill_cash).visibility = View.GONE

        if (orderBean.rebateAmount?:0.0 > 0)
            findViewById<TextView>(R.id.tv_fanli_amount).text = String.format("-￥%.2f", orderBean.rebateAmount)
        else
            findViewById<LinearLayout>(R.id.ll_bill_fanli).visibility = View.GONE
        // The order amount and the actual amount are always written, with no visibility check.
        findViewById<TextView>(R.id.tv_real_amount0).text = String.format("￥%.2f", orderBean.orderAmount)
        findViewById<TextView>(R.id.tv_real_amount).text = String.format("￥%.2f", orderBean.actualAmount)

    }


    /**
     * Each row is inflated against the container with attachToRoot false, so it picks up layout
     * params from the container but is attached only by the explicit addView at the end of the
     * loop.
     */
    private fun showGoodsList(goodsList: List<GoodsBean>) {
        val inflate = LayoutInflater.from(this)
        goodsList.forEach {
            val itemGoodsView = inflate.inflate(R.layout.layout_item_my_order_detail_goods, findViewById<LinearLayout>(R.id.layout_goods_item), false)
            TypefaceHelper.typeface(itemGoodsView)
            itemGoodsView.findViewById<TextView>(R.id.tv_goods_name).text = it.goodsName
            itemGoodsView.findViewById<LinearLayout>(R.id.layout_info).visibility = View.VISIBLE
            itemGoodsView.findViewById<TextView>(R.id.tv_amount).text = String.format("单价：￥%.2f", it.goodsPrice)
            // With goodsNum 3 and unit "箱" this reads "×3箱"; a null unit gives "×3".
            itemGoodsView.findViewById<TextView>(R.id.tv_count).text = String.format("×%d%s", it.goodsNum, it.currentUnit ?: "")

            if (it.specialPrice)
                itemGoodsView.findViewById<TextView>(R.id.tv_specialPrice).visibility = View.VISIBLE

            val giftGoods = it.giftGoodsList
            // Bundled gift rows appear only when the item is flagged bag and its gift list is
            // non-empty; they are inflated with no parent and nested inside this goods row, not in
            // the section container.
            if (it.bag && giftGoods != null && giftGoods.isNotEmpty()) {
                itemGoodsView.findViewById<TextView>(R.id.tv_bag).visibility = View.VISIBLE
                giftGoods.forEach {
                    val itemGiftView = inflate.inflate(R.layout.layout_item_my_order_detail_gift, null, false)
                    itemGiftView.findViewById<TextView>(R.id.tv_name).text = it.goodsName
                    itemGiftView.findViewById<TextView>(R.id.tv_number).text = String.format("×%d%s", it.goodsNum, it.goodsCompany ?: "")
                    itemGoodsView.findViewById<LinearLayout>(R.id.layout_gift_content).addView(itemGiftView)
                }
            }
            findViewById<LinearLayout>(R.id.layout_goods_item).addView(itemGoodsView)
        }
    }

    /**
     * Promotion gifts reuse the two-text row layout used by the discount, cash, return and rebate
     * sections, showing a name and a quantity.
     */
    private fun showGiftList(dataList: List<GoodsBean>) {
        val inflate = LayoutInflater.from(this)
        dataList.forEach {
            val itemGoodsView = inflate.inflate(R.layout.layout_item_my_order_detail_goods_return, findViewById<LinearLayout>(R.id.layout_cuxiao_item), false)
            TypefaceHelper.typeface(itemGoodsView)
            itemGoodsView.findViewById<TextView>(R.id.tv_title).text = it.goodsName
            itemGoodsView.findViewById<TextView>(R.id.tv_num).text = String.format("×%d%s", it.goodsNum, it.currentUnit ?: "")
            findViewById<LinearLayout>(R.id.layout_cuxiao_item).addView(itemGoodsView)
        }
    }

    private fun showDiscountList(dataList: List<OrderBean.DiscountInfo>) {
        val inflate = LayoutInflater.from(this)
        dataList.forEach {
            val itemGoodsView = inflate.inflate(R.layout.layout_item_my_order_detail_goods_return, findViewById<LinearLayout>(R.id.layout_youhui_item), false)
            TypefaceHelper.typeface(itemGoodsView)
            itemGoodsView.findViewById<TextView>(R.id.tv_title).text = it.label
            // Math.abs makes the sign sent by the server irrelevant: a value of -5 or 5 both show
            // "-￥5.00", and null shows "-￥0.00".
            itemGoodsView.findViewById<TextView>(R.id.tv_num).text = String.format("-￥%.2f", Math.abs(it.value?:0.0))
            findViewById<LinearLayout>(R.id.layout_youhui_item).addView(itemGoodsView)
        }
    }

    /**
     * Adds the single fixed "优惠金额" row, using the absolute value of cashCouponAmount, so null
     * shows "-￥0.00".
     */
    private fun showCash(bean: OrderBean) {
        val inflate = LayoutInflater.from(this)
        val itemGoodsView = inflate.inflate(R.layout.layout_item_my_order_detail_goods_return, findViewById<LinearLayout>(R.id.layout_return_cash_item), false)
        TypefaceHelper.typeface(itemGoodsView)
        itemGoodsView.findViewById<TextView>(R.id.tv_title).text = "优惠金额"
        itemGoodsView.findViewById<TextView>(R.id.tv_num).text = String.format("-￥%.2f", Math.abs(bean.cashCouponAmount?:0.0))
        findViewById<LinearLayout>(R.id.layout_return_cash_item).addView(itemGoodsView)
    }

    /**
     * type selects the target container: 1 is the cash container and 2 is the return-goods
     * container. Any other value builds each row but adds it nowhere.
     */
    private fun showReturnList(data: List<CouponsGoodsBean>, type: Int) {
        val inflate = LayoutInflater.from(this)
        data.forEach {
            val itemGoodsView = inflate.inflate(R.layout.layout_item_my_order_detail_goods_return, findViewById<LinearLayout>(R.id.layout_return_goods_item), false)
            TypefaceHelper.typeface(itemGoodsView)
            itemGoodsView.findViewById<TextView>(R.id.tv_title).text = it.goodsName
            itemGoodsView.findViewById<TextView>(R.id.tv_num).text = String.format("×%d%s", it.goodsNum, it.unit ?: "")
            when (type) {
                1 -> findViewById<LinearLayout>(R.id.layout_return_cash_item).addView(itemGoodsView)
                2 -> findViewById<LinearLayout>(R.id.layout_return_goods_item).addView(itemGoodsView)
            }
        }
    }

    /**
     * Rows use each item's currentUnit, so a null unit prints only the count, for example "×2".
     */
    private fun showRebateList(data: List<GoodsBean>) {
        val inflate = LayoutInflater.from(this)
        data.forEach {
            val itemGoodsView = inflate.inflate(R.layout.layout_item_my_order_detail_goods_return, findViewById<LinearLayout>(R.id.layout_return_goods_item), false)
            TypefaceHelper.typeface(itemGoodsView)
            itemGoodsView.findViewById<TextView>(R.id.tv_title).text = it.goodsName
            itemGoodsView.findViewById<TextView>(R.id.tv_num).text = String.format("×%d%s", it.goodsNum, it.currentUnit ?: "")
            findViewById<LinearLayout>(R.id.layout_return_rebate_item).addView(itemGoodsView)
        }
    }

    /**
     * A null orderSn is sent as an empty "ordersn" value instead of aborting the request; "取消订单"
     * is passed to the callback's constructor.
     */
    fun cancelOrder() {
        val params = mapOf(
                "ordersn" to (orderBean.orderSn ?: "")
        )

        HttpCall.request(this, URLConstant.CANCEL_ORDER, params, object : GsonDialogHttpCallback<BaseBean>(this,"取消订单"){
            override fun onSuccess(result: ResultHolder<BaseBean>) {
                // The super calls run first, so the callback's shared handling happens before this
                // screen's own toast and result.
                super.onSuccess(result)
                toast("取消订单")
                // RESULT_OK lets a caller that started this screen for a result know that the
                // cancellation succeeded, before finish closes the screen.
                setResult(Activity.RESULT_OK)
                finish()
            }
            // On failure the server message is toasted and the screen stays open with the cancel
            // button still usable.
            override fun onFailure(msg: String, errorCode: Int) {
                super.onFailure(msg, errorCode)
                toast(msg)
            }
        })

    }
}
