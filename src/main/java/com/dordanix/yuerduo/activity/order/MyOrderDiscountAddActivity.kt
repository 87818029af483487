/*
 * Builds an order-confirmation screen for a customer's goods list passed in the Intent. It asks
 * the server for a pre-order quote and lets the user pick cash coupons, goods coupons, rebate
 * goods, gift choices and invoice details before submitting the order. initView reads the extras
 * and draws the goods; orderConfirm then fetches a ConformResult, which drives the gift and
 * discount rows, the coupon counts and, when rebate cannot be chosen, a server-computed rebate
 * amount. Picker screens return through onActivityResult, keyed by three request codes, and update
 * shared fields that setTotal and setGoodsNum recompute from. onConformOrder sends every selection
 * to the add-order endpoint.
 */
package com.dordanix.yuerduo.activity.order

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.support.annotation.RequiresApi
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
import java.util.ArrayList
import java.util.HashMap
import org.jetbrains.anko.onClick
import org.jetbrains.anko.toast
import org.jetbrains.anko.internals.AnkoInternals
import rx.Observable
import rx.Subscriber
import rx.android.schedulers.AndroidSchedulers
import rx.functions.Action0
import rx.functions.Action1
import rx.functions.Func2
import rx.schedulers.Schedulers

/**
 * All order state lives in mutable fields of the activity, so any method that changes a selection
 * is expected to call setTotal and, where goods change, setGoodsNum to bring the display back in
 * step.
 */
class MyOrderDiscountAddActivity : BaseActivity() {
    /**
     * Sum of count × unit price over goodsList, rebuilt from zero on every setTotal call;
     * goodsSpecialPrice is used when specialPrice is set, otherwise goodsStorePrice.
     */
    var totalPrice = 0.0
    /**
     * Rebuilt in setTotal as the absolute sum of amountDis plus the chosen cash coupon's
     * deduction; loadGoodsAndChoose passes totalPrice minus this value to the rebate picker.
     */
    var youhui = 0.0//优惠
    var isEdit = false  //是否是编辑
    /**
     * A blank bean until initView replaces it with the Intent extra; its memberId and memberType
     * go into every request made here.
     */
    var customer = ChannelRelationBean()
    var goodsList = ArrayList<GoodsBean>()
    var hidePrice = false //是否隐藏价格
    /**
     * Kept as the raw Intent string and sent unchanged in each request, while goodsList is parsed
     * from the same text, so the goods drawn and the goods submitted come from one source.
     */
    var goodsListJson: String = ""
    var address = CustomerAddressBean()
    /**
     * Values 1 to 3 pick a label in initView, any other value shows an empty label, and the number
     * itself is sent as priority.
     */
    private var priorityType = 0  //订单处理优先级


    //优惠券
    private val CASHCOUPONCODE = 10040
    /**
     * Request codes for the three picker screens; onActivityResult routes on them, so the three
     * values must stay distinct.
     */
    private val TICKETCOUPONCODE = 10050
    private val REBATECODE = 10060
    /**
     * Maps a promotion strategyId to the seId of the gift goods chosen for it. setGoodsView2 fills
     * it with a default for every drawn gift, a missing strategyId is stored under key -1, and
     * onConformOrder sends the map as JSON.
     */
    val strategyGoodsMap = HashMap<Long, Long>()

    /**
     * One amount-discount line of the pre-order quote; setGoodsView3 shows strategyStr with the
     * absolute disAmount, and setTotal sums disAmount into youhui.
     */
    class AmountDis : BaseBean() {
        var disAmount: Double? = null
        var strategyId: Long? = null
        var strategyName: String? = null
        var strategyStr: String? = null
        var strategyType: Long? = null
        var type: Long? = null
    }

    /**
     * One gift rule; goodsArray holds the goods the user may choose among, and the first entry is
     * shown when no choice is stored for the strategy.
     */
    class Gift : BaseBean() {
        var goodsArray: List<GoodsBean>? = null
        var selectedIndex: Int = 0
        var strategyId: Long? = null
        var strategyName: String? = null
        var strategyStr: String? = null
        var strategyType: Long? = null
        var type: Long? = null
    }

    /**
     * Stays an empty default until orderConfirm succeeds, so the setTotal call from initView sees
     * no discounts and chooseRebate true.
     */
    var conformResult = ConformResult()

    /**
     * Pre-order quote parsed by Gson. orderAmount maps the keys listed in a coupon's rang to
     * amounts, discount is a whole-order percentage applied as realPrice × discount × 0.01, and
     * chooseRebate decides which rebate path setTotal and orderConfirm take.
     */
    class ConformResult : BaseBean() {
        var amountDis: List<AmountDis>? = null
        var chooseRebateType: Boolean = false
        var discount: Double = 0.0
        var giftList: List<Gift>? = null
        var orderAmount: Map<String, Double>? = null
        var rebatePercent: Double = 0.0
        var rebateTypeList: List<RebateCategoryName>? = null
        var overRebate: Boolean = true  //返利金额是否超过返利余额
        var chooseRebate: Boolean = true //是否可进行返利
    }

    /**
     * Goods attached to the chosen cash coupon, copied from its selectGoodsList in
     * onActivityResult and sent as cashCouponGoodsJson.
     */
    private var cashCouponList = ArrayList<CouponsGoodsBean>()
    /**
     * Goods of the chosen goods coupon; their reNum counts toward setGoodsNum, and they are sent
     * as goodsCouponGoodsJson.
     */
    private var ticketCouponList = ArrayList<CouponsGoodsBean>()
    /**
     * Goods picked in the rebate picker; drawn by setRebateGoodsView, counted by goodsNum in
     * setGoodsNum and sent as goodsRebateGoodsJson.
     */
    private var rebateGoodsList: List<GoodsBean> = ArrayList()
    /**
     * Starts from customer.needInvoice in initView and is switched by the invoice action sheet;
     * only when it is true does onConformOrder read and check the invoice fields.
     */
    private var needInvoice = false   //发票  是否需要
    private var invoiceTitle = ""    //增票类型   发票抬头
    private var taxpayerNum = ""     //增票类型   纳税人识别号
    private var openingBank = ""    //增票类型开户银行
    private var bankAccount = ""   //增票类型银行账号
    private var invoiceTel = ""   //增票类型注册座机
    private var invoiceAddress = ""  //增票类型注册地址
    /**
     * Null until a cash coupon is picked; setTotal and setCashReturnView2 read its rang,
     * usePercent, balance and cashType to work out the deduction.
     */
    private var cashCoupon: ReturnCashBean? = null  //返现券
    /**
     * These four stay empty strings until the pickers return, and are sent as they are, so an
     * order without coupons carries empty ids and types.
     */
    private var cashCouponId = ""
    private var goodsCouponId = ""
    private var cashCouponType = ""
    private var goodsCouponType = ""
    /**
     * Set from customer.memberId in initView and again in requestCoupon; passed to the pickers and
     * coupon requests as storeId.
     */
    var accountId = ""
    /**
     * Only orderRebate sets this, and it runs only when chooseRebate is false; setTotal subtracts
     * it in that branch alone.
     */
    var fanliAmount = 0.0  //返利金额
    /**
     * Set from the rebate picker's total; setTotal adds it to realPrice only when chooseRebate is
     * true.
     */
    private var rebateTotal = 0.0  //满赠总价
    /**
     * Shared request map: onActivityResult may put cashType into it and onConformOrder merges
     * every order field on top, so entries persist across repeated submits. The annotation only
     * gives the getter a different JVM name.
     */
    @get:JvmName("getParams_2")
    var params = HashMap<String, String>()
    var alertView: AlertView? = null
    /**
     * Empty unless changed elsewhere; sent with the rebate-amount, rebate-balance and add-order
     * requests.
     */
    var rebateCategoryId = ""
    private lateinit var mSVProgressHUD: ProgressHUD
    /**
     * Created afresh on each onSelectRebate call; each exit of that flow, whether failure, too
     * little balance, or goods loaded or failed, dismisses it.
     */
    var mSVProgressHUD2: ProgressHUD? = null


    /**
     * initView must run before orderConfirm because it fills customer, goodsListJson and
     * hidePrice, which the request and the hidePrice check read. The confirm button starts
     * disabled and unfocusable; orderConfirm enables it at once when chooseRebate is true,
     * otherwise orderRebate enables it once the rebate amount arrives.
     */
    @SuppressLint("NewApi")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_order_discount_add)
        findViewById<View>(R.id.topBar_title)
                .let { it as TextView }
                .text = "新增订单"
        mSVProgressHUD = ProgressHUD(this)
        initView()
        orderConfirm()
        if (hidePrice) {
            findViewById<View>(R.id.total_price_area)
                    .let { it as LinearLayout }
                    .visibility = View.GONE
        }
        // Counts only the Intent goods at this point; it runs again after each picker result so
        // coupon and rebate goods are included.
        setGoodsNum()

        findViewById<View>(R.id.bt_conform_order)
                .let { it as TextView }
                .background = getDrawable(R.color.bgColor_overlay)
        findViewById<View>(R.id.bt_conform_order)
                .let { it as TextView }
                .isFocusable = false
        findViewById<View>(R.id.bt_conform_order)
                .let { it as TextView }
                .isEnabled = false
    }

    // 预下单
    private fun orderConfirm() {
        // Requests the pre-order quote, sending memberType as an empty string when it is null.
        // Failure shows a message and closes the screen. On success only the first dataList entry
        // is used; an empty list leaves the defaults in place and the confirm button disabled.
        var mtype = ""
        if (customer.memberType != null) {
            mtype = customer.memberType.toString()
        }
        HttpCall.request(this, URLConstant.CONFIRM_ORDER, mapOf("memberId" to customer.memberId.toString(),
                "goodsJson" to goodsListJson, "memberType" to mtype, "type" to "2"), object : GsonHttpCallback<ConformResult>() {
            override fun onFailure(msg: String, errorCode: Int) {
                toast("订单确认失败")
                finish()
            }

            @SuppressLint("NewApi")
            @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
            override fun onSuccess(result: ResultHolder<MyOrderDiscountAddActivity.ConformResult>) {
                // The quote is stored before the rows are drawn because setGoodsView2,
                // setGoodsView3, setTotal and the coupon filters all read conformResult.
                if (result.dataList.size > 0) {
                    conformResult = result.dataList[0]
                    if (!conformResult.chooseRebate) {  // 不可进行返利
                        // When rebate cannot be chosen, the rebate picker row and its goods list
                        // are hidden and the rebate amount is fetched from the server instead; the
                        // button then waits for that request.
                        findViewById<View>(R.id.rl_return_rebate)
                                .let { it as LinearLayout }
                                .visibility = View.GONE
                        findViewById<View>(R.id.ll_return_rebate)
                                .let { it as LinearLayout }
                                .visibility = View.GONE
                        findViewById<View>(R.id.line_return_rebate).visibility = View.GONE
                        orderRebate()
                        //返利金额需请求服务器接口获取
                    } else {
                        // When rebate can be chosen there is nothing more to wait for, so the
                        // confirm button is enabled immediately.
                        findViewById<View>(R.id.bt_conform_order)
                                .let { it as TextView }
                                .background = getDrawable(R.color.order_color)
                        findViewById<View>(R.id.bt_conform_order)
                                .let { it as TextView }
                                .isFocusable = true
                        findViewById<View>(R.id.bt_conform_order)
                                .let { it as TextView }
                                .isEnabled = true
                    }
                    // These run once per successful quote and append rows without clearing first;
                    // setTotal then applies the new discounts, and requestCoupon counts coupons
                    // against the orderAmount that has just been stored.
                    setGoodsView2()
                    setGoodsView3()
                    setTotal()
                    requestCoupon()
                }


            }

        })
    }

    /**
     * Response shape of the rebate-amount request; only amount is read.
     */
    class RebateAmount {
        var amount: Double = 0.0
    }

    /**
     * 计算返利的金额
     */
    private fun orderRebate() {
        // Sends the cash coupon id and type, memo text and rebateCategoryId as they stand at call
        // time; it is not re-run when those change later. The dialog callback shows progress
        // during the call. Failure shows the message and closes the screen; success stores amount
        // in fanliAmount, recomputes the totals and enables the confirm button.
        var mtype = ""
        if (customer.memberType != null) {
            mtype = customer.memberType.toString()
        }

        HttpCall.request(this, URLConstant.COUNT_ORDER_REBATE_AMOUNT,
                mapOf("cashCouponId" to cashCouponId,
                        "cashCouponType" to cashCouponType,
                        "goodsJson" to goodsListJson,
                        "customerId" to "" + customer.memberId,
                        "memo" to findViewById<View>(R.id.tv_memo)
                                .let { it as EditText }
                                .text.toString(),
                        "type" to "2",  //1:手机订单,2:代客下单
                        "rebateCategoryId" to rebateCategoryId,
                        "orderType" to "",
                        "memberType" to mtype
                ),
                object : GsonDialogHttpCallback<RebateAmount>(this, "正在计算") {
                    override fun onFailure(msg: String, errorCode: Int) {
                        super.onFailure(msg, errorCode)
                        toast("计算失败:" + msg)
                        finish()
                    }

                    @SuppressLint("NewApi")
                    override fun onSuccess(result: ResultHolder<RebateAmount>) {
                        super.onSuccess(result)
                        fanliAmount = result.data.amount
                        setTotal()
                        findViewById<View>(R.id.bt_conform_order)
                                .let { it as TextView }
                                .background = getDrawable(R.color.order_color)
                        findViewById<View>(R.id.bt_conform_order)
                                .let { it as TextView }
                                .isFocusable = true
                        findViewById<View>(R.id.bt_conform_order)
                                .let { it as TextView }
                                .isEnabled = true
                    }

                })
    }


    private fun initView() {
        // customer and address are cast straight from the extras, so the caller must pass both as
        // serialized beans along with goodsListJson.
        isEdit = intent.getBooleanExtra("isEdit", false)
        customer = intent.getSerializableExtra("customer") as ChannelRelationBean
        accountId = customer.memberId.toString()
        address = intent.getSerializableExtra("address") as CustomerAddressBean
        goodsListJson = intent.getStringExtra("goodsListJson")
        hidePrice = intent.getBooleanExtra("hidePrice", false)
        // The TypeToken keeps the generic element type so Gson builds GoodsBean entries rather
        // than untyped maps.
        goodsList = Gson().fromJson<ArrayList<GoodsBean>>(goodsListJson, object : TypeToken<ArrayList<GoodsBean>>() {

        }.type)
        priorityType = intent.getIntExtra("priorityType", 0)
        findViewById<View>(R.id.customName)
                .let { it as TextView }
                .text = customer.storeName
        findViewById<View>(R.id.tv_address)
                .let { it as TextView }
                .text = address.areaInfo + address.address
        // Only the priority label is set here; priorityType itself is sent unchanged in
        // onConformOrder.
        when (priorityType) {
            1 -> findViewById<View>(R.id.tv_priority)
                    .let { it as TextView }
                    .setText("一般")
            2 -> findViewById<View>(R.id.tv_priority)
                    .let { it as TextView }
                    .setText("中")
            3 -> findViewById<View>(R.id.tv_priority)
                    .let { it as TextView }
                    .setText("高")
            else -> findViewById<View>(R.id.tv_priority)
                    .let { it as TextView }
                    .setText("")
        }
        // When the customer needs an invoice, the edit block is shown and prefilled from the
        // customer record, with null fields becoming empty text; invoiceType "1" shows 专票, any
        // other value 普票.
        if (customer.needInvoice) {
            findViewById<View>(R.id.ll_invoice_edit)
                    .let { it as LinearLayout }
                    .visibility = View.VISIBLE
            needInvoice = true
            findViewById<View>(R.id.invoice_des)
                    .let { it as TextView }
                    .text = "需要发票"
            findViewById<View>(R.id.et_invoice_title)
                    .let { it as EditText }
                    .setText(customer.invoiceTitle ?: "")
            findViewById<View>(R.id.et_taxpayer_num)
                    .let { it as EditText }
                    .setText(customer.taxpayerNum ?: "")
            findViewById<View>(R.id.et_opening_bank)
                    .let { it as EditText }
                    .setText(customer.openingBank ?: "")
            findViewById<View>(R.id.et_bank_account)
                    .let { it as EditText }
                    .setText(customer.bankAccount ?: "")
            findViewById<View>(R.id.et_invoice_tel)
                    .let { it as EditText }
                    .setText(customer.invoiceTel ?: "")
            findViewById<View>(R.id.et_invoice_address)
                    .let { it as EditText }
                    .setText(customer.invoiceAddress ?: "")
            findViewById<View>(R.id.et_invoice_type)
                    .let { it as EditText }
                    .setText(if ("1" == customer.invoiceType) "专票" else "普票")
        } else {
            // Without an invoice the block is hidden and needInvoice keeps its false default.
            findViewById<View>(R.id.ll_invoice_edit)
                    .let { it as LinearLayout }
                    .visibility = View.GONE
        }
        // setTotal here works with the default conformResult, so the price shown has no discounts
        // until the quote arrives and setTotal runs again.
        setGoodsView()
        setTotal()
        // The click handlers are attached right away, so a picker can be opened before the quote
        // has arrived and would then receive the default conformResult.
        findViewById<View>(R.id.rl_return_cash)
                .onClick {
                    onSelectCash()
                }

        findViewById<View>(R.id.rl_return_ticket)
                .onClick {
                    onSelectTicket()
                }
        findViewById<View>(R.id.rl_return_rebate)
                .onClick(RebateTypeClick(this))
        findViewById<View>(R.id.ll_invoice)
                .onClick {
                    onSelectInvoice()
                }
        findViewById<View>(R.id.et_invoice_type)
                .onClick {
                    onSelectInvoiceType()
                }
        // Clicks only reach onConformOrder once the button is enabled by orderConfirm or
        // orderRebate.
        findViewById<View>(R.id.bt_conform_order)
                .onClick {
                    onConformOrder()
                }
    }

    private fun onSelectCash() {

        // totalPrice is the undiscounted goods sum from the last setTotal call.
        var allGoodsMoney = totalPrice
        var mtype = ""
        if (customer.memberType != null) {
            mtype = customer.memberType.toString()
        }

        // The picker receives the total, the store, the member type, the whole quote and the goods
        // JSON; its result comes back under CASHCOUPONCODE.
        AnkoInternals.internalStartActivityForResult(this, ReturnCashActivity::class.java, CASHCOUPONCODE,
                arrayOf("allGoodsMoney" to allGoodsMoney, "storeId" to accountId, "memberType" to mtype, "conformResult" to conformResult, "goodsListJson" to goodsListJson))
    }

    private fun onSelectTicket() {
        var mtype = ""
        if (customer.memberType != null) {
            mtype = customer.memberType.toString()
        }
        // Same inputs as the cash picker, with the result returned under TICKETCOUPONCODE.
        val allGoodsMoney = totalPrice
        AnkoInternals.internalStartActivityForResult(this, ReturnGoodsActivity::class.java, TICKETCOUPONCODE,
                arrayOf("allGoodsMoney" to allGoodsMoney, "storeId" to accountId, "conformResult" to conformResult,
                        "memberType" to mtype, "goodsListJson" to goodsListJson))
    }


    fun onSelectRebate() {
        // First checks the rebate balance; a zero or negative balance stops with a message,
        // otherwise the customer's goods are loaded and the rebate picker opened with that
        // balance.
        var mtype = ""
        if (customer.memberType != null) {
            mtype = customer.memberType.toString()
        }
        val params = mapOf("customerId" to "" + customer.memberId, "type" to "2", "memberType" to mtype,
                "rebateCategoryId" to rebateCategoryId)
        // The progress dialog stays up across both requests and is dismissed by whichever callback
        // ends the flow.
        mSVProgressHUD2 = ProgressHUD(this)
        mSVProgressHUD2?.showWithStatus("获取商品...", ProgressHUD.SVProgressHUDMaskType.Black)
        HttpCall.request(this, URLConstant.RebateAmount, params, object : GsonHttpCallback<RebateBalance>() {
            override fun onFailure(msg: String, errorCode: Int) {
                mSVProgressHUD2?.dismiss()
                toast(msg)
            }

            override fun onSuccess(result: ResultHolder<RebateBalance>) {
                if (result.data.rebateBalance <= 0) {
                    toast("返利余额不足")
                    mSVProgressHUD2?.dismiss()
                    return
                }
                loadGoodsAndChoose(result.data.rebateBalance)
            }

        })
    }

    /**
     * Response shape of the rebate-balance request; only rebateBalance is read.
     */
    class RebateBalance {
        var rebateBalance: Double = 0.0
    }

    private fun loadGoodsAndChoose(rebateBalance: Double) {
        // Loads the customer's goods for the logged-in store, passing the paging values as given.
        val login = SystemEnv.getLogin(this)
        var mtype = ""
        if (customer.memberType != null) {
            mtype = customer.memberType.toString()
        }
        val params = mapOf("memberId" to customer.memberId.toString(),
                "storeId" to login.storeId.toString(), "memberType" to mtype, "pagesize" to "-1", "pageno" to "1")
        HttpCall.request(this, URLConstant.CustomerGoods, params, object : GsonHttpCallback<GoodsBean>() {
            override fun onFailure(msg: String, errorCode: Int) {
                mSVProgressHUD2?.dismiss()
                toast(msg)
            }

            override fun onSuccess(result: ResultHolder<GoodsBean>) {
                mSVProgressHUD2?.dismiss()
                val beanList = result.dataList
                var mtype = ""
                if (customer.memberType != null) {
                    mtype = customer.memberType.toString()
                }
                // allGoodsMoney is totalPrice minus youhui from the last setTotal, for example
                // 25.0 − 3.0 = 22.0, before any whole-order discount; the quote's rebatePercent
                // and overRebate and the checked balance go along with the goods.
                AnkoInternals.internalStartActivityForResult(this@MyOrderDiscountAddActivity,
                        ChooseRebateGoodsListActivity::class.java, REBATECODE,
                        arrayOf("allGoodsMoney" to (totalPrice - youhui),
                                "storeId" to accountId,
                                "conformResult" to conformResult,
                                "goodsList" to beanList, "rebatePercent" to conformResult.rebatePercent,
                                "overRebate" to conformResult.overRebate,
                                "rebateBalance" to rebateBalance, "hidePrice" to hidePrice, "memberType" to mtype,
                                "customerId" to customer.memberId.toString()))
            }

        })
    }

    // 选择发票
    private fun onSelectInvoice() {
        // Position 0 shows the invoice fields and sets needInvoice; position 1 hides them and
        // clears it; any other position changes nothing.
        val valueList = arrayListOf("需要发票", "不需要发票")
        val ss = valueList.toTypedArray()
        AlertView("请选择", null, "取消", null,
                ss,
                this,
                AlertView.Style.ActionSheet, object : OnItemClickListener {
            override fun onItemClick(obj: Any?, position: Int) {
                when (position) {
                    0 -> {
                        findViewById<View>(R.id.invoice_des)
                                .let { it as TextView }
                                .setText(valueList[position])
                        findViewById<View>(R.id.ll_invoice_edit)
                                .let { it as LinearLayout }
                                .visibility = View.VISIBLE
                        needInvoice = true
                    }
                    1 -> {
                        findViewById<View>(R.id.invoice_des)
                                .let { it as TextView }
                                .setText(valueList[position])
                        findViewById<View>(R.id.ll_invoice_edit)
                                .let { it as LinearLayout }
                                .visibility = View.GONE
                        needInvoice = false
                    }
                }
            }

        }).show()
    }

    //选择发票类型
    private fun onSelectInvoiceType() {
        // Only the label is written; onConformOrder later derives invoiceType by comparing this
        // text with 专票.
        val valueList = arrayListOf("普票", "专票")
        val ss = valueList.toTypedArray()
        AlertView("请选择", null, "取消", null,
                ss,
                this,
                AlertView.Style.ActionSheet, object : OnItemClickListener {
            override fun onItemClick(obj: Any?, position: Int) {
                when (position) {
                    0 -> {
                        findViewById<View>(R.id.et_invoice_type)
                                .let { it as EditText }
                                .setText(valueList[position])

                    }
                    1 -> {
                        findViewById<View>(R.id.et_invoice_type)
                                .let { it as EditText }
                                .setText(valueList[position])
                    }
                }
            }

        }).show()
    }

    //设置商品列表
    private fun setGoodsView() {
        // Appends one row per goods without clearing ll_goods, so it runs once, from initView; an
        // empty list shows the prompt instead.
        if (goodsList.size == 0) {
            findViewById<View>(R.id.goods_prompt)
                    .let { it as TextView }
                    .visibility = View.VISIBLE
        }
        for (goodsBean in goodsList) {
            val inflater = LayoutInflater.from(this)
            val view = inflater.inflate(R.layout.layout_item_my_order_discount_goods, null)
            TypefaceHelper.typeface(view)
            view.findViewById<View>(R.id.tv_title)
                    .let { it as TextView }
                    .text = goodsBean.goodsName
            // Special-price goods use goodsSpecialPrice for both the unit price and the subtotal,
            // for example count 3 at 2.5 gives 小计：￥7.50.
            if (goodsBean.specialPrice) {
                view.findViewById<View>(R.id.tv_small_total)
                        .let { it as TextView }
                        .text = String.format("小计：￥%.2f", goodsBean.count * goodsBean.goodsSpecialPrice)
                // With hidePrice only the count and unit are shown, and the subtotal is hidden
                // further down.
                if (hidePrice) {
                    view.findViewById<View>(R.id.tv_price)
                            .let { it as TextView }
                            .text = String.format("×%d%s", goodsBean.count, goodsBean.currenctUnit ?: "")
                } else {
                    view.findViewById<View>(R.id.tv_price)
                            .let { it as TextView }
                            .text = String.format("￥%.2f×%d%s", goodsBean.goodsSpecialPrice, goodsBean.count, goodsBean.currenctUnit
                                    ?: "")
                }
                // For special-price goods the special-price tag is shown unless the goods is also
                // marked specialStorage.
                if (goodsBean.specialStorage) {
                    view.findViewById<View>(R.id.tv_specialPrice)
                            .let { it as TextView }
                            .visibility = View.GONE
                } else {
                    view.findViewById<View>(R.id.tv_specialPrice)
                            .let { it as TextView }
                            .visibility = View.VISIBLE
                }

            } else {
                // Other goods use goodsStorePrice and always hide the special-price tag.
                view.findViewById<View>(R.id.tv_small_total)
                        .let { it as TextView }
                        .text = String.format("小计：￥%.2f", goodsBean.count * goodsBean.goodsStorePrice)
                if (hidePrice) {
                    view.findViewById<View>(R.id.tv_price)
                            .let { it as TextView }
                            .text = String.format("×%d%s", goodsBean.count, goodsBean.currenctUnit ?: "")
                } else {
                    view.findViewById<View>(R.id.tv_price)
                            .let { it as TextView }
                            .text = String.format("￥%.2f×%d%s", goodsBean.goodsStorePrice, goodsBean.count, goodsBean.currenctUnit
                                    ?: "")
                }
                view.findViewById<View>(R.id.tv_specialPrice)
                        .let { it as TextView }
                        .visibility = View.GONE
            }
            // Bag goods show their contents as nested rows only when giftGoodsList is non-empty;
            // each content row carries its own specialStorage tag.
            if (goodsBean.bag) {
                if (goodsBean.giftGoodsList != null && goodsBean.giftGoodsList!!.size > 0) {
                    view.findViewById<View>(R.id.tv_bag)
                            .let { it as TextView }
                            .visibility = View.VISIBLE
                    for (goodsBagItem in goodsBean.giftGoodsList) {
                        val laytout = inflater.inflate(R.layout.layout_item_my_order_discount_gift, null
                                , false)
                        laytout.findViewById<View>(R.id.tv_name)
                                .let { it as TextView }
                                .setText(goodsBagItem.goodsName)
                        laytout.findViewById<View>(R.id.tv_number)
                                .let { it as TextView }
                                .setText(String.format("×%d%s", goodsBagItem.goodsNum, goodsBagItem.currenctUnit ?: ""))
                        if (goodsBagItem.specialStorage) {
                            laytout.findViewById<View>(R.id.tv_laohuo2)
                                    .let { it as TextView }
                                    .visibility = View.VISIBLE
                        } else {
                            laytout.findViewById<View>(R.id.tv_laohuo2)
                                    .let { it as TextView }
                                    .visibility = View.GONE
                        }
                        view.findViewById<View>(R.id.layout_gift_content)
                                .let { it as LinearLayout }
                                .addView(laytout)
                    }
                }
            }
            // The promotion and specialStorage tags are only switched on here, never off, since
            // each row is freshly inflated.
            if (goodsBean.havePromotionPolicy) {
                view.findViewById<View>(R.id.tv_cuxiao)
                        .let { it as TextView }
                        .visibility = View.VISIBLE
            }
            if (goodsBean.specialStorage) {
                view.findViewById<View>(R.id.tv_laohuo)
                        .let { it as TextView }
                        .visibility = View.VISIBLE
            }
            if (hidePrice) {
                view.findViewById<View>(R.id.tv_small_total)
                        .let { it as TextView }
                        .visibility = View.GONE
            }
            findViewById<View>(R.id.ll_goods)
                    .let { it as LinearLayout }
                    .addView(view)
        }
    }


    // 促销赠品，已选商品记在 strategyGoodsMap 中
    fun setGoodsView2() {
        // Draws one row per promotion gift, skipping gifts whose goodsArray is null. The goods
        // shown is the one whose seId matches strategyGoodsMap for that strategy, falling back to
        // the first entry, and that choice is written back, so the map holds a pick for every
        // drawn strategy.
        val giftList: List<Gift> = conformResult.giftList ?: emptyList()
        if (giftList.isEmpty()) {
            findViewById<View>(R.id.goods_prompt_cuxiao)
                    .let { it as TextView }
                    .visibility = View.VISIBLE
        }
        for (gift in giftList) {

            var goods = gift.goodsArray?.get(0)
            if (goods == null) {

                continue
            }
            val goodsArray1 = gift.goodsArray ?: emptyList()
            // Gifts without a strategyId all read and write key -1, so they share one stored
            // choice.
            if (strategyGoodsMap[gift.strategyId ?: -1L] != null) {
                val goodsBean = goodsArray1.find {
                    it.seId == strategyGoodsMap[gift.strategyId ?: -1L]
                }
                if (goodsBean != null) {
                    goods = goodsBean
                }
            }
            val inflater = LayoutInflater.from(this)
            val view = inflater.inflate(R.layout.layout_item_my_order_discount_goods_cuxiao, null)
            TypefaceHelper.typeface(view)
            view.findViewById<View>(R.id.tv_title)
                    .let { it as TextView }
                    .text = goods.goodsName
            view.findViewById<View>(R.id.tv_price).let { it as TextView }.text = "×%d%s".format(goods.count, goods.currenctUnit
                    ?: "")
            // Writing the shown goods back means the default first entry is also submitted when
            // the user never opens the chooser.
            strategyGoodsMap.put(gift.strategyId ?: -1, goods.seId)
            // With more than one option the row opens a chooser; a valid position stores the new
            // seId, clears ll_goods_cuxiao and redraws every gift row, which then reads the
            // updated map.
            if (goodsArray1.size > 1) {
                // 可选多个赠品时，点击后重新选择
                view.onClick {
                    val names = goodsArray1.map { it.goodsName }.toTypedArray()
                    AlertView("请选择", null, "取消", null,
                            names,
                            this,
                            AlertView.Style.ActionSheet, object : OnItemClickListener {
                        override fun onItemClick(obj: Any?, position: Int) {
                            if (position in goodsArray1.indices) {
                                strategyGoodsMap.put(gift.strategyId ?: -1, goodsArray1[position].seId)
                                findViewById<View>(R.id.ll_goods_cuxiao)
                                        .let { it as LinearLayout }
                                        .removeAllViews()
                                setGoodsView2()
                            }
                        }

                    }).show()
                }
                // The arrow is shown only on rows that can be changed; single-option rows keep its
                // space with INVISIBLE.
                view.findViewById<View>(R.id.icon_arrow)
                        .let { it as ImageView }
                        .visibility = View.VISIBLE
            } else {
                view.findViewById<View>(R.id.icon_arrow)
                        .let { it as ImageView }
                        .visibility = View.INVISIBLE
            }
            findViewById<View>(R.id.ll_goods_cuxiao)
                    .let { it as LinearLayout }
                    .addView(view)
        }
    }

    private fun setGoodsView3() {
        // Shows each amount discount as a negative figure of its absolute value, with a null
        // disAmount shown as 0.00; for example −3.5 appears as -￥3.50.
        val amoutDisList: List<AmountDis> = conformResult.amountDis ?: emptyList()
        if (amoutDisList.isEmpty()) {
            findViewById<View>(R.id.goods_prompt_youhui)
                    .let { it as TextView }
                    .visibility = View.VISIBLE
        }
        for (item in amoutDisList) {
            val inflater = LayoutInflater.from(this)
            val view = inflater.inflate(R.layout.layout_item_my_order_discount_goods_youhui, null)
            TypefaceHelper.typeface(view)

            view
                    .findViewById<View>(R.id.tv_title)
                    .let { it as TextView }
                    .text = item.strategyStr



            view.findViewById<View>(R.id.tv_price)
                    .let { it as TextView }
                    .text = String.format("-￥%.2f", kotlin.math.abs(item.disAmount ?: 0.0))
            findViewById<View>(R.id.ll_goods_youhui)
                    .let { it as LinearLayout }
                    .addView(view)
        }
    }

    //region  返现券
    private fun setCashReturnView() {

        findViewById<View>(R.id.ll_return_cash)
                .let { it as LinearLayout }.removeAllViews()
        for (cashCoupon in cashCouponList) {
            val inflater = LayoutInflater.from(this)
            val view = inflater.inflate(R.layout.layout_item_my_order_discount_goods_return, null)
            TypefaceHelper.typeface(view)
            val tvTitle = view.find(R.id.tv_title) as TextView
            val tvCount = view.find(R.id.tv_count) as TextView
            tvTitle.text = cashCoupon.goodsName
            tvCount.text = "×" + cashCoupon.goodsNum
            findViewById<View>(R.id.ll_return_cash)
                    .let { it as LinearLayout }
                    .addView(view)
        }
    }

    /**
     * Replaces the rebate goods area with one row per rebate goods, showing goodsNum and unit.
     */
    private fun setRebateGoodsView() {
        findViewById<View>(R.id.ll_return_rebate)
                .let { it as LinearLayout }.removeAllViews()
        for (cashCoupon in rebateGoodsList) {
            val inflater = LayoutInflater.from(this)
            val view = inflater.inflate(R.layout.layout_item_my_order_discount_goods_return, null)
            TypefaceHelper.typeface(view)
            val tvTitle = view.find(R.id.tv_title) as TextView
            val tvCount = view.find(R.id.tv_count) as TextView
            tvTitle.text = cashCoupon.goodsName
            tvCount.text = String.format("×%d%s", cashCoupon.goodsNum, cashCoupon.currenctUnit ?: "")
            findViewById<View>(R.id.ll_return_rebate)
                    .let { it as LinearLayout }
                    .addView(view)
        }
    }

    private fun setCashReturnView2() {
        // Replaces the cash coupon area with a single discount row, or leaves it empty when no
        // coupon is chosen.
        findViewById<View>(R.id.ll_return_cash)
                .let { it as LinearLayout }.removeAllViews()
        //获取已优惠金额
        cashCoupon?.let { coupon ->
            val inflater = LayoutInflater.from(this)
            val view = inflater.inflate(R.layout.layout_item_my_order_discount_goods_youhui, null)
            TypefaceHelper.typeface(view)

            val allGoodsMoney: Double
            // The range amount is the sum of orderAmount over the comma-separated rang keys,
            // unknown keys counting 0.0; splitting a non-null rang always yields at least one key,
            // so the reduce has input.
            val rangList = coupon.rang?.split(',') ?: emptyList()
            allGoodsMoney = rangList
                    .map { conformResult.orderAmount?.get(it) ?: 0.0 }
                    .reduce { acc, d -> d + acc }

            view.findViewById<View>(R.id.tv_title)
                    .let { it as TextView }
                    .text = "优惠金额"
            val riginal: Double = kotlin.math.abs(allGoodsMoney)

            // With cashType 1 the row shows min(balance, |sum| × usePercent × 0.01): sum 50,
            // usePercent 10 and balance 3 give 3.00; any other cashType shows the full balance.
            val discount = (riginal * coupon.usePercent * 0.01).let { Math.min(coupon.balance, it) }
            view.findViewById<View>(R.id.tv_price)
                    .let { it as TextView }
                    .text = String.format("-￥%.2f", if (coupon.cashType == 1) discount else (coupon.balance))
            findViewById<View>(R.id.ll_return_cash)
                    .let { it as LinearLayout }
                    .addView(view)
        }
    }
    //endregion

    //region 返货券
    private fun setTicketReturnView() {
        // Replaces the goods-coupon area with one row per goods, using reNum and unit.
        findViewById<View>(R.id.ll_return_ticket)
                .let { it as LinearLayout }.removeAllViews()
        for (ticketCoupon in ticketCouponList) {
            val inflater = LayoutInflater.from(this)
            val view = inflater.inflate(R.layout.layout_item_my_order_discount_goods_return, null)
            TypefaceHelper.typeface(view)
            val tvTitle = view.find(R.id.tv_title) as TextView
            val tvCount = view.find(R.id.tv_count) as TextView
            tvTitle.text = ticketCoupon.goodsName
            tvCount.text = String.format("×%d%s", ticketCoupon.reNum, ticketCoupon.unit ?: "")
            findViewById<View>(R.id.ll_return_ticket)
                    .let { it as LinearLayout }
                    .addView(view)
        }
    }
    //endregion

    @SuppressLint("SetTextI18n")
    /**
     * 设置总价
     */
    private fun setTotal() {
        // Recomputes totalPrice, youhui and the price labels from scratch, so it can be called
        // after any change. Order: sum goods, subtract youhui, clamp at 0, take the whole-order
        // percentage, then subtract fanliAmount or add rebateTotal depending on chooseRebate.
        // Example: goods 25.0 and amountDis −3.0 give youhui 3.0 and realPrice 22.0; discount 10
        // takes 2.2 off, leaving 19.8.
        var totalNum = 0
        totalPrice = 0.0
        youhui = 0.0
        for (goods in goodsList) {
            totalPrice += if (goods.specialPrice) {
                goods.count * goods.goodsSpecialPrice
            } else {
                goods.count * goods.goodsStorePrice
            }
            totalNum += goods.count
        }

        var realPrice = totalPrice

        conformResult.amountDis?.let {
            // Null amounts count as 0 and the absolute value is taken of the total, so entries −3
            // and −2 give 5.
            youhui += it.map { it.disAmount }.let { if (it.isEmpty()) 0.0 else it.map { it ?: 0.0 }.reduce { acc, d -> d + acc } }
            youhui = kotlin.math.abs(youhui)
        }
        // cashType 1 counts the percent-of-range amount capped by balance; any other cashType
        // counts the full balance, as setCashReturnView2 shows and the server charges.
        cashCoupon?.let { cashCoupon ->
            val allGoodsMoney: Double
            // Same range sum and cashType rule as setCashReturnView2, so the row shown and the
            // amount deducted agree.
            val rangList = cashCoupon.rang?.split(',') ?: emptyList()
            allGoodsMoney = rangList.map { conformResult.orderAmount?.get(it) ?: 0.0 }.reduce { acc, d -> d + acc }
            val riginal: Double = kotlin.math.abs(allGoodsMoney)

            youhui += if (cashCoupon.cashType == 1) Math.min(cashCoupon.balance, kotlin.math.abs(
                    (riginal * cashCoupon.usePercent * 0.01))) else cashCoupon.balance
        }
        realPrice -= youhui
        // Clamping here keeps the whole-order percentage from being taken on a negative base.
        realPrice = Math.max(0.0, realPrice)
        // Continuing the example with fanliAmount 4.0: 19.8 − 4.0 = 15.8, and the discount row
        // shows 4.0 + 2.2 + 3.0 = 9.20.
        if (!conformResult.chooseRebate) {  // 是否可以进行返利
            var zhengdanyouhui = 0.0
            if (conformResult.discount != 0.0) {  // 是否有整单优惠
                zhengdanyouhui = realPrice * (0.01 * conformResult.discount)
                realPrice -= zhengdanyouhui
            }
            realPrice -= fanliAmount //减去返利金额
            if (fanliAmount > 0 || zhengdanyouhui > 0 || youhui > 0) {
                findViewById<View>(R.id.layout_youhuiPrice)
                        .let { it as LinearLayout }
                        .visibility = View.VISIBLE
                findViewById<View>(R.id.tv_price_youhui)
                        .let { it as TextView }
                        .text = String.format("￥%.2f", fanliAmount + zhengdanyouhui + youhui)
            }

        } else {

            // 减去整单优惠
            var zhengdanyouhui = 0.0
            val fanlidi = 0.0
            if (conformResult.discount != 0.0) {  // 是否有整单优惠
                zhengdanyouhui = realPrice * (0.01 * conformResult.discount)
                realPrice -= zhengdanyouhui
            }

            // In this branch the undiscounted total is written to its own label before the
            // discount row is filled.
            findViewById<View>(R.id.tv_price_total)
                    .let { it as TextView }
                    .text = String.format("￥%.2f", totalPrice)
            if (zhengdanyouhui > 0 || fanlidi > 0 || youhui > 0) {
                findViewById<View>(R.id.layout_youhuiPrice)
                        .let { it as LinearLayout }
                        .visibility = View.VISIBLE
                findViewById<View>(R.id.tv_price_youhui)
                        .let { it as TextView }
                        .text = String.format("￥%.2f", zhengdanyouhui + fanlidi + youhui)
            }
            // rebateTotal is added after the discount row is filled, so it raises the payable
            // price without changing the discount shown.
            realPrice += rebateTotal//满赠商品的总价

        }

        findViewById<View>(R.id.tv_price_real)
                .let { it as TextView }
                .text = String.format("￥%.2f", realPrice)

    }

    // 设置商品数量
    fun setGoodsNum() {

        // Bag goods count by their contents: count 2 with items of goodsNum 3 and 1 adds 2×3 + 2×1
        // = 8. Goods-coupon goods add reNum, and rebate goods use goodsNum as their multiplier
        // instead of count.
        var goodsNum = 0
        for (goods in goodsList) {
            if (goods.bag) {
                for (bagItem in goods.giftGoodsList ?: emptyList()) {
                    goodsNum += goods.count * bagItem.goodsNum
                }
            } else {
                goodsNum += goods.count
            }
        }
        for (goods in ticketCouponList) {
            goodsNum += goods.reNum
        }

        for (goods in rebateGoodsList) {
            if (goods.bag) {
                for (bagItem in goods.giftGoodsList ?: emptyList()) {
                    goodsNum += goods.goodsNum * bagItem.goodsNum
                }
            } else {
                goodsNum += goods.goodsNum
            }
        }
        findViewById<View>(R.id.tv_goods_num)
                .let { it as TextView }
                .text = "${goodsNum}件"

    }

    //region 获取优惠券
    private fun getCashCoupon(param: Map<String, String>): Observable<Int> {
        // Wraps the callback request in an Observable that emits one count and completes. The
        // subscriber is captured when zip subscribes in requestCoupon, right after both requests
        // start, and the callback emits on it. Failure emits −1 so the UI can tell it apart from
        // zero usable coupons.
        var subscriber: Subscriber<in Int>? = null
        val o1 = Observable.create(Observable.OnSubscribe<Int> {
            subscriber = it
        })
        HttpCall.request(this, URLConstant.GET_RETURN_CASH_LIST_V2, param,
                object : GsonHttpCallback<ReturnCashBean>() {
                    override fun onFailure(msg: String, errorCode: Int) {
                        subscriber?.onNext(-1)
                        subscriber?.onCompleted()
                    }

                    override fun onSuccess(result: ResultHolder<ReturnCashBean>) {
                        var cashCouponList = mutableListOf<ReturnCashBean>()
                        result.dataList?.let {
                            // A coupon passes when the orderAmount sum over its rang keys is at
                            // least limitAmount and the current time lies in
                            // startTimeDate..endTimeDate, ends included; for example keys worth 30
                            // and 20 give 50, which passes a limit of 50.
                            cashCouponList = it.filter { cc ->
                                val count = cc.rang.split(',')
                                        .map { conformResult.orderAmount?.get(it) ?: 0.0 }
                                        .reduce { acc, d -> acc + d }
                                count >= cc.limitAmount && System.currentTimeMillis() in cc.startTimeDate..cc.endTimeDate
                            }.toMutableList()
                        }
                        // Only passing coupons also flagged available are counted.
                        subscriber?.onNext(cashCouponList.filter { it.available }.size)
                        subscriber?.onCompleted()
                    }

                })
        return o1
    }

    /**
     * Same flow as getCashCoupon for goods coupons, with −1 again standing for a failed request.
     */
    private fun getGoodsCoupon(param: Map<String, String>): Observable<Int> {
        var subscriber: Subscriber<in Int>? = null
        val o1 = Observable.create(Observable.OnSubscribe<Int> {
            subscriber = it
        })
        HttpCall.request(this, URLConstant.GET_RETURN_GOODS_LIST_V2, param,
                object : GsonHttpCallback<ReturnGoodsBean>() {
                    override fun onFailure(msg: String, errorCode: Int) {
                        subscriber?.onNext(-1)
                        subscriber?.onCompleted()
                    }

                    override fun onSuccess(result: ResultHolder<ReturnGoodsBean>) {
                        var ticketCouponList = mutableListOf<ReturnGoodsBean>()
                        result.dataList?.let {
                            ticketCouponList = it.filter { cc ->
                                val count = cc.rang.split(',')
                                        .map { conformResult.orderAmount?.get(it) ?: 0.0 }
                                        .reduce { acc, d -> acc + d }
                                count >= cc.limitAmount && System.currentTimeMillis() in cc.startTimeDate..cc.endTimeDate

                            }.toMutableList()
                        }

                        subscriber?.onNext(ticketCouponList.filter { it.available }.size)
                        subscriber?.onCompleted()
                    }

                })
        return o1
    }

    private fun requestCoupon() {
        // accountId is refreshed from the customer before it is used as storeId.
        accountId = customer.memberId.toString()
        var mtype = ""
        if (customer.memberType != null) {
            mtype = customer.memberType.toString()
        }
        val param = mapOf("isExpired" to false.toString(), "memberType" to mtype, "type" to "2"
                , "storeId" to accountId, "goodsListJson" to goodsListJson)
        val one = getCashCoupon(param)
        val two = getGoodsCoupon(param)
        // zip emits once both requests have produced their count, and the labels are updated on
        // the main thread; errors from the stream are dropped by the empty handler.
        Observable.zip(one, two, Func2<Int, Int, Map<String, Int>> { ret01, ret02 ->
            hashMapOf("cashCouponNum" to ret01, "goodsCouponNum" to ret02)
        })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Action1<Map<String, Int>> {
                    override fun call(t: Map<String, Int>) {
                        val cashCouponNum = t["cashCouponNum"]
                        val goodsCouponNum = t["goodsCouponNum"]
                        // −1 hides the label, 0 shows the no-coupon text in one colour, and any
                        // other count shows it in another; the goods coupon label below follows
                        // the same rules.
                        if (cashCouponNum == -1) {
                            findViewById<View>(R.id.cash_des)
                                    .let { it as TextView }.visibility = View.GONE
                        } else if (cashCouponNum == 0) {
                            findViewById<View>(R.id.cash_des)
                                    .let { it as TextView }.visibility = View.VISIBLE
                            findViewById<View>(R.id.cash_des)
                                    .let { it as TextView }.text = "无可用券"
                            findViewById<View>(R.id.cash_des)
                                    .let { it as TextView }.setTextColor(Color.parseColor("#9A9A9A"))
                        } else {
                            findViewById<View>(R.id.cash_des)
                                    .let { it as TextView }.visibility = View.VISIBLE
                            findViewById<View>(R.id.cash_des)
                                    .let { it as TextView }.text = "可用券×" + cashCouponNum
                            findViewById<View>(R.id.cash_des)
                                    .let { it as TextView }.setTextColor(Color.parseColor("#EF4E06"))
                        }

                        if (goodsCouponNum == -1) {
                            findViewById<View>(R.id.ticket_des)
                                    .let { it as TextView }.visibility = View.GONE
                        } else if (goodsCouponNum == 0) {
                            findViewById<View>(R.id.ticket_des)
                                    .let { it as TextView }.visibility = View.VISIBLE
                            findViewById<View>(R.id.ticket_des)
                                    .let { it as TextView }.text = "无可用券"
                            findViewById<View>(R.id.ticket_des)
                                    .let { it as TextView }.setTextColor(Color.parseColor("#9A9A9A"))
                        } else {
                            findViewById<View>(R.id.ticket_des)
                                    .let { it as TextView }.visibility = View.VISIBLE
                            findViewById<View>(R.id.ticket_des)
                                    .let { it as TextView }.text = "可用券×" + goodsCouponNum
                            findViewById<View>(R.id.ticket_des)
                                    .let { it as TextView }.setTextColor(Color.parseColor("#EF4E06"))
                        }

                    }
                }, Action1<Throwable> { }, Action0 { })
    }

    //endregion

    //region 确定下单
    private fun onConformOrder() {
        // Submission is blocked only when the Intent goods, cash coupon goods and goods-coupon
        // goods are all empty.
        if (goodsList.size == 0 && cashCouponList.size == 0 && ticketCouponList.size == 0) {
            toast("请选择商品")
        } else {
            // With needInvoice the six fields are read and trimmed, and both the title and the
            // taxpayer number must be non-empty; without it the invoice fields keep whatever they
            // last held, empty unless an earlier submit read them.
            if (needInvoice) {
                invoiceTitle = findViewById<View>(R.id.et_invoice_title)
                        .let { it as EditText }
                        .text.toString().trim()
                taxpayerNum = findViewById<View>(R.id.et_taxpayer_num)
                        .let { it as EditText }
                        .text.toString().trim()
                openingBank = findViewById<View>(R.id.et_opening_bank)
                        .let { it as EditText }
                        .text.toString().trim()
                bankAccount = findViewById<View>(R.id.et_bank_account)
                        .let { it as EditText }
                        .text.toString().trim()
                invoiceTel = findViewById<View>(R.id.et_invoice_tel)
                        .let { it as EditText }
                        .text.toString().trim()
                invoiceAddress = findViewById<View>(R.id.et_invoice_address)
                        .let { it as EditText }
                        .text.toString().trim()
                if (invoiceTitle.length == 0) {
                    toast("请输入发票抬头")
                    return
                }
                if (taxpayerNum.length == 0) {
                    toast("请输入纳税人识别号")
                    return
                }
            }
            var mtype = ""
            if (customer.memberType != null) {
                mtype = customer.memberType.toString()
            }
            // The maps and lists are serialized with Gson, which writes the Long map keys as JSON
            // strings; invoiceType is "1" only when the label reads 专票, otherwise "0".
            val param = mapOf(
                    "customerId" to "" + customer.memberId,
                    "addressId" to "" + address.addressId,
                    "priority" to "" + priorityType,
                    "goodsJson" to goodsListJson,
                    "cashCouponId" to cashCouponId,
                    "goodsCouponId" to goodsCouponId,
                    "cashCouponType" to cashCouponType,
                    "goodsCouponType" to goodsCouponType,
                    "memo" to findViewById<View>(R.id.tv_memo)
                    .let { it as EditText }
                    .text.toString(), "invoiceTitle" to invoiceTitle, "needInvoice" to needInvoice.toString(), "taxpayerNum" to taxpayerNum,
                    "openingBank" to openingBank, "bankAccount" to bankAccount,
                    "invoiceTel" to invoiceTel,
                    "invoiceAddress" to invoiceAddress,
                    "invoiceType" to if ("专票" == findViewById<View>(R.id.et_invoice_type)
                            .let { it as EditText }
                            .text.toString()) "1" else "0",
                    "type" to "2",
                    "strategyGoodsMap" to Gson().toJson(strategyGoodsMap),
                    "rebateStrategyGoodsMap" to Gson().toJson(rebateStrategyGoodsMap),
                    "cashCouponGoodsJson" to Gson().toJson(cashCouponList),
                    "goodsCouponGoodsJson" to Gson().toJson(ticketCouponList),
                    "goodsRebateGoodsJson" to Gson().toJson(rebateGoodsList),
                    "memberType" to mtype,
                    "rebateCategoryId" to rebateCategoryId)
            // Merges into the shared params, so a cashType stored by an earlier coupon choice goes
            // along; an edit adds operateType on top.
            params.putAll(param)
            if (isEdit) {
                val para = mapOf("operateType" to "1")
                params.putAll(para)
            }
            HttpCall.request(this, URLConstant.ADD_ORDER, params, ConformOrderCallback(this, this, "正在提交"))
        }
    }

    //endregion

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only RESULT_OK is handled; a cancelled picker leaves every selection as it was.
        when (resultCode) {
            RESULT_OK -> {
                when (requestCode) {
                    CASHCOUPONCODE -> {
                        // Stores the coupon, copies its selected goods, redraws the discount row
                        // and recomputes the total; cashType also goes into params for the order
                        // request, and the label shows the coupon name in place of the count.
                        val data1 = data?.getSerializableExtra("data") as ReturnCashBean
                        cashCoupon = data1
                        cashCouponList = ArrayList(data1.selectGoodsList ?: emptyList())
                        setCashReturnView2()
                        params.put("cashType", "" + data1.cashType)
                        cashCouponId = data1.id
                        cashCouponType = data1.cashType.toString()
                        findViewById<View>(R.id.cash_des)
                                .let { it as TextView }
                                .text = data1.name
                        setTotal()
                    }
                    // A goods coupon changes only the goods shown and counted, not the price, so
                    // setTotal is not called; a null goodsList keeps the earlier goods-coupon
                    // goods.
                    TICKETCOUPONCODE -> {
                        val data1 = data?.getSerializableExtra("data") as ReturnGoodsBean
                        data1.goodsList?.let {
                            ticketCouponList = it as ArrayList<CouponsGoodsBean>
                            setTicketReturnView()
                        }
                        goodsCouponId = data1.id
                        goodsCouponType = data1.ticketType.toString()
                        findViewById<View>(R.id.ticket_des)
                                .let { it as TextView }
                                .text = data1.name
                    }
                    REBATECODE -> {
                        // The safe casts turn missing extras into null, and a missing total
                        // becomes 0.0.
                        val selectGoodsList = data?.getSerializableExtra("selectGoodsList") as? List<GoodsBean>
                        val gifList = data?.getSerializableExtra("gifList") as? List<Gift>
                        val total = data?.getDoubleExtra("total", 0.0) ?: 0.0
                        findViewById<View>(R.id.rebate_des)
                                .let { it as TextView }
                                .text = String.format("￥%.2f", total)
                        // rebateTotal is stored before setTotal so the new total takes effect in
                        // the same call.
                        rebateTotal = total
                        setTotal()
                        // A null selection keeps the earlier rebate goods list and its rows.
                        selectGoodsList?.let {
                            rebateGoodsList = it
                            setRebateGoodsView()
                        }
                        // The rebate gift area is cleared before redrawing, since setGoodsView4
                        // only appends.
                        findViewById<View>(R.id.ll_goods_rebate_zengpin)
                                .let { it as LinearLayout }
                                .removeAllViews()
                        val giftList: List<Gift> = gifList ?: emptyList()
                        if (giftList.isNotEmpty()) {
                            findViewById<View>(R.id.rebate_zengpin)
                                    .let { it as LinearLayout }
                                    .visibility = View.VISIBLE
                            findViewById<View>(R.id.ll_goods_rebate_zengpin)
                                    .let { it as LinearLayout }
                                    .visibility = View.VISIBLE
                            findViewById<View>(R.id.line_goods_rebate_zengpin_bottom)
                                    .visibility = View.VISIBLE
                            setGoodsView4(gifList ?: emptyList())
                        } else {
                            findViewById<View>(R.id.rebate_zengpin)
                                    .let { it as LinearLayout }
                                    .visibility = View.GONE
                            findViewById<View>(R.id.ll_goods_rebate_zengpin)
                                    .let { it as LinearLayout }
                                    .visibility = View.GONE
                            findViewById<View>(R.id.line_goods_rebate_zengpin_bottom)
                                    .visibility = View.GONE


                        }
                    }
                }
                // Runs after every successful picker result so coupon and rebate goods are
                // counted.
                setGoodsNum()
            }
        }
    }

    //region 单位返利  满赠优惠


    var rebateStrategyGoodsMap = HashMap<Long, Long>()

    /**
     * Same drawing and choice logic as setGoodsView2, for the rebate gifts returned by the rebate
     * picker, with choices kept in rebateStrategyGoodsMap. That map is not cleared between picker
     * results, so a previous pick is restored when its seId is still offered, and onConformOrder
     * sends it as rebateStrategyGoodsMap.
     */
    fun setGoodsView4(giftList: List<MyOrderDiscountAddActivity.Gift>) {

        for (gift in giftList) {

            var goods: GoodsBean? = gift.goodsArray?.get(0)
            if (goods == null) {
                continue
            }
            val goodsArray1 = gift.goodsArray ?: emptyList()

            if (rebateStrategyGoodsMap[gift.strategyId ?: -1L] != null) {
                val goodsBean = goodsArray1.find {
                    it.seId == rebateStrategyGoodsMap[gift.strategyId ?: -1L]
                }
                if (goodsBean != null) {
                    goods = goodsBean
                }
            }
            val inflater = LayoutInflater.from(this)
            val view = inflater.inflate(R.layout.layout_item_my_order_discount_goods_cuxiao, null)
            TypefaceHelper.typeface(view)
            view.findViewById<View>(R.id.tv_title)
                    .let { it as TextView }
                    .text = goods.goodsName
            view.findViewById<View>(R.id.tv_price)
                    .let { it as TextView }
                    .text = "×%d%s".format(goods.count, goods.currenctUnit
                    ?: "")
            // Writing back the shown goods makes the default first entry part of the order when no
            // other choice is made.
            rebateStrategyGoodsMap.put(gift.strategyId ?: -1, goods.seId)

            if (goodsArray1.size > 1) {
                // 可选多个赠品时，点击后重新选择
                view.onClick {
                    val names = goodsArray1.map { it.goodsName }.toTypedArray()
                    AlertView("请选择", null, "取消", null,
                            names,
                            this,
                            AlertView.Style.ActionSheet, object : OnItemClickListener {
                        override fun onItemClick(obj: Any?, position: Int) {
                            if (position in goodsArray1.indices) {
                                rebateStrategyGoodsMap.put(gift.strategyId ?: -1, goodsArray1[position].seId)
                                findViewById<View>(R.id.ll_goods_rebate_zengpin)
                                        .let { it as LinearLayout }
                                        .removeAllViews()
                                // Redraws from the same giftList after clearing, so the new choice
                                // is read back from the map.
                                setGoodsView4(giftList)
                            }
                        }

                    }).show()
                }
                view.findViewById<View>(R.id.icon_arrow)
                        .let { it as ImageView }
                        .visibility = View.VISIBLE
            } else {
                view.findViewById<View>(R.id.icon_arrow)
                        .let { it as ImageView }
                        .visibility = View.INVISIBLE
            }

            findViewById<View>(R.id.ll_goods_rebate_zengpin)
                    .let { it as LinearLayout }
                    .addView(view)

        }
    }

    //endregion


    class RebateCategoryName : BaseBean() {
        /**
         * One entry of the quote's rebateTypeList: an id with its category name.
         */
        var id: Int = 0
        var categoryName: String = ""
    }


}
