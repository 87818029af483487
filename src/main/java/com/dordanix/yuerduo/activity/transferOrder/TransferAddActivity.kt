/*
 * Builds a new order that moves goods from an "out" customer to an "in" customer, and saves it to
 * the server. The user first picks both customers through TransferCustomerChooseActivity, which
 * returns them by request code. The chosen customers are kept as tags on their EditTexts. Goods
 * then come from TransferGoodsChooseActivity and are appended to the adapter's dataList, which
 * setTotal, onNext and saveOrder all read. shippingType and the server-provided isSaleMan flag
 * control row pricing and whether totals show. The bag and promotion popups share maskView and the
 * isShow flag, and animateEnd closes them.
 */
package com.dordanix.yuerduo.activity.transferOrder

import android.animation.Animator
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.Html
import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.google.gson.Gson
import com.dordanix.yuerduo.R
import com.dordanix.yuerduo.activity.BaseActivity
import com.dordanix.yuerduo.activity.order.goods.DeliveryBagListAdapter
import com.dordanix.yuerduo.activity.transferOrder.goods.TransferGoodsChooseActivity
import com.dordanix.yuerduo.bean.BaseBean
import com.dordanix.yuerduo.bean.ChannelRelationBean
import com.dordanix.yuerduo.bean.GoodsBean
import com.dordanix.yuerduo.constant.URLConstant
import com.dordanix.yuerduo.extention.getResColor
import com.dordanix.yuerduo.net.GsonDialogHttpCallback
import com.dordanix.yuerduo.net.HttpCall
import com.dordanix.yuerduo.net.ResultHolder
import com.dordanix.yuerduo.util.UIUtils
import com.dorbeza.lightdialog.alert.AlertView
import com.dorbeza.lightdialog.common.listener.OnItemClickListener
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration

import java.util.ArrayList

import org.jetbrains.anko.onClick
import org.jetbrains.anko.startActivityForResult
import org.jetbrains.anko.toast

/**
 * 新增调货单
 */
class TransferAddActivity : BaseActivity() {


    /**
     * Created in onCreate, so the later !! uses depend on onCreate having run; its dataList is the
     * one goods list every method here works on.
     */
    private var orderGoodsListAdapter: TransferOrderGoodsAddAdapter? = null

    var customer: ChannelRelationBean? = null
    /**
     * Read from the launching intent's "type" extra in onCreate; it is 0 when the extra is absent.
     */
    var type = 0


    /**
     * Checked in onActivityResult: a RESULT_OK for this code also ends this screen with RESULT_OK.
     */
    var REQUESTCODE = 10040

    /**
     * Set from the server in getRole and copied to the adapter; while true, setTotal hides the
     * totals area instead of computing it.
     */
    var isSaleMan = false
    /**
     * True while a popup is meant to be open; animateEnd's end listener hides views only when this
     * is still false, so a popup reopened during a fade-out stays visible.
     */
    var isShow: Boolean = false

    /**
     * Only "1" or "2" are ever assigned, from menu position 0 or 1 in showTypeAlert; "2" sends
     * every inPrice as zero and counts it as zero in totals.
     */
    var shippingType = "1"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_transfer_order_add)
        type = intent.getIntExtra("type", 0)
        findViewById<TextView>(R.id.topBar_title).text = "新增调货单"
        findViewById<TextView>(R.id.topBar_right_button).visibility = View.VISIBLE
        findViewById<TextView>(R.id.topBar_right_button).text = "添加商品"
        // Hidden until setTotal runs, which shows it only for non-salesmen.
        findViewById<LinearLayout>(R.id.total_price_area).visibility = View.GONE

        findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(this)
        orderGoodsListAdapter = TransferOrderGoodsAddAdapter(this)
        findViewById<RecyclerView>(R.id.recyclerView).adapter = orderGoodsListAdapter
        findViewById<RecyclerView>(R.id.recyclerView).addItemDecoration(HorizontalDividerItemDecoration.Builder(this)
                .color(getResColor(R.color.white))
                .size(30).build())


        findViewById<LinearLayout>(R.id.shipping_type_ll).onClick {
            val valueList = arrayListOf("普通", "转赠品")
            showTypeAlert(valueList)
        }


        //选择调出客户
        findViewById<EditText>(R.id.customOutName).onClick {
            onSelectCustomerOut()
        }
        //选择调入客户
        findViewById<EditText>(R.id.customInName).onClick {
            onSelectCustomerIn()
        }


        //点击添加商品
        findViewById<TextView>(R.id.topBar_right_button).onClick {
            onSelectGoods()
        }

        findViewById<TextView>(R.id.bt_next).onClick {
            onNext()
        }

        // Sizes the popup to 4/5 of the screen width and half its height; for example, a 1080×1920
        // screen gives 864×960.
        val statementLayout = findViewById<RelativeLayout>(R.id.rl_bag).layoutParams
        statementLayout.width = UIUtils.getWidth(this) * 4 / 5
        statementLayout.height = UIUtils.getHeight(this) / 2

        // Until this request succeeds isSaleMan stays false, so any setTotal call before then
        // shows the totals.
        getRole()


    }

    /**
     * The tapped position indexes valueList, so the label and the code stay in step; freePrice is
     * true only for "2", then every row is rebound and the totals are recomputed.
     */
    private fun showTypeAlert(valueList: ArrayList<String>) {
        AlertView("调货类型", null, "取消", null,
                valueList.toTypedArray<String>(), this, AlertView.Style.ActionSheet,
                OnItemClickListener { o, position ->
                    Log.i("xxx", "$o, $position")
                    when (position) {
                        0 -> {
                            shippingType = "1"
                            findViewById<TextView>(R.id.typeText).text = valueList[0]
                            orderGoodsListAdapter!!.freePrice = shippingType != "1"
                            orderGoodsListAdapter!!.notifyDataSetChanged()
                            setTotal()
                        }
                        1 -> {
                            shippingType = "2"
                            findViewById<TextView>(R.id.typeText).text = valueList[1]
                            orderGoodsListAdapter!!.freePrice = shippingType != "1"
                            orderGoodsListAdapter!!.notifyDataSetChanged()
                            setTotal()
                        }

                    }

                }).show()
    }


    private fun getRole() {
        // Sent with no parameters; the reply's isSalesMan flag is what setTotal and the adapter
        // use to hide prices.
        HttpCall.request(this, URLConstant.SHIPPING_ORDER_IS_SALES_MAN, null, object : GsonDialogHttpCallback<IsSalesMan>(this, "") {
            override fun onFailure(msg: String, errorCode: Int) {
                super.onFailure(msg, errorCode)
                toast(msg);
            }

            override fun onSuccess(result: ResultHolder<IsSalesMan>) {
                super.onSuccess(result)
                // Null data leaves isSaleMan false and the adapter unchanged.
                result.data?.let {
                    isSaleMan = it.isSalesMan
                    orderGoodsListAdapter!!.isSaleMan = isSaleMan
                    orderGoodsListAdapter!!.freePrice = shippingType != "1"
                    // Reassigning the same adapter makes the RecyclerView rebind every existing
                    // row with the new flags.
                    findViewById<RecyclerView>(R.id.recyclerView).adapter = orderGoodsListAdapter
                }
            }

        })

    }


    //选择调出客户
    private fun onSelectCustomerOut() {
        // Both customer pickers open the same activity; only the request code tells
        // onActivityResult which field to fill.
        startActivityForResult<TransferCustomerChooseActivity>(TransferCustomerChooseActivity.REQUEST_CODE_OUT)
    }

    //选择调入客户
    private fun onSelectCustomerIn() {
        startActivityForResult<TransferCustomerChooseActivity>(TransferCustomerChooseActivity.REQUEST_CODE_IN)
    }

    //选择商品
    private fun onSelectGoods() {
        // A null tag means that customer has not been chosen yet; the current dataList goes out as
        // the "goodsList" extra together with both customers.
        val customerOut = findViewById<EditText>(R.id.customOutName).tag as ChannelRelationBean?
        val customerIn = findViewById<EditText>(R.id.customInName).tag as ChannelRelationBean?
        when {
            customerOut == null -> toast("请选择调出客户")
            customerIn == null -> toast("请选择调入客户")
            else -> {
                val intent = Intent(this, TransferGoodsChooseActivity::class.java)
                intent.putExtra("customerOut", customerOut)
                intent.putExtra("customerIn", customerIn)
                intent.putExtra("goodsList", orderGoodsListAdapter?.dataList)
                startActivityForResult(intent, TransferGoodsChooseActivity.REQUEST_CODE)
            }
        }
    }


    //下一步
    private fun onNext() {
        // Checks run in this order: out customer, in customer, then a non-empty goods list. Only
        // the first missing item is toasted, and saveOrder runs only when all three are present.
        val customerOut = findViewById<EditText>(R.id.customOutName).tag as ChannelRelationBean?

        when {
            customerOut == null -> toast("请先选择调出客户")
            else -> {
                val customerIn = findViewById<EditText>(R.id.customInName).tag as ChannelRelationBean?
                when {
                    customerIn == null -> toast("请先选择调入客户")
                    else -> {
                        // The !! throws if the adapter was never created.
                        val list = orderGoodsListAdapter?.dataList!!
                        when {
                            list.isEmpty() -> toast("请选择商品")
                            else -> {
                                saveOrder(customerOut, customerIn, list)
                            }
                        }
                    }
                }
            }
        }


    }


    private fun saveOrder(customerOut: ChannelRelationBean?, customerIn: ChannelRelationBean?, goodList: ArrayList<GoodsBean>) {

        // For type "2" each item's inPrice is sent as zero in the goodsList JSON; the beans keep
        // their own prices.
        val savedInPrices = goodList.map { it.inPrice }
        // Prices are zeroed only for the duration of toJson.
        if (shippingType == "2") goodList.forEach { it.inPrice = 0.0 }
        val goodsJson = Gson().toJson(goodList)
        // Restores each bean by index right after serializing; for example, prices [5.0, 8.0] go
        // out as 0.0, 0.0 and return to 5.0, 8.0. Without this, switching back to type "1" would
        // show zero prices.
        goodList.forEachIndexed { i, goods -> goods.inPrice = savedInPrices[i] }
        // The channelid !! calls require both customers to carry an id; ids and names are all sent
        // as strings alongside the JSON goods list.
        val params = mapOf("inChannelId" to "${customerIn?.channelid!!}",
                "inChannelName" to "${customerIn?.bakname}",
                "outChannelId" to "${customerOut?.channelid!!}",
                "outChannelName" to "${customerOut?.bakname}",
                "goodsList" to goodsJson,
                "shippingType" to shippingType)
        HttpCall.request(this, URLConstant.SHIPPING_ORDER_SAVE, params, object : GsonDialogHttpCallback<BaseBean>(this, "加载中...") {
            override fun onFailure(msg: String, errorCode: Int) {
                super.onFailure(msg, errorCode)
                toast(msg);
            }

            // Returns RESULT_OK to the caller and closes, so the caller can refresh.
            override fun onSuccess(result: ResultHolder<BaseBean>) {
                super.onSuccess(result);
                toast("保存成功")
                setResult(Activity.RESULT_OK)
                finish()
            }

        })
    }

    /**
     * Removes the first row equal to goodsBean, animates only that row, and recomputes totals; a
     * bean that is not in the list gives -1 and nothing changes.
     */
    fun deleteCartGoods(goodsBean: GoodsBean) {
        val index = orderGoodsListAdapter?.dataList?.indexOf(goodsBean)
        if (index != -1) {
            orderGoodsListAdapter?.dataList?.removeAt(index ?: 0)
            orderGoodsListAdapter?.notifyItemRemoved(index ?: 0)
            setTotal()
        }
    }

    fun setTotal() {
        if (isSaleMan) {
            findViewById<LinearLayout>(R.id.total_price_area).visibility = View.GONE
        } else {
            findViewById<LinearLayout>(R.id.total_price_area).visibility = View.VISIBLE
            val list = orderGoodsListAdapter!!.dataList
            var totalOutPrice = 0.0
            var totalInPrice = 0.0
            // Each row's quantity in base units is packUnitNum × packingNum + baseUnitNum.
            for (goods in list) {
                // For type "2" each item's inPrice counts as zero in the total.
                val inPrice = if (shippingType == "2") 0.0 else goods.inPrice

                // For example, 2 packs of 12 plus 3 singles is 27 units; at an outPrice of 1.5
                // this adds 40.5.
                totalOutPrice += (goods.packUnitNum * goods.packingNum + goods.baseUnitNum) * goods.outPrice
                totalInPrice += (goods.packUnitNum * goods.packingNum + goods.baseUnitNum) * inPrice
            }
            findViewById<TextView>(R.id.tv_out_price).text = String.format("￥%.2f", totalOutPrice)
            findViewById<TextView>(R.id.tv_in_price).text = String.format("￥%.2f", totalInPrice)
            // The difference is the out total minus the in total, shown with two decimals; an
            // empty list shows ￥0.00 in all three fields.
            findViewById<TextView>(R.id.tv_price_differences).text = String.format("￥%.2f", totalOutPrice - totalInPrice)
        }
    }

    /**
     * 礼包
     */
    fun showBagGoods(goodsBean: GoodsBean) {
        isShow = true
        findViewById<RelativeLayout>(R.id.rl_bag).visibility = View.VISIBLE

        findViewById<RelativeLayout>(R.id.maskView).visibility = View.VISIBLE


        // The bag and special sections are independent, so both can show; when both apply, the
        // title ends as the special-price text because it is set later.
        if (goodsBean.bag) {
            findViewById<TextView>(R.id.tv_title_bag).text = "礼包详情"
            findViewById<LinearLayout>(R.id.ll_bag_info).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_numRremaining_bagInfo).text = String.format("余量:%d%s", goodsBean.numRremaining, if (goodsBean.currenctUnit == null) "" else goodsBean.currenctUnit)
            findViewById<TextView>(R.id.tv_expirationDate_bagInfo).text = String.format("截止:%s", goodsBean.expirationDate ?: "")
        } else {

            findViewById<LinearLayout>(R.id.ll_bag_info).visibility = View.GONE
        }


        if (goodsBean.specialPrice) {
            findViewById<TextView>(R.id.tv_title_bag).text = "特价详情"
            findViewById<LinearLayout>(R.id.ll_special_info).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_specialPrice_info).text = String.format("特价：￥%.2f", goodsBean.goodsSpecialPrice)
            // The original-price line is hidden only when goodsStorePrice is exactly zero.
            if (goodsBean.goodsStorePrice == 0.toDouble()) {
                findViewById<TextView>(R.id.tv_goodsPrice_info).visibility = View.GONE
            } else {
                findViewById<TextView>(R.id.tv_goodsPrice_info).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_goodsPrice_info).text = String.format("原价：￥%.2f", goodsBean.goodsStorePrice)
            }
            findViewById<TextView>(R.id.tv_numRremaining_info).text = String.format("余量：%d%s", goodsBean.numRremaining, if (goodsBean.currenctUnit == null) "" else goodsBean.currenctUnit)

            findViewById<TextView>(R.id.tv_expirationDate_info).text = String.format("截止：%s", goodsBean.expirationDate ?: "")
        } else {

            findViewById<LinearLayout>(R.id.ll_special_info).visibility = View.GONE
        }



        // Scales and fades the popup in while the mask fades in; animateEnd runs the reverse.
        findViewById<RelativeLayout>(R.id.rl_bag).animate().scaleX(1f).scaleY(1f).alpha(1f).start()
        findViewById<RelativeLayout>(R.id.maskView).animate().alpha(1f).start()


        findViewById<RecyclerView>(R.id.recyclerView_bag).layoutManager = LinearLayoutManager(this)
        val mBagListAdapter = DeliveryBagListAdapter()
        // A null giftGoodsList shows an empty bag list.
        val dataList: MutableList<GoodsBean> = goodsBean.giftGoodsList ?: ArrayList()
        mBagListAdapter.dataList = dataList
        findViewById<RecyclerView>(R.id.recyclerView_bag).adapter = mBagListAdapter

        //内容区域点击不做处理
        findViewById<LinearLayout>(R.id.ll_bag_info).onClick { }
        // Empty handlers make these views clickable, so taps on them are consumed instead of
        // reaching views beneath.
        findViewById<LinearLayout>(R.id.ll_special_info).onClick { }
        findViewById<TextView>(R.id.tv_title_bag).onClick { }


        // isShow must be cleared before animateEnd, or the end listener would leave the views
        // visible.
        findViewById<TextView>(R.id.btn_ok).onClick {
            isShow = false
            animateEnd()
        }

        findViewById<RelativeLayout>(R.id.maskView).onClick {
            isShow = false
            animateEnd()
        }

    }

    /**
     * The HTML comes from info when given; otherwise it is the in customer's promotionPolicyStr,
     * and if there is no customer or policy, an empty string.
     */
    fun showCuxiaoInfo(info: String? = null) {
        isShow = true
        findViewById<RelativeLayout>(R.id.rl_cuxiao).visibility = View.VISIBLE

        findViewById<RelativeLayout>(R.id.maskView).visibility = View.VISIBLE
        val customIn = findViewById<EditText>(R.id.customInName).tag as ChannelRelationBean?
        findViewById<TextView>(R.id.tv_cuxiao_content).text = Html.fromHtml(info ?: (customIn?.promotionPolicyStr ?: ""))
        findViewById<RelativeLayout>(R.id.rl_cuxiao).animate().scaleX(1f).scaleY(1f).alpha(1f).start()
        findViewById<RelativeLayout>(R.id.maskView).animate().alpha(1f).start()

        findViewById<TextView>(R.id.btn_ok_cuxiao).onClick {
            isShow = false
            animateEnd()
        }

        findViewById<RelativeLayout>(R.id.maskView).onClick {
            isShow = false
            animateEnd()
        }

    }

    /**
     * 动画结束时的处理
     */
    private fun animateEnd() {
        // Both popups shrink whatever is open; visibility changes wait for the mask's fade to end.
        findViewById<RelativeLayout>(R.id.rl_bag).animate().scaleX(0f).scaleY(0f).alpha(0f).start()
        findViewById<RelativeLayout>(R.id.rl_cuxiao).animate().scaleX(0f).scaleY(0f).alpha(0f).start()
        // A ViewPropertyAnimator keeps its listener for later animations of the same view, so the
        // mask's fade-in also triggers onAnimationEnd; the isShow check stops it from hiding a
        // popup that just opened.
        findViewById<RelativeLayout>(R.id.maskView).animate().alpha(0f).setListener(object : Animator.AnimatorListener {
            override fun onAnimationRepeat(animation: Animator?) {

            }

            override fun onAnimationEnd(animation: Animator?) {
                if (!isShow) {
                    findViewById<RelativeLayout>(R.id.rl_bag).visibility = View.GONE
                    findViewById<RelativeLayout>(R.id.rl_cuxiao).visibility = View.GONE
                    findViewById<RelativeLayout>(R.id.maskView).visibility = View.GONE
                }
            }

            override fun onAnimationCancel(animation: Animator?) {

            }

            override fun onAnimationStart(animation: Animator?) {

            }
        }).start()
    }


    /**
     * While the mask is visible, any key, not only back, closes the popup and is consumed.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        return if (findViewById<RelativeLayout>(R.id.maskView).visibility == View.VISIBLE) {
            isShow = false
            animateEnd()
            true
        } else super.onKeyDown(keyCode, event)
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled or failed results leave the screen unchanged.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == TransferCustomerChooseActivity.REQUEST_CODE_OUT) {
                //调出客户
                val customer = data?.getSerializableExtra("customer") as ChannelRelationBean
                // Changing the out customer clears all goods and totals; changing the in customer
                // keeps them.
                findViewById<EditText>(R.id.customOutName).setText(customer.channelCompanyName)
                findViewById<EditText>(R.id.customOutName).tag = customer
                findViewById<EditText>(R.id.tv_out_telphone).setText(customer.contactsPhone)
                orderGoodsListAdapter?.dataList?.clear()
                orderGoodsListAdapter?.notifyDataSetChanged()
                setTotal()
            } else if (requestCode == TransferCustomerChooseActivity.REQUEST_CODE_IN) {
                //调入客户
                val customer = data?.getSerializableExtra("customer") as ChannelRelationBean
                findViewById<EditText>(R.id.customInName).setText(customer.channelCompanyName)
                findViewById<EditText>(R.id.customInName).tag = customer
                findViewById<EditText>(R.id.tv_in_telphone).setText(customer.contactsPhone)
            } else if (requestCode == TransferGoodsChooseActivity.REQUEST_CODE) {
                //选择商品
                val goodsList = data?.getSerializableExtra("goodsList") as ArrayList<GoodsBean>
                // An empty result changes nothing. Otherwise the new goods go after the existing
                // rows, with no duplicate check; for example, 3 existing rows plus 2 new ones
                // gives an inserted range starting at 3 with a length of 2.
                if(goodsList.size>0){
                    val insertStart = orderGoodsListAdapter?.dataList?.size ?: 0
                    orderGoodsListAdapter?.dataList?.addAll(goodsList)
                    orderGoodsListAdapter?.notifyItemRangeInserted(insertStart, goodsList.size)
                    setTotal()
                }
            } else if (requestCode == REQUESTCODE) {
                // Passes success back to the caller and closes this screen.
                setResult(Activity.RESULT_OK)
                finish()
            }
        }
    }

}
