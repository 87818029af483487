/*
 * Shows one order's details and lets the user cancel it. The order arrives in the launching intent
 * as a serializable extra under "data". onCreate stores it in a lateinit field, and initView then
 * fills the fixed fields and shows or hides each section from the order's flags and amounts. Each
 * non-empty list goes to a show* method, which inflates one row per item and appends it to a
 * container in the layout. cancelOrder posts the order number and, on success, returns RESULT_OK
 * and finishes, so it and initView must only run after onCreate has set the order.
 */
package com.dordanix.yuerduo.activity.order

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.ImageView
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
import com.dordanix.yuerduo.util.WeekUtils
import com.norbsoft.typefacehelper.TypefaceHelper
import com.nostra13.universalimageloader.core.ImageLoader
import org.jetbrains.anko.toast
import org.jetbrains.anko.onClick
import java.util.Date

class MyOrderDetailActivity : BaseActivity() {
    /**
     * Set once in onCreate from the intent; every other method reads it, so reading it before that
     * assignment throws.
     */
    private lateinit var orderBean: OrderBean
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_order_detail)
        // The cast throws if the "data" extra is absent or is not an OrderBean, so the screen
        // cannot open without an order.
        orderBean=intent.getSerializableExtra("data") as OrderBean
        findViewById<TextView>(R.id.topBar_title).text = "订单详情"
        // Must follow the assignment above, since initView and everything it calls read orderBean.
        initView()
    }
    private fun initView() {
        val it=orderBean
        // hidePrice also makes showGoodsList pick the no-price row layout and hide each row's
        // price line.
        if (it.hidePrice) {
            findViewById<LinearLayout>(R.id.price_area).visibility=View.GONE
        }
        // The cancel button and its divider are always shown or hidden together.
        if(it.cancelable){
            findViewById<View>(R.id.line_cancel).visibility=View.VISIBLE
            findViewById<Button>(R.id.cancel_order).visibility=View.VISIBLE
        }else{
            findViewById<View>(R.id.line_cancel).visibility=View.GONE
            findViewById<Button>(R.id.cancel_order).visibility=View.GONE
        }

        if(orderBean.needInvoice){
            findViewById<LinearLayout>(R.id.ll_invoice).visibility=View.VISIBLE
            findViewById<TextView>(R.id.tv_invoice_title).text=orderBean.invoiceTitle
            findViewById<TextView>(R.id.tv_taxpayer_num).text=orderBean.taxpayerNum
            // Null or blank bank, phone and address fields show the placeholder "无" rather than an
            // empty line.
            findViewById<TextView>(R.id.tv_opening_bank).text=if(orderBean.openingBank.isNullOrBlank()) "无" else orderBean.openingBank
            findViewById<TextView>(R.id.tv_bank_account).text=if(orderBean.bankAccount.isNullOrBlank()) "无" else orderBean.bankAccount
            findViewById<TextView>(R.id.tv_invoice_tel).text=if(orderBean.invoiceTel.isNullOrBlank()) "无" else orderBean.invoiceTel
            findViewById<TextView>(R.id.tv_invoice_address).text=if(orderBean.invoiceAddress.isNullOrBlank()) "无" else orderBean.invoiceAddress
            // Only the exact string "1" selects the first label; null, empty or any other value
            // falls to the second.
            findViewById<TextView>(R.id.tv_invoice_type).text=if("1"==orderBean.invoiceType.orEmpty()) "专票" else "普票"
        }else{
            findViewById<LinearLayout>(R.id.ll_invoice).visibility=View.GONE
        }
        // The listener is attached whether or not the button is visible; a hidden button cannot be
        // tapped.
        findViewById<Button>(R.id.cancel_order).onClick {
            cancelOrder()
        }


        findViewById<TextView>(R.id.tv_name).text = it.channelName
        findViewById<TextView>(R.id.tv_state).text = it.stateName
        // A null address leaves both the address and phone views with null text.
        findViewById<TextView>(R.id.tv_address).text = it.address?.address
        findViewById<TextView>(R.id.tv_phone).text = it.address?.mobPhone

        // A null addTime is shown as empty. Text containing a dash is shown as it is. Anything else is
        // read as epoch milliseconds, so "1700000000000" is formatted as yyyy-MM-dd HH:mm:ss.
        if (it.addTime == null || it.addTime.contains("-")) {
            findViewById<TextView>(R.id.tv_order_time).text = it.addTime
        } else {
            val date = Date()
            // Reached only for non-null text without a dash, which must parse as a Long or toLong
            // throws.
            date.time = it.addTime!!.toLong()
            val dateStr = WeekUtils.getTimeStamp(date, "yyyy-MM-dd HH:mm:ss")
            findViewById<TextView>(R.id.tv_order_time).text = dateStr
        }
        val priority = it.priority
        // Priorities other than 1, 2 or 3 leave tv_priority with whatever text the layout gives
        // it.
        if (priority == 1) {
            findViewById<TextView>(R.id.tv_priority).text = "一般"
        } else if (priority == 2) {
            findViewById<TextView>(R.id.tv_priority).text = "中"

        } else if (priority == 3) {
            findViewById<TextView>(R.id.tv_priority).text = "高"
        }
        findViewById<TextView>(R.id.tv_orderSn).text = it.orderSn
        findViewById<TextView>(R.id.tv_phone).bindPhoneCall()
        // The shipper block is hidden only when both name and phone are blank; if just one is set,
        // the other is shown as it is.
        if (it.shipper.isNullOrBlank() && it.shipperPhone.isNullOrBlank()) {
            findViewById<LinearLayout>(R.id.layout_shipper).visibility = View.GONE
        } else {
            findViewById<LinearLayout>(R.id.layout_shipper).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_shipper_name).text = it.shipper
            findViewById<TextView>(R.id.tv_shipper_phone).text = it.shipperPhone
            findViewById<TextView>(R.id.tv_shipper_phone).bindPhoneCall()

        }
        // Memo and remarks are only ever made visible here; when blank, their visibility is left
        // as the layout sets it.
        if (!it.memo.isNullOrBlank()) {
            findViewById<LinearLayout>(R.id.layout_memo).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_memo).text = it.memo
        }
        if (!it.remarks.isNullOrBlank()) {
            findViewById<LinearLayout>(R.id.layout_remarks).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_remarks).text = it.remarks?.trim()
        }

        if (!it.orderGoodsList.isNullOrEmpty()) {
            findViewById<LinearLayout>(R.id.layout_goods_content).visibility = View.VISIBLE
            // The fallback only satisfies the nullable type, since the check above already rules
            // out null and empty.
            showGoodsList(it.orderGoodsList ?: listOf())
        } else {
            findViewById<LinearLayout>(R.id.layout_goods_content).visibility = View.GONE
        }

        if (!it.giftList.isNullOrEmpty()) {
            findViewById<LinearLayout>(R.id.layout_cuxiao_content).visibility = View.VISIBLE
            showGiftList(it.giftList ?: listOf())
        } else {
            findViewById<LinearLayout>(R.id.layout_cuxiao_content).visibility = View.GONE
        }
        if (!it.discountList.isNullOrEmpty()) {
            findViewById<LinearLayout>(R.id.layout_youhui_content).visibility = View.VISIBLE
            showDiscountList(it.discountList ?: listOf())
        } else {
            findViewById<LinearLayout>(R.id.layout_youhui_content).visibility = View.GONE
        }

        if (it.hasCash) {
            findViewById<LinearLayout>(R.id.layout_return_cash).visibility = View.VISIBLE
            findViewById<TextView>(R.id.cash_des).text = it.cashName
            showCash(it)
        } else {
            findViewById<LinearLayout>(R.id.layout_return_cash).visibility = View.GONE
        }

        // The return-goods section needs both the hasExchange flag and a non-empty
        // returnGoodsList; either one missing hides it.
        if (it.hasExchange) {
            if (!it.returnGoodsList.isNullOrEmpty()) {
                findViewById<LinearLayout>(R.id.layout_return_goods).visibility = View.VISIBLE

                findViewById<TextView>(R.id.ticket_des).text = it.exchangeName
                // Type 2 routes each row into the return-goods container.
                showReturnList(it.returnGoodsList ?: listOf(), 2)
            } else {
                findViewById<LinearLayout>(R.id.layout_return_goods).visibility = View.GONE
            }
        } else {
            findViewById<LinearLayout>(R.id.layout_return_goods).visibility = View.GONE
        }
        if (it.rebateGoodsList.isNullOrEmpty()) {
            findViewById<LinearLayout>(R.id.layout_return_rebate).visibility = View.GONE
        } else {
            findViewById<LinearLayout>(R.id.layout_return_rebate).visibility = View.VISIBLE
            showRebateList(it.rebateGoodsList ?: listOf())
        }

        // The subtotal row appears only when goodsAmount differs from actualAmount; for example
        // 100.0 against 95.0 shows "￥100.00", and equal amounts hide the row.
        if(it.goodsAmount!=it.actualAmount) {
            findViewById<TextView>(R.id.tv_total_amount).text = "￥%.2f".format(it.goodsAmount)
        }else{
            findViewById<LinearLayout>(R.id.ll_bill_total).visibility=View.GONE
        }

        if(it.rebateGoodsAmount > 0) {
            findViewById<TextView>(R.id.tv_fanliduihuan_amount).text = "￥%.2f".format(it.rebateGoodsAmount)
        }else{
            findViewById<LinearLayout>(R.id.ll_bill_fanliduihuan).visibility=View.GONE
        }

        // Null nullable amounts count as 0.0, so null or non-positive values hide the row;
        // positive ones are shown with a leading minus as deductions.
        if((it.promoPrice?:0.0) > 0) {
            findViewById<TextView>(R.id.tv_youhui_amount).text = "-￥%.2f".format(it.promoPrice)
        }else{
            findViewById<LinearLayout>(R.id.ll_bill_youhui).visibility=View.GONE
        }

        if((it.cashCouponAmount?:0.0) > 0) {
            findViewById<TextView>(R.id.tv_cash_amount).text = "-￥%.2f".format(it.cashCouponAmount)
        }else{
            findViewById<LinearLayout>(R.id.ll_bill_cash).visibility=View.GONE
        }

        if((it.rebateAmount?:0.0) > 0) {
            findViewById<TextView>(R.id.tv_fanli_amount).text = "-￥%.2f".format(it.rebateAmount)
        }else{
            findViewById<LinearLayout>(R.id.ll_bill_fanli).visibility=View.GONE
        }

        if(it.orderPaid > 0) {
            findViewById<TextView>(R.id.tv_paid_amount).text = "-￥%.2f".format(it.orderPaid)
        }else{
            findViewById<LinearLayout>(R.id.ll_bill_paid_amount).visibility=View.GONE
        }

        if(it.reliefAmount > 0) {
            findViewById<TextView>(R.id.tv_cut_amount).text = "-￥%.2f".format(it.reliefAmount)
        }else{
            findViewById<LinearLayout>(R.id.ll_bill_cut_amount).visibility=View.GONE
        }
        // Both totals are always shown, with no check for zero or negative values.
        findViewById<TextView>(R.id.tv_real_amount0).text = "￥%.2f".format(it.orderAmount)
        findViewById<TextView>(R.id.tv_real_amount).text = "￥%.2f".format(it.actualAmount)

        // States 25, 30 and 50 hide the signature block; every other state shows it, with or
        // without an image.
        if(it.stateId==25||it.stateId==30||it.stateId==50){
            findViewById<LinearLayout>(R.id.sign_img_layout).visibility=View.GONE
        }else{
            findViewById<LinearLayout>(R.id.sign_img_layout).visibility=View.VISIBLE
            if(it.deliveryDoneImg.isNullOrEmpty()){
                findViewById<TextView>(R.id.sign_tips).text="签收签名： 无"
            }else {
                findViewById<TextView>(R.id.sign_tips).text="签收签名："
                // The image URL is ServiceHost with the stored path appended directly.
                ImageLoader.getInstance().displayImage(URLConstant.ServiceHost + it.deliveryDoneImg, findViewById<ImageView>(R.id.sign_img))
            }
        }
    }

    /**
     * 显示商品
     */
    private fun showGoodsList(goodsList: List<GoodsBean>) {
        val inflater = LayoutInflater.from(this)
        // Each row is inflated against the goods container only for its layout params, since
        // attachToRoot is false, and is added at the end of the loop.
        for (goods in goodsList) {

            val goodsView = if(orderBean.hidePrice){
                inflater.inflate(R.layout.layout_item_my_order_detail_goods_no_price, findViewById<LinearLayout>(R.id.layout_goods_item), false)
            }else{
                inflater.inflate(R.layout.layout_item_my_order_detail_goods, findViewById<LinearLayout>(R.id.layout_goods_item), false)
            }
            // Applies the helper's typeface to the newly inflated row's view tree.
            TypefaceHelper.typeface(goodsView)

            goodsView.findViewById<TextView>(R.id.tv_goods_name).text = goods.goodsName
            // Made visible for every row, then hidden again further down when hidePrice is set.
            goodsView.findViewById<LinearLayout>(R.id.layout_info).visibility = View.VISIBLE
            goodsView.findViewById<TextView>(R.id.tv_amount).text = "单价：￥%.2f".format(goods.goodsPrice)
            // For example goodsNum 3 with unit "box" gives "×3box"; a null unit gives just "×3".
            goodsView.findViewById<TextView>(R.id.tv_count).text = "×%d%s".format(goods.goodsNum, goods.currentUnit ?: "")

            // When both flags are set, only the tv_laohuo tag shows; the special-price tag needs
            // specialPrice without specialStorage.
            if (goods.specialPrice && !goods.specialStorage) {
                goodsView.findViewById<TextView>(R.id.tv_specialPrice).visibility = View.VISIBLE
            }

            if (goods.specialStorage) {
                goodsView.findViewById<TextView>(R.id.tv_laohuo).visibility = View.VISIBLE
            }

            if (goods.havePromotionPolicy) {
                goodsView.findViewById<TextView>(R.id.tv_cuxiao).visibility = View.VISIBLE

            }

            // Gift sub-rows are listed only for bag items that have at least one gift.
            if (goods.bag&&!goods.giftGoodsList.isNullOrEmpty()) {
                goodsView.findViewById<TextView>(R.id.tv_bag).visibility = View.VISIBLE
                for (gift in goods.giftGoodsList?: listOf()) {
                    // Inflated with no parent, so the row's root layout params are ignored and
                    // addView supplies defaults.
                    val giftView = inflater.inflate(R.layout.layout_item_my_order_detail_gift, null, false)
                    giftView.findViewById<TextView>(R.id.tv_name).text = gift.goodsName
                    // The gift count uses goodsCompany as its suffix, whereas the main row uses
                    // currentUnit.
                    giftView.findViewById<TextView>(R.id.tv_number).text = "×%d%s".format(gift.goodsNum, gift.goodsCompany ?: "")

                    if (gift.specialStorage) {
                        giftView.findViewById<TextView>(R.id.tv_laohuo2).visibility = View.VISIBLE
                    } else {
                        giftView.findViewById<TextView>(R.id.tv_laohuo2).visibility = View.GONE
                    }

                    goodsView.findViewById<LinearLayout>(R.id.layout_gift_content).addView(giftView)
                }
            }
            // Runs after the gift rows, so hiding the price line does not affect them.
            if(orderBean.hidePrice){
                goodsView.findViewById<LinearLayout>(R.id.layout_info).visibility=View.GONE
            }
            findViewById<LinearLayout>(R.id.layout_goods_item).addView(goodsView)


        }
    }


    /**
     * 显示促销
     */
    private fun showGiftList(dataList: List<GoodsBean>) {
        val inflater = LayoutInflater.from(this)

        // One row per promotional gift, each showing its name and a "×count unit" quantity.
        for (it in dataList) {
            val view = inflater.inflate(R.layout.layout_item_my_order_detail_goods_return, findViewById<LinearLayout>(R.id.layout_cuxiao_item), false)
            TypefaceHelper.typeface(view)

            view.findViewById<TextView>(R.id.tv_title).text = it.goodsName
            val format = "×%d%s".format(it.goodsNum, it.currentUnit ?: "")
            view.findViewById<TextView>(R.id.tv_num).text = format
            findViewById<LinearLayout>(R.id.layout_cuxiao_item).addView(view)
        }
    }

    private fun showDiscountList(dataList: List<OrderBean.DiscountInfo>) {
        val inflater = LayoutInflater.from(this)

        for (it in dataList) {
            val view = inflater.inflate(R.layout.layout_item_my_order_detail_goods_return, findViewById<LinearLayout>(R.id.layout_youhui_item), false)
            TypefaceHelper.typeface(view)

            view.findViewById<TextView>(R.id.tv_title).text = it.label
            // abs makes the sign of value irrelevant: -5.0 and 5.0 both show "-￥5.00", and null
            // shows "-￥0.00".
            val format = "-￥%.2f".format((Math.abs(it.value?:0.0)))
            view.findViewById<TextView>(R.id.tv_num).text = format
            findViewById<LinearLayout>(R.id.layout_youhui_item).addView(view)
        }

    }

    /**
     * Adds one fixed-label row whose amount is the absolute cashCouponAmount; a null amount shows
     * "-￥0.00".
     */
    private fun showCash(it: OrderBean) {
        val inflater = LayoutInflater.from(this)
        val view = inflater.inflate(R.layout.layout_item_my_order_detail_goods_return, findViewById<LinearLayout>(R.id.layout_return_cash_item), false)
        TypefaceHelper.typeface(view)

        view.findViewById<TextView>(R.id.tv_title).text = "优惠金额"
        val format = "-￥%.2f".format(Math.abs(it.cashCouponAmount?:0.0))
        view.findViewById<TextView>(R.id.tv_num).text = format
        findViewById<LinearLayout>(R.id.layout_return_cash_item).addView(view)

    }

    /**
     * type picks the target container: 1 is the cash container and 2 is the return-goods
     * container; any other value inflates rows but adds none.
     */
    private fun showReturnList(list: List<CouponsGoodsBean>, type: Int) {
        val inflater = LayoutInflater.from(this)
        for (it in list) {
            // Inflated against the return-goods container for layout params whichever container is
            // picked below.
            val view = inflater.inflate(R.layout.layout_item_my_order_detail_goods_return, findViewById<LinearLayout>(R.id.layout_return_goods_item), false)
            TypefaceHelper.typeface(view)

            view.findViewById<TextView>(R.id.tv_title).text = it.goodsName
            val format = "×%d%s".format(it.goodsNum, it.unit ?: "")
            view.findViewById<TextView>(R.id.tv_num).text = format
            when (type) {
                1 -> {
                    findViewById<LinearLayout>(R.id.layout_return_cash_item).addView(view)
                }
                2 -> {
                    findViewById<LinearLayout>(R.id.layout_return_goods_item).addView(view)
                }
            }
        }
    }

    private fun showRebateList(list:List<GoodsBean>){
        val inflater = LayoutInflater.from(this)
        // Each rebate row shows the goods name and a "×count unit" quantity, and is appended to
        // the rebate container.
        for (it in list) {
            val view = inflater.inflate(R.layout.layout_item_my_order_detail_goods_return, findViewById<LinearLayout>(R.id.layout_return_goods_item), false)
            TypefaceHelper.typeface(view)
            view.findViewById<TextView>(R.id.tv_title).text = it.goodsName
            val format = "×%d%s".format(it.goodsNum, it.currentUnit ?: "")
            view.findViewById<TextView>(R.id.tv_num).text = format
            findViewById<LinearLayout>(R.id.layout_return_rebate_item).addView(view)
        }
    }

    fun cancelOrder(){
        // A null orderSn is sent as an empty string under the "ordersn" key.
        val param= mapOf("ordersn" to (orderBean.orderSn?:""))
        // The callback is given this activity and the "取消订单" text; onSuccess and onFailure each
        // call super before their own handling.
        HttpCall.request(this, URLConstant.CANCEL_ORDER,param, object : GsonDialogHttpCallback<BaseBean>(this as Activity,"取消订单") {
            override fun onSuccess(result: ResultHolder<BaseBean>) {
                super.onSuccess(result)
                toast("取消订单")
                // Hands RESULT_OK to the launching activity before finishing.
                setResult(Activity.RESULT_OK)
                finish()
            }
            override fun onFailure(msg: String, errorCode: Int) {
                super.onFailure(msg, errorCode)
                // On failure the server message is shown and the screen stays open.
                toast(msg)
            }
        })
    }
}
