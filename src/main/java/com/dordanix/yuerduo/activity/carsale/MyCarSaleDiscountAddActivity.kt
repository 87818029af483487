/*
 * Builds a car-sale order screen from the customer, address and goods JSON passed in the intent,
 * and prepares it for the edit step. It renders the goods, then posts them to the
 * order-confirmation endpoint; the reply (a ConformResult) supplies promotion gifts, amount
 * discounts and per-range order amounts. It then counts the usable cash and goods coupons. Coupon
 * and rebate pickers run as child activities; their results come back through onActivityResult,
 * which replaces the selected lists and recomputes the totals and piece count. On "下一步" every
 * choice is packed into params and handed to MyCarSaleEditActivity; when that screen returns OK,
 * this one finishes with OK too.
 */
package com.dordanix.yuerduo.activity.carsale

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.dordanix.yuerduo.R
import com.dordanix.yuerduo.activity.BaseActivity
import com.dordanix.yuerduo.activity.order.ChooseRebateGoodsListActivity
import com.dordanix.yuerduo.activity.order.ReturnCashActivity
import com.dordanix.yuerduo.activity.order.ReturnGoodsActivity
import com.dordanix.yuerduo.bean.BaseBean
import com.dordanix.yuerduo.bean.ChannelRelationBean
import com.dordanix.yuerduo.bean.CouponsGoodsBean
import com.dordanix.yuerduo.bean.CustomerAddressBean
import com.dordanix.yuerduo.bean.GoodsBean
import com.dordanix.yuerduo.bean.ReturnCashBean
import com.dordanix.yuerduo.bean.ReturnGoodsBean
import com.dordanix.yuerduo.constant.URLConstant
import com.dordanix.yuerduo.extention.find
import com.dordanix.yuerduo.net.GsonDialogHttpCallback
import com.dordanix.yuerduo.net.GsonHttpCallback
import com.dordanix.yuerduo.net.HttpCall
import com.dordanix.yuerduo.net.ResultHolder
import com.dordanix.yuerduo.util.SystemEnv
import com.dorbeza.lightdialog.alert.AlertView
import com.dorbeza.lightdialog.common.listener.OnItemClickListener
import com.dorbeza.lightdialog.progress.ProgressHUD
import com.norbsoft.typefacehelper.TypefaceHelper
import org.jetbrains.anko.onClick
import org.jetbrains.anko.textColor
import org.jetbrains.anko.internals.AnkoInternals
import org.jetbrains.anko.toast
import rx.Observable
import rx.Subscriber
import rx.android.schedulers.AndroidSchedulers
import rx.functions.Action0
import rx.functions.Action1
import rx.functions.Func2
import java.util.ArrayList
import java.util.HashMap

class MyCarSaleDiscountAddActivity : BaseActivity() {

    var alertView: AlertView? = null
    /**
     * The cash coupon returned by the cash picker; null until one is chosen. setTotal and
     * setCashReturnView2 derive the coupon amount from it.
     */
    private var cashCoupon: ReturnCashBean? = null
    /**
     * Read from the intent in initView. When true it hides the total area, each row's subtotal and
     * unit price, and it is forwarded to the rebate goods picker.
     */
    var hidePrice = false
    private var mSVProgressHUD: ProgressHUD? = null
    /**
     * Created fresh by each onSelectRebate call. It stays visible across the balance request and
     * the goods request, and every exit path of that chain dismisses it.
     */
    var mSVProgressHUD2: ProgressHUD? = null
    //是否需要发票
    private var needInvoice = false

    //优先发货顺序
    private var priorityType = 0

    //实际价格
    var realOrderPrice: Double = 0.toDouble()

    //返利价格
    private var rebateTotal = 0.0

    /**
     * Pre-discount sum of price × count, rebuilt from zero by every setTotal call. It is sent to
     * the coupon pickers as allGoodsMoney.
     */
    var totalPrice = 0.0
    /**
     * Total discount, rebuilt by setTotal as |sum of amountDis| plus the cash coupon amount.
     * loadGoodsAndChoose subtracts it from totalPrice for the rebate picker.
     */
    var youhui = 0.0

    /**
     * These defaults only last until initView replaces them with the intent extras.
     */
    var customer = ChannelRelationBean()
    var goodsList = ArrayList<GoodsBean>()
    var goodsListJson = ""
    var address = CustomerAddressBean()

    /**
     * Request codes for the child activities. onActivityResult dispatches on them, so they must
     * stay distinct.
     */
    private val CASHCOUPONCODE = 10040
    private val TICKETCOUPONCODE = 10050
    private val REBATECODE = 10060
    private val COMMITCODE = 10070

    //可用优惠卷
    private var cashCouponList = ArrayList<CouponsGoodsBean>()
    //已选优惠卷
    private var ticketCouponList = ArrayList<CouponsGoodsBean>()
    //已选返利商品
    private var rebateGoodsList: List<GoodsBean> = ArrayList()

    //发票属性
    private var invoiceTitle = ""
    /**
     * Invoice fields are read from the edit texts only in onConformOrder, and only while
     * needInvoice is true. They are sent as they stand, empty strings included.
     */
    private var taxpayerNum = ""
    private var openingBank = ""
    private var bankAccount = ""
    private var invoiceTel = ""
    private var invoiceAddress = ""

    //优惠卷id
    private var cashCouponId = ""
    /**
     * Ids and types of the chosen coupons, set from picker results. They stay empty strings and
     * are sent that way when no coupon was picked.
     */
    private var goodsCouponId = ""
    private var cashCouponType = ""
    private var goodsCouponType = ""

    /**
     * The customer's memberId as a string. It is sent as storeId to the coupon pickers and coupon
     * queries.
     */
    var accountId = ""
    /**
     * The JVM getter of this property is named getParams_2. The map is kept across taps: the cash
     * result adds cashType, and onConformOrder overwrites matching keys with putAll, so earlier
     * entries stay in it.
     */
    @get:JvmName("getParams_2")
    var params = HashMap<String, String>()
    /**
     * Holds a default instance until the confirmation reply arrives. Until then chooseRebate and
     * overRebate are true, rebatePercent is 0 and the lists and orderAmount are null.
     */
    var conformResult = ConformResult()

    /**
     * initView must run before orderConfirm, because the request reads customer and goodsListJson.
     * hidePrice is checked only after initView has set it from the intent.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_order_discount_add)

        val tv_title = findViewById<TextView>(R.id.topBar_title)
        tv_title.text = "新增车销单"

        mSVProgressHUD = ProgressHUD(this)

        initView()

        // The server reply arrives later and re-renders totals; the setTotal call inside initView
        // shows prices without discounts until then.
        orderConfirm()
        if (hidePrice) {
            findViewById<LinearLayout>(R.id.total_price_area).visibility = View.GONE
        }
        // Initial piece count from the goods alone. onActivityResult recomputes it once coupons or
        // rebate goods are picked.
        setGoodsNum()
    }

    /**
     * Empty unless assigned elsewhere. It is sent both in the rebate balance request and in the
     * commit params.
     */
    var rebateCategoryId: String = ""

    /**
     * Order type and type are fixed to "2" here, as in the other requests of this screen. A failed
     * confirmation ends the screen. A success with an empty dataList changes nothing and leaves
     * conformResult at its defaults.
     */
    private fun orderConfirm() {
        //先请求确认订单的接口
        HttpCall.request(
            this,
            URLConstant.CONFIRM_ORDER,
            mapOf(
                "memberId" to customer.memberId.toString(),
                "goodsJson" to goodsListJson,
                "type" to "2",
                "orderType" to "2"
            ),
            object : GsonDialogHttpCallback<ConformResult>(this, "正在确认") {
                override fun onFailure(msg: String, errorCode: Int) {
                    super.onFailure(msg, errorCode)
                    toast("车销单确认失败")
                    // The discounts, gifts and coupon filtering all depend on this reply, so the
                    // screen closes instead of continuing without it.
                    finish()
                }

                override fun onSuccess(result: ResultHolder<ConformResult>) {
                    super.onSuccess(result)
                    if (result.dataList.isNotEmpty()) {
                        conformResult = result.dataList[0]
                        // When the server forbids rebate choice, all three rebate rows are hidden
                        // so onSelectRebate cannot be reached.
                        if (!conformResult.chooseRebate) {
                            findViewById<LinearLayout>(R.id.rl_return_rebate).visibility = View.GONE
                            findViewById<LinearLayout>(R.id.ll_return_rebate).visibility = View.GONE
                            findViewById<View>(R.id.line_return_rebate).visibility = View.GONE
                        }
                        // Gifts and discounts are drawn first. setTotal then recomputes with
                        // amountDis now known. requestCoupon runs last because its filters read
                        // conformResult.orderAmount.
                        setGoodsView2()
                        setGoodsView3()
                        setTotal()
                        requestCoupon()
                    }

                }

            })
    }


    /**
     * Precondition: the intent carries serializable "customer" and "address" extras and a
     * "goodsListJson" string. The casts to non-null types fail when any of them is missing.
     */
    private fun initView() {
        customer = intent.getSerializableExtra("customer") as ChannelRelationBean
        accountId = customer.memberId.toString()
        address = intent.getSerializableExtra("address") as CustomerAddressBean
        goodsListJson = intent.getStringExtra("goodsListJson")
        hidePrice = intent.getBooleanExtra("hidePrice", false)
        // TypeToken keeps the generic ArrayList<GoodsBean> type, so Gson builds GoodsBean elements
        // rather than maps.
        goodsList = Gson().fromJson(goodsListJson, object : TypeToken<ArrayList<GoodsBean>>() {

        }.type)
        priorityType = intent.getIntExtra("priorityType", 0)

        findViewById<TextView>(R.id.customName).text = customer.storeName
        findViewById<TextView>(R.id.tv_address).text = address.areaInfo + address.address
        //设置优先级文案
        when (priorityType) {
            1 -> findViewById<TextView>(R.id.tv_priority).text = "一般"
            2 -> findViewById<TextView>(R.id.tv_priority).text = "中"
            3 -> findViewById<TextView>(R.id.tv_priority).text = "高"
            else -> findViewById<TextView>(R.id.tv_priority).text = ""
        }
        //初始化发票属性
        if (customer.needInvoice) {
            findViewById<LinearLayout>(R.id.ll_invoice_edit).visibility = View.VISIBLE
            needInvoice = true
            findViewById<TextView>(R.id.invoice_des).text = "需要发票"
            findViewById<EditText>(R.id.et_invoice_title).setText(customer.invoiceTitle ?: "")
            findViewById<EditText>(R.id.et_taxpayer_num).setText(customer.taxpayerNum ?: "")
            findViewById<EditText>(R.id.et_opening_bank).setText(customer.openingBank ?: "")
            findViewById<EditText>(R.id.et_bank_account).setText(customer.bankAccount ?: "")
            findViewById<EditText>(R.id.et_invoice_tel).setText(customer.invoiceTel ?: "")
            findViewById<EditText>(R.id.et_invoice_address).setText(customer.invoiceAddress ?: "")
            findViewById<EditText>(R.id.et_invoice_type).setText(
                    if ("1" == customer.invoiceType) "专票" else "普票"
            )
        } else {
            findViewById<LinearLayout>(R.id.ll_invoice_edit).visibility = View.GONE
        }
        //设置商品内容
        setGoodsView()
        //设置费用详情内容
        setTotal()

        // 选择返现优惠
        findViewById<LinearLayout>(R.id.rl_return_cash).onClick { onSelectCash() }
        // 选择返货优惠
        findViewById<LinearLayout>(R.id.rl_return_ticket).onClick { onSelectTicket() }
        // 选择返利商品
        findViewById<LinearLayout>(R.id.rl_return_rebate).onClick(RebateTypeClickHandler(this))
        //选择发票
        findViewById<LinearLayout>(R.id.ll_invoice).onClick {
            onSelectInvoice()
        }
        //选择发票类型
        findViewById<EditText>(R.id.et_invoice_type).onClick {
            onSelectInvoiceType()
        }

        findViewById<TextView>(R.id.bt_conform_order).text = "下一步"
        //下一步
        findViewById<TextView>(R.id.bt_conform_order).onClick {
            onConformOrder()
        }
    }

    //选择返现优惠
    private fun onSelectCash() {
        AnkoInternals.internalStartActivityForResult(
                this, ReturnCashActivity::class.java, CASHCOUPONCODE,
                arrayOf(
                        "allGoodsMoney" to totalPrice,
                        "storeId" to accountId,
                        "conformResult" to conformResult,
                        "goodsListJson" to goodsListJson
                )
        )
    }

    //选择返货优惠
    private fun onSelectTicket() {
        AnkoInternals.internalStartActivityForResult(
                this, ReturnGoodsActivity::class.java, TICKETCOUPONCODE,
                arrayOf(
                        "allGoodsMoney" to totalPrice,
                        "storeId" to accountId,
                        "conformResult" to conformResult,
                        "goodsListJson" to goodsListJson

                )
        )
    }

    //选择返利商品
    fun onSelectRebate() {
        val params = mapOf("customerId" to (customer.memberId).toString(), "type" to "2",
                "orderType" to "2",
                "rebateCategoryId" to rebateCategoryId)
        mSVProgressHUD2 = ProgressHUD(this)
        mSVProgressHUD2?.showWithStatus("获取商品...", ProgressHUD.SVProgressHUDMaskType.Black)


        HttpCall.request(
                this, URLConstant.RebateAmount,
                params, object : GsonHttpCallback<RebateBalance>() {
            override fun onFailure(msg: String, errorCode: Int) {

                mSVProgressHUD2?.dismiss()
                toast(msg)
            }

            override fun onSuccess(result: ResultHolder<RebateBalance>) {
                // A balance of 0 or less stops the chain here with a toast. The picker opens only
                // for a positive balance.
                if (result.data.rebateBalance <= 0) {
                    toast("返利余额不足")
                    mSVProgressHUD2?.dismiss()
                } else {
                    loadGoodsAndChoose(result.data.rebateBalance)

                }
            }
        })

    }

    /**
     * Loads the customer's goods as one page of up to 9999 items, then opens the rebate picker.
     * The budget passed is totalPrice − youhui; for example 500.00 − 50.00 gives allGoodsMoney
     * 450.00. The picker also receives the balance and the rebate percent and over-rebate rules
     * from conformResult. The pick returns under REBATECODE.
     */
    private fun loadGoodsAndChoose(rebateBalance: Double) {
        val user = SystemEnv.getLogin(this)
        // storeId here comes from the logged-in user, not from the customer, unlike the coupon
        // calls.
        val params = mapOf("memberId" to customer.memberId.toString(), "storeId" to user.storeId.toString(), "orderType" to "2", "pagesize" to "9999", "pageno" to "1")

        HttpCall.request(this, URLConstant.CustomerGoods, params, object : GsonHttpCallback<GoodsBean>() {
            override fun onFailure(msg: String, errorCode: Int) {
                mSVProgressHUD2?.dismiss()
                toast(msg)

            }

            override fun onSuccess(result: ResultHolder<GoodsBean>) {
                mSVProgressHUD2?.dismiss()
                val beanList = result.dataList

                AnkoInternals.internalStartActivityForResult(
                        this@MyCarSaleDiscountAddActivity, ChooseRebateGoodsListActivity::class.java, REBATECODE,
                        arrayOf(
                                "allGoodsMoney" to (totalPrice-youhui),
                                "storeId" to accountId,
                                "conformResult" to conformResult,
                                "goodsList" to beanList,
                                "rebatePercent" to conformResult.rebatePercent,
                                "overRebate" to conformResult.overRebate,
                                "rebateBalance" to rebateBalance,
                                "hidePrice" to hidePrice,
                                "customerId" to this@MyCarSaleDiscountAddActivity.customer.memberId.toString()

                        )
                )
            }
        })
    }


    //是否需要发票
    private fun onSelectInvoice() {
        val valueList = arrayListOf("需要发票", "不需要发票")
        val ss = valueList.toTypedArray<String>()
        fun onSelected(obj: Any?, index: Int) {
            when (index) {
                0 -> {
                    findViewById<TextView>(R.id.invoice_des).text = valueList[index]
                    findViewById<LinearLayout>(R.id.ll_invoice_edit).visibility = View.VISIBLE
                    needInvoice = true
                }
                1 -> {
                    findViewById<TextView>(R.id.invoice_des).text = valueList[index]
                    findViewById<LinearLayout>(R.id.ll_invoice_edit).visibility = View.GONE
                    needInvoice = false
                }
            }

        }

        AlertView("请选择", null, "取消", null, ss, this, AlertView.Style.ActionSheet, object : OnItemClickListener {
            override fun onItemClick(obj: Any?, i: Int) {
                onSelected(obj, i)
            }
        }).show()

    }

    //选择发票类型
    private fun onSelectInvoiceType() {
        val valueList = arrayListOf("普票", "专票")
        val ss = valueList.toTypedArray<String>()
        fun onSelected(obj: Any?, index: Int) {
            when (index) {
                0 -> findViewById<EditText>(R.id.et_invoice_type).setText(valueList[index])
                1 -> findViewById<EditText>(R.id.et_invoice_type).setText(valueList[index])
            }

        }

        AlertView("请选择", null, "取消", null, ss, this, AlertView.Style.ActionSheet, object : OnItemClickListener {
            override fun onItemClick(obj: Any?, i: Int) {
                onSelected(obj, i)
            }
        }).show()

    }

    //设置商品内容
    private fun setGoodsView() {
        if (goodsList.size == 0) {
            findViewById<TextView>(R.id.goods_prompt).visibility = View.VISIBLE
        }
        for (goodsBean in goodsList) {
            //商品信息
            val inflater = LayoutInflater.from(this)
            val view = inflater.inflate(R.layout.layout_item_my_order_discount_goods, null)
            TypefaceHelper.typeface(view)
            val tvTitle = view.findViewById<TextView>(R.id.tv_title)
            tvTitle.text = goodsBean.goodsName
            if (goodsBean.specialPrice) {
                view.findViewById<TextView>(R.id.tv_small_total).text = String.format("小计：￥%.2f", goodsBean.count * goodsBean.goodsSpecialPrice)
                if (hidePrice) {
                    view.findViewById<TextView>(R.id.tv_price).text = String.format("×%d%s", goodsBean.count, goodsBean.currenctUnit?:"")
                } else {
                    view.findViewById<TextView>(R.id.tv_price).text = String.format(
                            "￥%.2f×%d%s",
                            goodsBean.goodsSpecialPrice,
                            goodsBean.count, goodsBean.currenctUnit?:""
                    )
                }
                // The special-price tag shows only for special-price goods that are not
                // specialStorage. Store-price goods always hide it.
                if (goodsBean.specialStorage) {
                    view.findViewById<TextView>(R.id.tv_specialPrice).visibility = View.GONE
                } else {
                    view.findViewById<TextView>(R.id.tv_specialPrice).visibility = View.VISIBLE
                }
            } else {
                view.findViewById<TextView>(R.id.tv_small_total).text = String.format("小计：￥%.2f", goodsBean.count * goodsBean.goodsStorePrice)
                if (hidePrice) {
                    view.findViewById<TextView>(R.id.tv_price).text = String.format("×%d%s", goodsBean.count, goodsBean.currenctUnit?:"")
                } else {
                    view.findViewById<TextView>(R.id.tv_price).text = String.format(
                            "￥%.2f×%d%s",
                            goodsBean.goodsStorePrice,
                            goodsBean.count, goodsBean.currenctUnit?:""
                    )
                }
                view.findViewById<TextView>(R.id.tv_specialPrice).visibility = View.GONE
            }
            //如果有捆绑关系
            val gifts = goodsBean.giftGoodsList
            // Bundle contents are listed only when bag is set and the gift list is non-empty. Each
            // gift row shows its own goodsNum and unit.
            if (goodsBean.bag && gifts != null && gifts.isNotEmpty()) {
                val tvBag = view.findViewById<TextView>(R.id.tv_bag)
                tvBag.visibility = View.VISIBLE
                //赠品信息
                for (gift in gifts) {
                    val giftView =
                            inflater.inflate(R.layout.layout_item_my_order_discount_gift, null, false)
                    giftView.findViewById<TextView>(R.id.tv_name).text = gift.goodsName
                    giftView.findViewById<TextView>(R.id.tv_number).text =
                            String.format("×%d%s", gift.goodsNum, gift.currenctUnit?:"")
                    if (gift.specialStorage) {
                        giftView.findViewById<TextView>(R.id.tv_laohuo2).visibility = View.VISIBLE
                    } else {
                        giftView.findViewById<TextView>(R.id.tv_laohuo2).visibility = View.GONE
                    }
                    view.findViewById<LinearLayout>(R.id.layout_gift_content).addView(giftView)
                }
            }
            // 标签
            // 如果有促销
            if (goodsBean.havePromotionPolicy) {
                view.findViewById<TextView>(R.id.tv_cuxiao).visibility = View.VISIBLE
            }
            // 如果是老货
            if (goodsBean.specialStorage) {
                view.findViewById<TextView>(R.id.tv_laohuo).visibility = View.VISIBLE
            }
            // With prices hidden, the subtotal line is removed even though its text was already
            // set above.
            if (hidePrice) {
                view.findViewById<TextView>(R.id.tv_small_total).visibility = View.GONE
            }

            findViewById<LinearLayout>(R.id.ll_goods).addView(view)
        }
    }

    /**
     * 设置促销优惠
     */
    val strategyGoodsMap = HashMap<Long, Long>()

    /**
     * For each promotion gift, draws the goods chosen so far. That is the goods whose seId is
     * stored for the strategy, or the first candidate when none is stored or it is no longer
     * offered. Gifts with a null goodsArray are skipped. The choice is written back to
     * strategyGoodsMap, so a strategy shown here always has an entry.
     */
    fun setGoodsView2() {
        val giftList = conformResult.giftList ?: emptyList()
        if (giftList.isEmpty()) {
            findViewById<TextView>(R.id.goods_prompt_cuxiao).visibility = View.VISIBLE
        }
        for (gift in giftList) {
            var goodsBean = gift.goodsArray?.get(0) ?: continue
            val goodsArray = gift.goodsArray ?: emptyList()
            // Example: if strategy 7 maps to seId 42 and the array holds seIds 40 and 42, the row
            // shows seId 42; if 42 is gone, it falls back to 40.
            if (strategyGoodsMap[gift.strategyId] != null) {
                goodsBean = goodsArray.firstOrNull { it.seId == strategyGoodsMap[gift.strategyId] } ?: goodsBean
            }

            val goodsview = LayoutInflater.from(this).inflate(R.layout.layout_item_my_order_discount_goods_cuxiao, null)
            TypefaceHelper.typeface(goodsview)
            goodsview.findViewById<TextView>(R.id.tv_title).text = goodsBean.goodsName
            goodsview.findViewById<TextView>(R.id.tv_price).text = String.format("×%d%s", goodsBean.count, goodsBean.currenctUnit?:"")
            strategyGoodsMap[gift.strategyId ?: -1] = goodsBean.seId
            // Only strategies with more than one candidate get the arrow and a click handler for
            // switching goods.
            if (goodsArray.size > 1) {
                goodsview.onClick(initView4Style(this@MyCarSaleDiscountAddActivity, goodsArray, gift))
                goodsview.findViewById<ImageView>(R.id.icon_arrow).visibility = View.VISIBLE
            } else {
                goodsview.findViewById<ImageView>(R.id.icon_arrow).visibility = View.INVISIBLE
            }
            findViewById<LinearLayout>(R.id.ll_goods_cuxiao).addView(goodsview)
        }
    }

    /**
     * 设置优惠金额
     */
    private fun setGoodsView3() {
        val youhuiList = conformResult.amountDis ?: emptyList()
        if (youhuiList.isEmpty()) {
            findViewById<TextView>(R.id.goods_prompt_youhui).visibility = View.VISIBLE
        }
        for (amountDis in youhuiList) {
            val goodsview = LayoutInflater.from(this).inflate(R.layout.layout_item_my_order_discount_goods_youhui, null)
            TypefaceHelper.typeface(goodsview)
            goodsview.findViewById<TextView>(R.id.tv_title).text = amountDis.strategyStr
            goodsview.findViewById<TextView>(R.id.tv_price).text = String.format("-￥%.2f", Math.abs(amountDis.disAmount ?: 0.0))
            findViewById<LinearLayout>(R.id.ll_goods_youhui).addView(goodsview)
        }
    }

    /**
     * 设置返现优惠商品
     */
    private fun setCashReturnView() {
        findViewById<LinearLayout>(R.id.ll_return_cash).removeAllViews()
        for (goods in cashCouponList) {
            val view = LayoutInflater.from(this).inflate(R.layout.layout_item_my_order_discount_goods_return, null)
            TypefaceHelper.typeface(view)
            val tvTitle = view.find(R.id.tv_title) as TextView
            val tvCount = view.find(R.id.tv_count) as TextView
            tvTitle.text = goods.goodsName
            tvCount.text = "×" + goods.goodsNum
            findViewById<LinearLayout>(R.id.ll_return_cash).addView(view)
        }
    }

    /**
     * 设置返利道具
     */
    private fun setRebateGoodsView() {
        findViewById<LinearLayout>(R.id.ll_return_rebate).removeAllViews()
        for (goods in rebateGoodsList) {
            val view = LayoutInflater.from(this).inflate(R.layout.layout_item_my_order_discount_goods_return, null)
            TypefaceHelper.typeface(view)
            val tvTitle = view.find(R.id.tv_title) as TextView
            val tvCount = view.find(R.id.tv_count) as TextView
            tvTitle.text = goods.goodsName
            tvCount.text = String.format("×%d%s", goods.goodsNum, goods.currenctUnit?:"")
            findViewById<LinearLayout>(R.id.ll_return_rebate).addView(view)
        }
    }

    /**
     * 设置返现优惠金额
     */
    private fun setCashReturnView2() {
        findViewById<LinearLayout>(R.id.ll_return_cash).removeAllViews()
        cashCoupon?.apply {
            val goods = this
            val view = LayoutInflater.from(this@MyCarSaleDiscountAddActivity)
                    .inflate(R.layout.layout_item_my_order_discount_goods_youhui, null)
            TypefaceHelper.typeface(view)
            var o1 = (goods.rang?.split(',') ?: emptyList()).map { conformResult.orderAmount?.get(it) ?: 0.0 }.reduce { acc, v ->
                acc + v
            }
            view.findViewById<TextView>(R.id.tv_title).text = "优惠金额"
            var num = Math.abs(o1)* (goods.usePercent ?: 0.0) * 0.01
            num = Math.min(goods.balance ?: 0.0, num)
            view.findViewById<TextView>(R.id.tv_price).text = String.format("-￥%.2f", if(goods.cashType==1) num else goods.balance)
            findViewById<LinearLayout>(R.id.ll_return_cash).addView(view)
        }
    }

    /**
     * 设置返货优惠商品
     */
    private fun setTicketReturnView() {
        findViewById<LinearLayout>(R.id.ll_return_ticket).removeAllViews()
        for (goods in ticketCouponList) {
            val view = LayoutInflater.from(this).inflate(R.layout.layout_item_my_order_discount_goods_return, null)
            TypefaceHelper.typeface(view)
            val tvTitle = view.find(R.id.tv_title) as TextView
            val tvCount = view.find(R.id.tv_count) as TextView
            tvTitle.text = goods.goodsName
            tvCount.text = String.format("×%d%s", goods.reNum, goods.unit?:"")
            findViewById<LinearLayout>(R.id.ll_return_ticket).addView(view)
        }
    }

    /**
     * 设置总价等信息
     */
    private fun setTotal() {


        youhui = 0.0
        totalPrice = 0.0
        var totalNum = 0
        for (goods in goodsList) {
            totalPrice += if (goods.specialPrice) {
                goods.goodsSpecialPrice * goods.count
            } else {
                goods.goodsStorePrice * goods.count
            }
            //商品总数量
            totalNum += goods.count
        }


        var realPrice = totalPrice
        // Null disAmount values count as 0, and the absolute value of the sum is taken. Negative
        // or positive server amounts therefore both reduce the price.
        conformResult.amountDis?.map { dis -> dis.disAmount }?.let {
            youhui = if (it.isEmpty()) 0.0 else it.reduce { acc: Double?, v: Double? ->
                (acc
                        ?: 0.0) + (v ?: (0.0))
            } ?: 0.0
            youhui = Math.abs(youhui)
        }
        // The cash coupon amount is |sum of orderAmount over rang| × usePercent%, capped at
        // balance, when cashType is 1; otherwise the full balance is added, as setCashReturnView2
        // shows.
        cashCoupon?.apply {
            var o1 = (rang?.split(',') ?: emptyList()).map { conformResult.orderAmount?.get(it) ?: 0.0 }.reduce { acc, v ->
                acc + v
            }
            var num = Math.abs((cashCoupon?.usePercent ?: 0.0) * Math.abs(o1) * 0.01)
            youhui += if (cashType == 1) Math.min(cashCoupon?.balance ?: 0.0, num) else (cashCoupon?.balance ?: 0.0)

        }

        // The paid price is clamped at zero before the rebate is added. Discounts larger than the
        // goods total never produce a negative payment.
        realPrice -= youhui
        realPrice = Math.max(0.0, realPrice)
        //总价
        val tv_price_total = findViewById<TextView>(R.id.tv_price_total)
        tv_price_total.text = String.format("￥%.2f", totalPrice)

        //总优惠
        val tv_price_youhui = findViewById<TextView>(R.id.tv_price_youhui)
        tv_price_youhui.text = String.format("￥%.2f", youhui)
        //加上返利的总价


        realPrice += rebateTotal
        realOrderPrice = realPrice
        //实付
        val tv_price_real = findViewById<TextView>(R.id.tv_price_real)
        tv_price_real.text = String.format("￥%.2f", realPrice)

    }

    /**
     * Counts pieces, not rows. A bag counts count × each bag item's goodsNum; for example, count 2
     * with items of 3 and 1 gives 8. Goods-coupon lines add reNum. Rebate goods use goodsNum
     * instead of count, with the same bag rule.
     */
    fun setGoodsNum() {
        //商品数量
        val tv_goods_num = findViewById<TextView>(R.id.tv_goods_num)
        var i = 0
        for (goods in goodsList) {
            if (goods.bag) {
                for (bagItem in goods.giftGoodsList){
                    i+=goods.count*bagItem.goodsNum
                }
            }else{
                i+=goods.count
            }
        }
        for (goods in ticketCouponList) {
            i += goods.reNum
        }
        for (goods in rebateGoodsList) {
            if (goods.bag) {
                for (bagItem in goods.giftGoodsList){
                    i+=goods.goodsNum*bagItem.goodsNum
                }
            }else{
                i+=goods.goodsNum
            }
        }
        tv_goods_num.text = "" + (i ) + "件"
    }


    /**
     * One amount discount from the confirmation reply. Only disAmount and strategyStr are read on
     * this screen.
     */
    class AmountDis constructor() : BaseBean() {

        var strategyId: Long? = null
        var disAmount: Double? = null
        var strategyStr: String? = null
        var strategyName: String? = null
        var type: Long? = null
        var strategyType: Long? = null
    }

    /**
     * A promotion or rebate gift strategy with its candidate goods. The first candidate is the
     * default choice in setGoodsView2 and setGoodsView4.
     */
    class Gift constructor() : BaseBean() {

        var goodsArray: List<GoodsBean>? = null
        var strategyId: Long? = null
        var strategyStr: String? = null
        var strategyName: String? = null
        var selectedIndex = 0
        var type: Long? = null
        var strategyType: Long? = null
    }

    /**
     * Confirmation reply. orderAmount is keyed by the ids that coupon rang strings list, and the
     * coupon filters and the cash coupon amount sum it. chooseRebate false hides the rebate rows.
     */
    class ConformResult constructor() : BaseBean() {
        var giftList: List<Gift>? = null
        var amountDis: List<AmountDis>? = null
        var orderAmount: Map<String, Double>? = null
        var chooseRebate: Boolean = true
        var rebatePercent: Double = 0.0
        var overRebate: Boolean = true
        var chooseRebateType: Boolean = false
        var rebateTypeList: List<RebateCategoryName>? = null

    }

    /**
     * A rebate category entry listed in ConformResult.rebateTypeList.
     */
    class RebateCategoryName : BaseBean() {
        var id: Int = 0

        /**
         * 品类名称
         */
        var categoryName: String = ""
    }


    /**
     * Wraps the callback request in an Observable that emits a single count. The request starts at
     * once, and the subscriber is only captured when someone subscribes. Failure emits -1. Success
     * keeps coupons whose rang total in orderAmount reaches limitAmount and whose time window
     * contains now, then emits how many of those are available. For example, rang "3,7" with
     * amounts 120 and 80 totals 200, which passes a limitAmount of 150.
     */
    private fun getCashCoupon(param: Map<String, String>): Observable<Int> {
        var subscriber: Subscriber<in Int>? = null
        // This local list shadows the field of the same name. The filtered coupons stay here, and
        // the CouponsGoodsBean field is not touched.
        var cashCouponList = ArrayList<ReturnCashBean>()
        val create = Observable.create<Int> { subscriber = it }

        HttpCall.request(this, URLConstant.GET_RETURN_CASH_LIST_V2, param, object : GsonHttpCallback<ReturnCashBean>() {
            override fun onFailure(msg: String, errorCode: Int) {
                subscriber?.onNext(-1)
                subscriber?.onCompleted()
            }

            override fun onSuccess(result: ResultHolder<ReturnCashBean>) {
                cashCouponList.clear()
                result.dataList?.filter {
                    val allGoodsMoney = it.rang.split(',').map { conformResult.orderAmount?.get(it) ?: 0.0 }.reduce { acc, v ->
                        acc + v
                    }
                    allGoodsMoney >= it.limitAmount && System.currentTimeMillis() in it.startTimeDate..it.endTimeDate
                }
                        ?.let {
                            cashCouponList.addAll(it)
                        }
                subscriber?.onNext(cashCouponList.count { it.available })
                subscriber?.onCompleted()
            }
        })

        return create
    }


    /**
     * Same pattern as getCashCoupon, but against the goods coupon list endpoint. Failure emits -1,
     * and success emits the number of available coupons that pass the amount and time filters.
     */
    private fun getGoodsCoupon(param: Map<String, String>): Observable<Int> {
        var subscriber: Subscriber<in Int>? = null
        var cashCouponList = ArrayList<ReturnGoodsBean>()
        val create = Observable.create<Int> { subscriber = it }
        HttpCall.request(this, URLConstant.GET_RETURN_GOODS_LIST_V2, param, object : GsonHttpCallback<ReturnGoodsBean>() {
            override fun onFailure(msg: String, errorCode: Int) {
                subscriber?.onNext(-1)
                subscriber?.onCompleted()
            }

            override fun onSuccess(result: ResultHolder<ReturnGoodsBean>) {
                cashCouponList.clear()
                result.dataList?.filter {
                    val allGoodsMoney = it.rang.split(',').map { conformResult.orderAmount?.get(it) ?: 0.0 }.reduce { acc, v ->
                        acc + v
                    }
                    allGoodsMoney >= it.limitAmount && System.currentTimeMillis() in it.startTimeDate..it.endTimeDate

                }
                        ?.let {
                            //根据时间以及消费额度判断
                            cashCouponList.addAll(it)
                        }
                subscriber?.onNext(cashCouponList.count { it.available })
                subscriber?.onCompleted()
            }
        })
        return create
    }


    /**
     * accountId is refreshed from the customer before the query, and only unexpired coupons are
     * asked for.
     */
    private fun requestCoupon() {
        accountId = customer.memberId.toString()
        val param = mapOf("isExpired" to false.toString(), "type" to "2",
                "storeId" to accountId,
                "goodsListJson" to goodsListJson,
                "orderType" to "2")
        // Subscribed on the calling thread, so both subscribers are set before the replies arrive.
        // zip waits for both counts before updating the labels. A count of -1 hides its label, 0
        // shows a grey "无可用券", and any other value shows the count in orange. Errors are swallowed
        // by the empty Action1.
        Observable.zip(
                getCashCoupon(param),
                getGoodsCoupon(param),
                Func2<Int, Int, Map<String, Int>> { cashCouponNum, goodsCouponNum ->
                    mapOf("cashCouponNum" to cashCouponNum, "goodsCouponNum" to goodsCouponNum)
                }
        )
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Action1<Map<String, Int>> {
                    override fun call(it: Map<String, Int>?) {
                        val cashCouponNum = it!!["cashCouponNum"]
                        val goodsCouponNum = it["goodsCouponNum"]
                        //返现
                        if (cashCouponNum == -1) {
                            findViewById<TextView>(R.id.cash_des).visibility = View.GONE
                        } else if (cashCouponNum == 0) {
                            findViewById<TextView>(R.id.cash_des).visibility = View.VISIBLE
                            findViewById<TextView>(R.id.cash_des).text = "无可用券"
                            findViewById<TextView>(R.id.cash_des).textColor = Color.parseColor("#9A9A9A")
                        } else {
                            findViewById<TextView>(R.id.cash_des).visibility = View.VISIBLE
                            findViewById<TextView>(R.id.cash_des).text = "可用券×$cashCouponNum"
                            findViewById<TextView>(R.id.cash_des).textColor = Color.parseColor("#EF4E06")
                        }
                        //返货
                        if (goodsCouponNum == -1) {
                            findViewById<TextView>(R.id.ticket_des).visibility = View.GONE
                        } else if (goodsCouponNum == 0) {

                            findViewById<TextView>(R.id.ticket_des).visibility = View.VISIBLE
                            findViewById<TextView>(R.id.ticket_des).text = "无可用券"
                            findViewById<TextView>(R.id.ticket_des).textColor = Color.parseColor("#9A9A9A")
                        } else {
                            findViewById<TextView>(R.id.ticket_des).visibility = View.VISIBLE
                            findViewById<TextView>(R.id.ticket_des).text = "可用券×$goodsCouponNum"
                            findViewById<TextView>(R.id.ticket_des).textColor = Color.parseColor("#EF4E06")
                        }
                    }
                }, Action1<Throwable> { }, Action0 { })
    }


    /**
     * Reply of the rebate amount request. onSelectRebate only compares rebateBalance with zero and
     * forwards it.
     */
    class RebateBalance constructor() {

        var rebateBalance: Double = 0.0
    }


    //下一步  提交订单
    private fun onConformOrder() {

        if (goodsList.size == 0 && cashCouponList.size == 0 && ticketCouponList.size == 0) {
            toast("请选择商品")
            return
        }

        //发票属性
        if (needInvoice) {
            invoiceTitle = findViewById<EditText>(R.id.et_invoice_title).text.toString().trim()
            taxpayerNum = findViewById<EditText>(R.id.et_taxpayer_num).text.toString().trim()
            openingBank = findViewById<EditText>(R.id.et_opening_bank).text.toString().trim()
            bankAccount = findViewById<EditText>(R.id.et_bank_account).text.toString().trim()
            invoiceTel = findViewById<EditText>(R.id.et_invoice_tel).text.toString().trim()
            invoiceAddress = findViewById<EditText>(R.id.et_invoice_address).text.toString().trim()
            // With an invoice requested, the title and taxpayer number must be non-empty after
            // trimming. The bank, phone and address fields may stay empty.
            if (invoiceTitle.isEmpty()) {
                toast("请输入发票抬头")
                return
            }
            if (taxpayerNum.isEmpty()) {
                toast("请输入纳税人识别号")
                return
            }
        }

        // Maps and lists are sent as Gson JSON strings. totalPrice carries realOrderPrice, which
        // is after discounts and with the rebate added, not the pre-discount totalPrice field.
        val param = mapOf(
                "customerId" to customer.memberId.toString(), "addressId" to address.addressId.toString(),
                "priority" to priorityType.toString(), "goodsJson" to goodsListJson,
                "cashCouponId" to cashCouponId, "goodsCouponId" to goodsCouponId, "cashCouponType" to cashCouponType,
                "goodsCouponType" to goodsCouponType, "memo" to findViewById<EditText>(R.id.tv_memo).text.toString(),
                "invoiceTitle" to invoiceTitle,
                "needInvoice" to needInvoice.toString(), "taxpayerNum" to taxpayerNum,
                "openingBank" to openingBank, "bankAccount" to bankAccount,
                "invoiceTel" to invoiceTel, "rebateCategoryId" to rebateCategoryId,
                "invoiceAddress" to invoiceAddress,
                "invoiceType" to if (findViewById<EditText>(R.id.et_invoice_type).text.toString().equals("专票")) "1" else "0", "type" to "2", "memberType" to "1",
                "strategyGoodsMap" to Gson().toJson(strategyGoodsMap),
                "rebateStrategyGoodsMap" to Gson().toJson(rebateStrategyGoodsMap),
                "cashCouponGoodsJson" to Gson().toJson(cashCouponList),
                "goodsCouponGoodsJson" to Gson().toJson(ticketCouponList),
                "goodsRebateGoodsJson" to Gson().toJson(rebateGoodsList),
                "totalPrice" to realOrderPrice.toString(),
                "rebateTotal" to rebateTotal.toString())


        // Merged into the shared params, so keys set earlier, such as cashType from the cash
        // picker, travel with this submission.
        params.putAll(param)
        AnkoInternals.internalStartActivityForResult(
                this, MyCarSaleEditActivity::class.java, COMMITCODE,
                arrayOf(
                        "params" to params,
                        "accountType" to customer.accountType
                )
        )
    }

    /**
     * Only RESULT_OK results are handled; a cancelled child leaves all selections as they were.
     * The piece count is recomputed after every OK result.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        var total = 0.0
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == COMMITCODE) {
                // The edit screen's success is passed up and this screen closes.
                setResult(Activity.RESULT_OK)
                finish()
            } else if (requestCode == CASHCOUPONCODE) {
                //返现优惠
                val data = data?.getSerializableExtra("data") as ReturnCashBean
                cashCoupon = data
                cashCouponList = ArrayList(data.selectGoodsList ?: emptyList())
                //设置内容
                setCashReturnView2()
                params["cashType"] = data.cashType.toString()
                //设置优惠卷id
                cashCouponId = data.id
                cashCouponType = data.cashType.toString()
                //设置描述
                findViewById<TextView>(R.id.cash_des).text = data.name
                setTotal()

            } else if (requestCode == TICKETCOUPONCODE) {
                //返货优惠
                val goods = data?.getSerializableExtra("data") as ReturnGoodsBean
                //设置内容
                (goods.selectGoodsList ?: goods.goodsList)?.apply {
                    // The chosen goods coupon's selected goods, or else its full goods list,
                    // become the goods-coupon lines. No setTotal call follows, since setTotal does
                    // not read goods coupons.
                    ticketCouponList = this as ArrayList<CouponsGoodsBean>
                    setTicketReturnView()
                }

                //设置优惠卷id
                goodsCouponId = goods.id
                goodsCouponType = goods.ticketType.toString()
                //设置描述
                findViewById<TextView>(R.id.ticket_des).text = goods.name
            }
            //返利优惠
            else if (requestCode == REBATECODE) {
                val rebateData = data?.getSerializableExtra("selectGoodsList") as? List<GoodsBean>
                // Each gift entry is re-serialized and parsed again with Gson, so it becomes a
                // Gift whatever form it came back in.
                var giftData = (data?.getSerializableExtra("gifList") as? List<*>)?.map { Gson().fromJson(Gson().toJson(it), Gift::class.java) }
                if (data != null) {
                    total = data.getDoubleExtra("total", 0.0)
                }

                // 设置优惠卷文案
                findViewById<TextView>(R.id.rebate_des).text = String.format("￥%.2f", total)
                // A missing intent or missing "total" leaves the rebate at 0.0. setTotal then adds
                // it to the paid price.
                rebateTotal = total
                setTotal()

                rebateData?.let {
                    rebateGoodsList = it
                    setRebateGoodsView()
                }

                // Rebate gift rows are cleared before redrawing, so each pick replaces the
                // previous one.
                findViewById<LinearLayout>(R.id.ll_goods_rebate_zengpin).removeAllViews()
                // 处理赠品数据动态增加
                if ((giftData ?: emptyList()).isNotEmpty()) {
                    findViewById<LinearLayout>(R.id.rebate_zengpin).visibility = View.VISIBLE
                    findViewById<LinearLayout>(R.id.ll_goods_rebate_zengpin).visibility = View.VISIBLE
                    findViewById<View>(R.id.line_goods_rebate_zengpin_bottom).visibility = View.VISIBLE
                    setGoodsView4(giftData ?: emptyList())
                } else {
                    findViewById<LinearLayout>(R.id.rebate_zengpin).visibility = View.GONE
                    findViewById<LinearLayout>(R.id.ll_goods_rebate_zengpin).visibility = View.GONE
                    findViewById<View>(R.id.line_goods_rebate_zengpin_bottom).visibility = View.GONE
                }

            }
            setGoodsNum()
        }
    }

    //返利赠品
    var rebateStrategyGoodsMap = HashMap<Long, Long>()
    /**
     * Mirrors setGoodsView2 for rebate gifts, drawing into ll_goods_rebate_zengpin. The click
     * handler also receives the whole gift list.
     */
    fun setGoodsView4(datas:List<Gift>) {
        val giftList = datas
        for (gift in giftList) {
            var goodsBean = gift.goodsArray?.get(0) ?: continue
            val goodsArray = gift.goodsArray ?: emptyList()
            if (rebateStrategyGoodsMap[gift.strategyId] != null) {
                goodsBean = goodsArray.firstOrNull { it.seId == rebateStrategyGoodsMap[gift.strategyId] }
                        ?: goodsBean
            }

            val goodsview = LayoutInflater.from(this).inflate(R.layout.layout_item_my_order_discount_goods_cuxiao, null)
            TypefaceHelper.typeface(goodsview)
            goodsview.findViewById<TextView>(R.id.tv_title).text = goodsBean.goodsName
            goodsview.findViewById<TextView>(R.id.tv_price).text = String.format("×%d%s", goodsBean.count, goodsBean.currenctUnit?:"")
            rebateStrategyGoodsMap[gift.strategyId ?: -1] = goodsBean.seId
            if (goodsArray.size > 1) {
                goodsview.onClick(initView4Style(this@MyCarSaleDiscountAddActivity, goodsArray, gift, giftList))
                goodsview.findViewById<ImageView>(R.id.icon_arrow).visibility = View.VISIBLE
            } else {
                goodsview.findViewById<ImageView>(R.id.icon_arrow).visibility = View.INVISIBLE
            }
            findViewById<LinearLayout>(R.id.ll_goods_rebate_zengpin).addView(goodsview)
        }
    }

    /** The click that lets the user pick another goods of a promotion (PromotionGiftClickHandler) or rebate gift (RebateGiftClickHandler). */
    fun initView4Style(activity: MyCarSaleDiscountAddActivity, goodsArray: List<GoodsBean>, gift: Gift): (View?) -> Unit =
            PromotionGiftClickHandler(activity, goodsArray, gift)

    fun initView4Style(activity: MyCarSaleDiscountAddActivity, goodsArray: List<GoodsBean>, gift: Gift, giftList: List<Gift>): (View?) -> Unit =
            RebateGiftClickHandler(activity, goodsArray, gift, giftList)
}
