/*
 * Shows the goods passed in by the caller so the user can choose quantities to redeem against a
 * rebate, then confirms the choice with the server and returns it to the caller. onCreate reads
 * the intent and computes the rebate amount the user may spend. init builds the main list, and
 * showSelectGoodsList wires a pop-up panel that lists only goods with a nonzero count. Both views
 * change the goodsNum fields of the same GoodsBean objects in goodsList, and calcPrice reads those
 * fields to refresh the totals. Closing the panel through hideSelectView calls init again, so
 * counts changed in the panel show up in the main list.
 */
package com.dordanix.yuerduo.activity.order

import android.animation.ObjectAnimator
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.google.gson.Gson
import com.dordanix.yuerduo.R
import com.dordanix.yuerduo.activity.BaseActivity
import com.dordanix.yuerduo.bean.GoodsBean
import com.dordanix.yuerduo.constant.URLConstant
import com.dordanix.yuerduo.extention.toArrayList
import com.dordanix.yuerduo.net.GsonDialogHttpCallback
import com.dordanix.yuerduo.net.HttpCall
import com.dordanix.yuerduo.net.ResultHolder
import com.dordanix.yuerduo.widget.numkeyboard.NumKeyboardUtil
import com.nostra13.universalimageloader.core.ImageLoader
import org.jetbrains.anko.toast

/**
 * 返利商品列表
 */
class ChooseRebateGoodsListActivity : BaseActivity() {

    /**
     * Holds the most recently inflated row; init and showSelectGoodsList reassign it on every loop
     * pass, so it never refers to one fixed row.
     */
    var goodsView: View? = null
    /**
     * Shared quantity state: every handler changes goodsNum on these beans, and totals are always
     * summed over the whole list.
     */
    var goodsList: List<GoodsBean>? = ArrayList()//商品列表
    var hidePrice = false
    /**
     * Rebate amount the user may spend; set in onCreate and read by the add checks, the keypad
     * check and calcPrice.
     */
    var availableMoney = 0.0
    var rebateBalance = 0.0//返利账户余额
    var rebatePercent = 0.0//返利比例
    /**
     * 是否超出返利
     */
    var overRebate = true
    var customerId = ""
    var storeId = ""
    /**
     * Stays empty unless the intent carries a non-null memberType; it is sent as-is in the confirm
     * request.
     */
    var memberType = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_rebate_choose_goods_list)

        // The list is reversed here and later walked by reversed index, so rows appear in the
        // caller's original order; goods flagged lack are dropped. If the extra is missing or is
        // not a list, goodsList becomes null.
        goodsList = (intent.getSerializableExtra("goodsList") as? List<GoodsBean>)?.reversed()?.filter { !it.lack }
        // Turns a whole-number percent into a fraction; for example, 5 becomes 0.05.
        rebatePercent = intent.getDoubleExtra("rebatePercent", 0.0) / 100
        overRebate = intent.getBooleanExtra("overRebate", true)
        rebateBalance = intent.getDoubleExtra("rebateBalance", 0.0)
        hidePrice = this.intent.getBooleanExtra("hidePrice", false)
        customerId = this.intent.getStringExtra("customerId")
        storeId = this.intent.getStringExtra("storeId")
        if (this.intent.hasExtra("memberType") && this.intent.getStringExtra("memberType") != null) {
            memberType = this.intent.getStringExtra("memberType")
        }
        if (hidePrice) {
            this.findViewById<LinearLayout>(R.id.price_area1).visibility = View.GONE
            this.findViewById<LinearLayout>(R.id.price_area2).visibility = View.GONE
        }
        // The spendable rebate is the caller's goods total times the rebate fraction, capped by
        // the account balance. For example, a total of 1000 at 0.05 gives 50, and a balance of 30
        // lowers it to 30.
        var allGoodsMoney = intent.getDoubleExtra("allGoodsMoney", 0.0) * rebatePercent
        allGoodsMoney = Math.min(rebateBalance, allGoodsMoney)
        findViewById<TextView>(R.id.topBar_title).text="返利商品兑换"
        // Click handlers read availableMoney only when they fire, so building the views before it
        // is assigned below does not affect their checks.
        init()
        showSelectGoodsList()

        availableMoney = allGoodsMoney
        findViewById<TextView>(R.id.tv_available_money).text = "￥%.2f".format(allGoodsMoney)

        findViewById<TextView>(R.id.btn_ok).setOnClickListener {
            // Only goods with a nonzero count are submitted; if the list is null, this sees an
            // empty list and shows the toast.
            val selectGoodsList = (goodsList?:listOf()).filter { it.goodsNum != 0 }.toArrayList()
            if (selectGoodsList.isEmpty()) {
                toast("尚未选择任何商品")
                return@setOnClickListener
            }

            orderConfirm(selectGoodsList)
        }
    }

    private fun orderConfirm(selectGoodsList: ArrayList<GoodsBean>) {
        // The quantity is copied into count before serialization, so the JSON sent to the server
        // carries it under that field.
        selectGoodsList.forEach {
            it.count = it.goodsNum
        }
        val params = mapOf(
                "memberId" to customerId,
                "memberType" to memberType,
                "goodsJson" to Gson().toJson(selectGoodsList)
        )
        // Sends the member and the chosen goods as JSON; the callback shows a "正在确认" dialog and
        // parses the reply as MyOrderDiscountAddActivity.ConformResult.
        HttpCall.request(this, URLConstant.CONFIRM_ORDER_REBATE, params, object : GsonDialogHttpCallback<MyOrderDiscountAddActivity.ConformResult>(this@ChooseRebateGoodsListActivity, "正在确认") {
            override fun onFailure(msg: String, errorCode: Int) {
                super.onFailure(msg, errorCode)
                toast("商品确认失败")
            }

            override fun onSuccess(result: ResultHolder<MyOrderDiscountAddActivity.ConformResult>) {
                super.onSuccess(result)
                // A result is returned and the activity closed only when the reply has at least
                // one data item; otherwise the screen stays open with no message.
                if (result.dataList.size > 0) {
                    val intent = Intent()
                    var total = 0.0
                    // Sums over all goods, using the special price when specialPrice is set; goods
                    // with goodsNum 0 add nothing.
                    goodsList?.forEach { total += (if (it.specialPrice) it.goodsSpecialPrice else it.goodsStorePrice) * it.goodsNum }
                    intent.putExtra("selectGoodsList", selectGoodsList)
                    intent.putExtra("total", Math.max(0.0, total))
                    // Gifts come from the first data item only; a null giftList becomes an empty
                    // list.
                    intent.putExtra("gifList", (result.dataList.get(0).giftList ?: listOf()).toArrayList())
                    setResult(Activity.RESULT_OK, intent)
                    finish()
                }

            }
        })
    }

    fun showSelectGoodsList() {

        val animation_in = AnimationUtils.loadAnimation(this, R.anim.actionsheet_dialog_in)
        // The price bar toggles the pop-up panel: while it is hidden, a tap builds and shows it;
        // while it is shown, a tap hides it.
        findViewById<LinearLayout>(R.id.layout_price).setOnClickListener {
            if (findViewById<RelativeLayout>(R.id.layout_select_goods).visibility == View.GONE) {

                val selectGoodsList = goodsList?.filter { it.goodsNum != 0 } as ArrayList<GoodsBean>
                // With nothing chosen, the tap does nothing and the panel stays hidden.
                if (selectGoodsList.size == 0) {
                } else {
                    // Fades the panel in from alpha 0 to 1 over 200 ms while its content plays the
                    // slide-in animation.
                    val animator = ObjectAnimator.ofFloat(findViewById<RelativeLayout>(R.id.layout_select_goods), "alpha", 0f, 1f)
                    animator.duration = 200
                    animator.start()
                    findViewById<LinearLayout>(R.id.layout_select_goods_content).startAnimation(animation_in)
                    findViewById<RelativeLayout>(R.id.layout_select_goods).visibility = View.VISIBLE

                    val inflate = LayoutInflater.from(this)
                    // The panel is rebuilt on each opening, so old rows are cleared first to keep
                    // them from piling up.
                    findViewById<LinearLayout>(R.id.select_goods_content).removeAllViews()
                    val list = goodsList?.filter { it.goodsNum != 0 } as ArrayList<GoodsBean>
                    for (i in list.indices.reversed()) {
                        val bean = list[i]
                        goodsView = inflate.inflate(R.layout.layout_select_coupons_goods_list_item, null)
                        val viewHolder = selectViewHolder()
                        viewHolder.layout_edit_order = goodsView?.findViewById<LinearLayout>(R.id.layout_select_edit_order)
                        viewHolder.layout_select_goods = goodsView?.findViewById<LinearLayout>(R.id.layout_select_goods)
                        viewHolder.iv_goods_add = goodsView?.findViewById<ImageView>(R.id.iv_select_goods_add)
                        viewHolder.iv_goods_sub = goodsView?.findViewById<ImageView>(R.id.iv_select_goods_sub)
                        viewHolder.tv_count = goodsView?.findViewById<TextView>(R.id.tv_select_count)
                        viewHolder.tv_count?.text = bean.goodsNum.toString()
                        goodsView?.findViewById<TextView>(R.id.tv_select_good_name)?.text = bean.goodsName

                        // Each row keeps a reference to the bean it edits.
                        goodsView?.tag = bean
                        findViewById<LinearLayout>(R.id.select_goods_content).addView(goodsView)
                        viewHolder.iv_goods_add?.setOnClickListener(View.OnClickListener {
                            // The count is raised first and the total checked afterwards. For
                            // example, with 30 available and a unit price of 10, going from 3 to 4
                            // makes the total 40; when overRebate is false it drops back to 3.
                            bean.goodsNum += 1
                            val sumPrice: Double? = goodsList?.sumByDouble { (if (it.specialPrice) it.goodsSpecialPrice else it.goodsStorePrice) * it.goodsNum }
                            if (sumPrice != null && sumPrice > availableMoney && !overRebate) {//超出可用返利金额
                                toast("您选择的商品已经超出优惠金额")
                                bean.goodsNum -= 1
                            } else {
                                // Counts are capped at 9999; this updates only the panel's own
                                // label, and the main list catches up when hideSelectView calls
                                // init.
                                if (bean.goodsNum > 9999) {
                                    bean.goodsNum = 9999
                                }
                                viewHolder.tv_count?.text = bean.goodsNum.toString()

                                calcPrice()
                            }
                        })
                        viewHolder.iv_goods_sub?.setOnClickListener(View.OnClickListener {
                            if (bean.goodsNum > 0) {
                                bean.goodsNum -= 1
                                // When a count reaches zero, removeView is called on the container
                                // with the row's layout_select_goods view; the panel is closed
                                // once the container has no children left.
                                if (bean.goodsNum == 0) {
                                    findViewById<LinearLayout>(R.id.select_goods_content).removeView(viewHolder.layout_select_goods)
                                    if (findViewById<LinearLayout>(R.id.select_goods_content).childCount == 0) {
                                        hideSelectView()
                                    }
                                }
                                viewHolder.tv_count?.text = bean.goodsNum.toString()

                                calcPrice()
                            }
                        })
                    }
                }
            } else {
                hideSelectView()
            }
        }
        findViewById<LinearLayout>(R.id.layout_select_back).setOnClickListener { hideSelectView() }
        // Clears every quantity, then closes the panel, which rebuilds the main list with zeros,
        // and refreshes the totals.
        findViewById<TextView>(R.id.clear_all).setOnClickListener {
            goodsList?.forEach { goodsBean -> goodsBean.goodsNum = 0 }
            hideSelectView()
            calcPrice()
        }
    }

    private fun init() {

        val numKeyboardUtil = NumKeyboardUtil(this)
        // Cancel on the keypad hides the quantity entry layer without changing any count.
        numKeyboardUtil.setOnCancelClick { findViewById<LinearLayout>(R.id.layout_price_select).visibility = View.GONE }
        // Returning false lets the EditText go on handling the touch after the keypad is attached.
        findViewById<EditText>(R.id.et_price).setOnTouchListener { _, _ ->
            numKeyboardUtil.attachTo(findViewById<EditText>(R.id.et_price))
            false
        }
        // init runs again from hideSelectView, so the old rows must go before the list is rebuilt.
        findViewById<LinearLayout>(R.id.layout_goods_content).removeAllViews()
        val inflate = LayoutInflater.from(this)
        for (i in (goodsList ?: listOf()).indices.reversed()) {
            val bean = goodsList!![i]
            goodsView = inflate.inflate(R.layout.layout_coupons_goods_list_item, null)
            val viewHolder = LayoutViewHolder()
            viewHolder.layout_edit_order = goodsView?.findViewById<LinearLayout>(R.id.layout_edit_order)
            viewHolder.iv_goods_add = goodsView?.findViewById<ImageView>(R.id.iv_goods_add)
            viewHolder.iv_goods_sub = goodsView?.findViewById<ImageView>(R.id.iv_goods_sub)
            viewHolder.tv_count = goodsView?.findViewById<TextView>(R.id.tv_count)
            viewHolder.tv_priceTotal = goodsView?.findViewById<TextView>(R.id.tv_priceTotal)
            viewHolder.iv_goods = goodsView?.findViewById<ImageView>(R.id.iv_goods)
            viewHolder.tv_select_max_num = goodsView?.findViewById<TextView>(R.id.tv_select_max_num)
            viewHolder.tv_select_max_num_title = goodsView?.findViewById<TextView>(R.id.tv_select_max_num_title)
            viewHolder.tv_specialPrice = goodsView?.findViewById<TextView>(R.id.tv_specialPrice)
            // The image URL is the service host with the bean's relative image path appended.
            ImageLoader.getInstance().displayImage(URLConstant.ServiceHost + bean.goodsImage, viewHolder.iv_goods)
            viewHolder.tv_count?.text = bean.goodsNum.toString()
            // The hint keeps the count as it was when the row was built.
            viewHolder.tv_count?.hint = bean.goodsNum.toString()
            if (bean.specialPrice) {
                viewHolder.tv_priceTotal?.text = "单价：￥%.2f".format(bean.goodsSpecialPrice)
            } else {
                viewHolder.tv_priceTotal?.text = "单价：￥%.2f".format(bean.goodsStorePrice)
            }
            //商品名称
            goodsView?.findViewById<TextView>(R.id.tv_good_name)?.text = bean.goodsName
            //特价
            viewHolder.tv_specialPrice?.visibility = if (bean.specialPrice && !bean.specialStorage) View.VISIBLE else View.GONE
            //老货
            goodsView?.findViewById<TextView>(R.id.tv_laohuo)?.visibility = if (bean.specialStorage) View.VISIBLE else View.GONE
            //是否是包装商品
            goodsView?.findViewById<TextView>(R.id.tv_bag)?.visibility = if (bean.bag) View.VISIBLE else View.GONE
            viewHolder.tv_select_max_num?.text = "规格：" + bean.currenctUnit
            viewHolder.tv_select_max_num_title?.visibility = View.GONE
            if (hidePrice) {
                viewHolder.tv_priceTotal?.visibility = View.GONE
            }

            goodsView?.tag = bean
            findViewById<LinearLayout>(R.id.layout_goods_content).addView(goodsView)

            // Same rule as the panel's add button: raise the count, total all goods, and roll back
            // if the total exceeds availableMoney while overRebate is false; otherwise cap at
            // 9999.
            viewHolder.iv_goods_add?.setOnClickListener {
                bean.goodsNum += 1
                val sumPrice: Double? = goodsList?.sumByDouble { (if (it.specialPrice) it.goodsSpecialPrice else it.goodsStorePrice) * it.goodsNum }
                if (sumPrice != null && sumPrice > availableMoney && !overRebate) {//超出可用返利金额
                    toast("您选择的商品已经超出优惠金额")
                    bean.goodsNum -= 1
                } else {
                    if (bean.goodsNum > 9999) {
                        bean.goodsNum = 9999
                    }
                    viewHolder.tv_count?.text = bean.goodsNum.toString()

                    calcPrice()
                }
            }
            viewHolder.iv_goods_sub?.setOnClickListener {
                // Counts never go below zero; extra taps at zero are ignored.
                if (bean.goodsNum > 0) {
                    bean.goodsNum -= 1
                    viewHolder.tv_count?.text = bean.goodsNum.toString()
                    calcPrice()
                }
            }
            // Tapping a count opens the keypad entry layer, prefilled with the current count and
            // the cursor at the end; preNum keeps the label text so a rejected entry can be
            // restored.
            viewHolder.tv_count?.setOnClickListener {
                numKeyboardUtil.attachTo(findViewById<EditText>(R.id.et_price))
                val preNum = viewHolder.tv_count?.text.toString()
                findViewById<EditText>(R.id.et_price).isFocusable = true
                findViewById<EditText>(R.id.et_price).isFocusableInTouchMode = true
                findViewById<EditText>(R.id.et_price).requestFocus()
                findViewById<EditText>(R.id.et_price).hint = bean.goodsNum.toString()
                findViewById<EditText>(R.id.et_price).setText(viewHolder.tv_count?.text.toString())
                findViewById<EditText>(R.id.et_price).setSelection(viewHolder.tv_count?.text?.length ?: 0)
                findViewById<LinearLayout>(R.id.layout_price_select).visibility = View.VISIBLE
                // The OK handler is replaced on every tap, so it always applies to the row tapped
                // last.
                numKeyboardUtil.setOnOkClick {
                    findViewById<LinearLayout>(R.id.layout_price_select).visibility = View.GONE
                    // An empty entry falls back to the hint, which is the count shown before
                    // editing, so the label keeps its old value.
                    if (findViewById<EditText>(R.id.et_price).text.toString() == "") {
                        viewHolder.tv_count?.text = findViewById<EditText>(R.id.et_price).hint
                    } else {
                        viewHolder.tv_count?.text = "${findViewById<EditText>(R.id.et_price).text.toString().toInt()}"
                    }
                    val str = findViewById<EditText>(R.id.et_price).text.toString().let { if (it.isBlank()) findViewById<EditText>(R.id.et_price).hint.toString() else it }

                    // Unlike the add buttons, this path does not apply the 9999 cap.
                    bean.goodsNum = str.toInt()

                    val sumPrice: Double? = goodsList?.sumByDouble { (if (it.specialPrice) it.goodsSpecialPrice else it.goodsStorePrice) * it.goodsNum }
                    // A null total counts as 0. For example, with 30 available and a unit price of
                    // 10, entering 5 gives 50: when overRebate is false the count returns to
                    // preNum; otherwise the larger count stays.
                    if (sumPrice?:0.0 > availableMoney) {//超出可用返利金额
                        if (!overRebate) {

                            toast("您选择的商品已经超出优惠金额")
                            bean.goodsNum = preNum.toInt()

                            viewHolder.tv_count?.text = bean.goodsNum.toString()
                        } else {

                            calcPrice()
                        }
                    } else {
                        calcPrice()
                    }
                }
            }
        }
    }

    //隐藏已选商品列表
    fun hideSelectView() {
        // Fades the panel out from alpha 1 to 0 over 200 ms, plays the slide-out animation, and
        // rebuilds the main list before hiding the panel.
        val animation_out = AnimationUtils.loadAnimation(this, R.anim.actionsheet_dialog_out)
        val animator = ObjectAnimator.ofFloat(findViewById<RelativeLayout>(R.id.layout_select_goods), "alpha", 1f, 0f);
        animator.duration = 200
        animator.start()
        findViewById<LinearLayout>(R.id.layout_select_goods_content).startAnimation(animation_out)
        init()
        findViewById<RelativeLayout>(R.id.layout_select_goods).visibility = View.GONE
    }

    //计算总价
    fun calcPrice() {
        // Totals price times quantity with the same special-price rule used elsewhere; a null list
        // counts as 0.
        val sum: Double = goodsList?.sumByDouble { (if (it.specialPrice) it.goodsSpecialPrice else it.goodsStorePrice) * it.goodsNum } ?: 0.0
        val numSum: Int? = goodsList?.sumBy { it.goodsNum }
        findViewById<TextView>(R.id.tv_price_choose).text = "￥%.1f".format(sum)
        // Shows only the part above the rebate, never below zero. For example, a total of 45 with
        // 30 available shows ￥15.0, and a total of 20 shows ￥0.0.
        findViewById<TextView>(R.id.tv_price_total).text = "￥%.1f".format(Math.max(0.0, sum - availableMoney))
        // The count badge is hidden when no goods are chosen.
        if (numSum == 0) {
            findViewById<TextView>(R.id.tv_num_total).visibility = View.GONE
        } else {
            findViewById<TextView>(R.id.tv_num_total).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_num_total).text = numSum.toString()
        }
    }

    /**
     * Holds the views of one pop-up panel row; a new holder is made for each row.
     */
    private class selectViewHolder {
        internal var layout_edit_order: LinearLayout? = null
        internal var layout_select_goods: LinearLayout? = null
        internal var iv_goods_sub: ImageView? = null
        internal var tv_count: TextView? = null
        internal var iv_goods_add: ImageView? = null
    }

    /**
     * Holds the views of one main-list row, including its image, unit price, specification and tag
     * labels.
     */
    private class LayoutViewHolder {
        internal var layout_edit_order: LinearLayout? = null
        internal var iv_goods_sub: ImageView? = null
        internal var tv_count: TextView? = null
        internal var iv_goods_add: ImageView? = null
        internal var tv_priceTotal: TextView? = null
        internal var iv_goods: ImageView? = null
        internal var tv_select_max_num: TextView? = null
        internal var tv_select_max_num_title: TextView? = null
        internal var tv_specialPrice: TextView? = null
    }
}
