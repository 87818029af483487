/*
 * Builds and submits a new damage report: the user picks a customer, optionally an address, and a
 * list of goods, then saves them to the server in one request. The chosen customer and address are
 * kept as the tags of their text fields, and the other methods read them back from there. Results
 * from the customer, address and goods pickers arrive in onActivityResult, which fills the fields
 * and the goods adapter. The isSaleMan flag comes from the server and decides whether setTotal
 * shows a price total. A shared mask view and two pop-up panels, one for gift or special-price
 * details and one for promotion text, are opened by the show methods and closed by animateEnd.
 */
package com.dordanix.yuerduo.activity.reportDamage

import android.animation.Animator
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.Html
import android.view.KeyEvent
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.google.gson.Gson
import com.dordanix.yuerduo.R
import com.dordanix.yuerduo.activity.BaseActivity
import com.dordanix.yuerduo.activity.goods.GoodsChooseActivity
import com.dordanix.yuerduo.activity.order.address.CustomerAddressChooseActivity
import com.dordanix.yuerduo.activity.order.goods.DeliveryBagListAdapter
import com.dordanix.yuerduo.activity.transferOrder.IsSalesMan
import com.dordanix.yuerduo.activity.transferOrder.TransferCustomerChooseActivity
import com.dordanix.yuerduo.bean.BaseBean
import com.dordanix.yuerduo.bean.ChannelRelationBean
import com.dordanix.yuerduo.bean.CustomerAddressBean
import com.dordanix.yuerduo.bean.GoodsBean
import com.dordanix.yuerduo.bean.ReportDamageGoodsBean
import com.dordanix.yuerduo.constant.URLConstant
import com.dordanix.yuerduo.extention.getResColor
import com.dordanix.yuerduo.net.GsonDialogHttpCallback
import com.dordanix.yuerduo.net.GsonHttpCallback
import com.dordanix.yuerduo.net.HttpCall
import com.dordanix.yuerduo.net.ResultHolder
import com.dordanix.yuerduo.util.UIUtils
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration

import org.jetbrains.anko.onClick
import org.jetbrains.anko.startActivityForResult
import org.jetbrains.anko.toast

/**
 * Screen for entering a damage report. Goods rows are kept in the adapter's dataList, which is
 * also what gets sent to the server on save.
 */
class ReportDamageOrderAddActivity : BaseActivity() {

    /**
     * Read from the "type" intent extra, defaulting to 0 when the extra is absent.
     */
    var type: Int = 0

    /**
     * Created in onCreate, so the later uses with !! rely on onCreate having run first.
     */
    private var orderGoodsListAdapter: ReportDamageOrderAddAdapter? = null

    /**
     * 客户
     */
    var customer: ChannelRelationBean? = null
    /**
     * True while a pop-up panel should stay open. animateEnd's end callback hides the views only
     * if this is still false when the fade finishes.
     */
    var isShow = false

    /**
     * 是否是业务员
     */
    var isSaleMan = false
    /**
     * When a result arrives with this request code and RESULT_OK, the screen passes RESULT_OK back
     * to its caller and closes.
     */
    var REQUESTCODE = 10030

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_report_damage_order_add)
        // Stored only; nothing else in this screen reads it.
        type = intent.getIntExtra("type", 0)
       findViewById<TextView>(R.id.topBar_title).text = "新增报损单"
        findViewById<TextView>(R.id.topBar_right_button).visibility = View.VISIBLE
        findViewById<TextView>(R.id.topBar_right_button).text = "添加商品"
        // The total area starts hidden and is shown only by setTotal, and only for users who are
        // not salesmen.
        findViewById<LinearLayout>(R.id.total_price_area).visibility = View.GONE
        findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(this)
        orderGoodsListAdapter = ReportDamageOrderAddAdapter(this)
       findViewById<RecyclerView>(R.id.recyclerView).adapter = orderGoodsListAdapter
       // Adds a 30-pixel white divider between rows.
       findViewById<RecyclerView>(R.id.recyclerView).addItemDecoration(HorizontalDividerItemDecoration.Builder(this).color(getResColor(this, R.color.white)).size(30).build())
        findViewById<EditText>(R.id.customName).onClick { onSelectCustomer() }//选择客户
      findViewById<EditText>(R.id. tv_address).onClick { onSelectAddress() }//选择地址
      findViewById<TextView>(R.id.topBar_right_button).onClick { onSelectGoods() }// 添加商品
      findViewById<TextView>(R.id.bt_next).onClick { onNext() }//保存

        // Changes the bag panel's existing params object in place before the first layout pass. On
        // a 1080×1920 screen the panel becomes 864 wide and 960 high.
        val layoutParams = findViewById<RelativeLayout>(R.id.rl_bag).layoutParams
        layoutParams.width = UIUtils.getWidth(this) * 4 / 5
        layoutParams.height = UIUtils.getHeight(this) / 2
        // The promotion tag stays hidden until a customer who has a promotion policy is chosen in
        // onActivityResult.
        findViewById<TextView>(R.id.tv_tag_cuxiao).visibility = View.GONE
       findViewById<TextView>(R.id.tv_tag_cuxiao).onClick { showCuxiaoInfo() }// 显示促销策略
        getRole()

    }
    private fun getRole() {
        // Asks the server whether the current user is a salesman. The answer changes how the
        // adapter renders rows and whether totals are shown.
        HttpCall.request(this, URLConstant.SHIPPING_ORDER_IS_SALES_MAN, null, object : GsonDialogHttpCallback<IsSalesMan>(this, "") {
            override fun onFailure(msg: String, errorCode: Int) {
                super.onFailure(msg, errorCode)
                toast(msg)
            }

            override fun onSuccess(result: ResultHolder<IsSalesMan>) {
                super.onSuccess(result)
                // With no data, isSaleMan stays false, so totals remain visible.
                if (result.data != null) {
                    isSaleMan = result.data!!.isSalesMan
                    orderGoodsListAdapter!!.isSaleMan = isSaleMan
                    // Setting the same adapter again makes the RecyclerView rebind every row, so
                    // rows already on screen pick up the new flag.
                    findViewById<RecyclerView>(R.id.recyclerView).adapter = orderGoodsListAdapter
                }
            }
        })
    }
    /**
     * 选择客户
     */
    private fun onSelectCustomer() {
        // The chosen customer comes back in onActivityResult under this request code.
        startActivityForResult<TransferCustomerChooseActivity>(TransferCustomerChooseActivity.REQUEST_CODE_OUT)

    }

    /**
     * 选择地址
     */
    private fun onSelectAddress() {
        // The customer is read from the field's tag, which is set only when a customer is picked.
        val customerr = findViewById<EditText>(R.id.customName).tag as ChannelRelationBean?
        if (customerr == null) {
            toast("请先选客户")
            return
        }
        val intent = Intent(this, CustomerAddressChooseActivity::class.java)
        // The address picker receives the customer's memberId as a string.
        intent.putExtra("customer", customerr.memberId.toString())
        startActivityForResult(intent, CustomerAddressChooseActivity.REQUEST_CODE)
    }

    /**
     * 选择商品
     */
    private fun onSelectGoods() {
        val customer = findViewById<EditText>(R.id.customName).tag as ChannelRelationBean?
        if (customer == null) {
            toast("请先选择客户")
        } else {
            val intent = Intent(this, GoodsChooseActivity::class.java)
            // This writes channelMemberID and memberType onto the same bean stored in the
            // customName tag. The original memberId is put back once the intent has been sent,
            // so a later address selection sends it.
            val originalMemberId = customer.memberId
            customer.memberId = customer.channelMemberID
            customer.memberType = 1
            intent.putExtra("customer", customer)
            // The goods picker receives the goods already in the list, so it can take account of
            // what is already chosen.
            intent.putExtra("showGiftBag", 0)
            intent.putExtra("goodsList", orderGoodsListAdapter?.dataList)
            startActivityForResult(intent, GoodsChooseActivity.REQUEST_CODE)
            customer.memberId = originalMemberId
        }
    }

    /**
     * 保存报损单
     */
    private fun onNext() {
        // The same tag is checked in onSelectGoods. Saving needs both a customer and at least one
        // goods row.
        val customer = findViewById<EditText>(R.id.customName).tag as ChannelRelationBean?
        if (customer == null) {
            toast("请先选择客户")
        } else if (orderGoodsListAdapter!!.dataList.isEmpty()) {
            toast("请选择商品")
        } else {
            // Runs before the save so that rows with a count of 0 are raised to 1 in the shared
            // list.
            checkGoodsNum()
            saveOrder(customer, orderGoodsListAdapter!!.dataList)
        }

    }

    /**
     * 保存订单
     */
    private fun saveOrder(customer: ChannelRelationBean?, goodList: ArrayList<GoodsBean>) {
        // Flattens each GoodsBean into a ReportDamageGoodsBean. Only IDs, name, and the unit
        // counts and prices for the base and packing units are kept.
        var goods = java.util.ArrayList<ReportDamageGoodsBean>()
        for (good in goodList) {
            var contentBean = ReportDamageGoodsBean()
            contentBean.goodsId = good.goodsId
            contentBean.gsId = good.gsId
            contentBean.goodsName = good.goodsName
            contentBean.baseUnit = good.baseUnit
            contentBean.baseUnitNum = good.baseUnitNum
            contentBean.goodsBaseUnitPrice = good.goodsBaseUnitPrice

            contentBean.packingUnit = good.packingUnit
            contentBean.packingUnitNum = good.packingUnitNum
            contentBean.goodsPackingUnitPrice = good.goodsPackingUnitPrice
            goods.add(contentBean)
        }

        // customer!! relies on onNext having already rejected a null customer. customerType is
        // always "1", and the goods travel as one JSON array string.
        val params = mapOf(
                "customerId" to customer!!.channelid.toString(),
                "customerType" to "1",
                "goodsJson" to Gson().toJson(goods))
        HttpCall.request(this, URLConstant.REPORT_LOSS_ORDER_ADD, params, object : GsonDialogHttpCallback<BaseBean>(this, "加载中...") {
            override fun onFailure(msg: String, errorCode: Int) {
                super.onFailure(msg, errorCode)
                toast(msg)
            }

            // After a successful save, RESULT_OK goes back to the caller and the screen closes. On
            // failure the screen stays open with its data, so the user can save again.
            override fun onSuccess(result: ResultHolder<BaseBean>) {
                super.onSuccess(result)
                toast("保存成功")
                setResult(Activity.RESULT_OK)
                finish()
            }
        })
    }

    /**
     * 删除商品
     */
    fun deleteCartGoods(goodsBean: GoodsBean) {
        // indexOf compares with equals, so only the first matching row is removed. The total is
        // then recomputed.
        val index = orderGoodsListAdapter?.dataList?.indexOf(goodsBean)
        if (index != -1) {
            orderGoodsListAdapter?.dataList?.removeAt(index ?: 0)
            orderGoodsListAdapter?.notifyItemRemoved(index ?: 0)
            setTotal()
        }
    }

    /**
     * 总计
     */
    fun setTotal() {
        // Salesmen never see a total. For everyone else the area is shown and recomputed from the
        // whole list.
        if (isSaleMan) {
            findViewById<LinearLayout>(R.id.total_price_area).visibility = View.GONE
        } else {
            findViewById<LinearLayout>(R.id.total_price_area).visibility = View.VISIBLE
            var totalNum = 0
            val dataList = orderGoodsListAdapter!!.dataList
            var totalPrice = 0.0
            for (goodsBean in dataList) {
                // Adds the packing part and the base part of each row. For example, 2 packs at
                // 10.0 plus 3 base units at 1.5 gives 24.5, shown as "￥24.50".
                totalPrice += goodsBean.packingUnitNum * goodsBean.goodsPackingUnitPrice +
                        goodsBean.baseUnitNum * goodsBean.goodsBaseUnitPrice
                totalNum += goodsBean.packingUnitNum + goodsBean.baseUnitNum
            }

            findViewById<TextView>(R.id.tv_price_total).text = String.format("￥%.2f", totalPrice)

        }

    }

    /**
     * 检查数量，数量为0时按1计
     */
    fun checkGoodsNum() {
        val dataList = orderGoodsListAdapter!!.dataList
        for (goodsBean in dataList) {
            // A count of 0 becomes 1. goodsNum and goodsTotalAmount are then derived from the
            // count: a count of 3 at a pay price of 4.5 gives 13.5.
            if (goodsBean.count == 0) {
                goodsBean.count = 1
            }
            goodsBean.goodsNum = goodsBean.count
            goodsBean.goodsTotalAmount = goodsBean.count * goodsBean.goodsPayPrice
        }
        // Redraws every row, since any row may have changed.
        orderGoodsListAdapter?.notifyDataSetChanged()
    }

    /**
     * 获取地址
     */
    private fun  chooseAddress( memberId : Int) {
        // Requests the first page of up to 20 addresses for the member and fills the field with
        // the first one. It uses a callback with no loading dialog.
        val params = HashMap<String, String>()
        params["OA"] = "1"
        params["pageNo"] = "1"
        params["pageSize"] = "20"
        params["memberId"] = "${memberId}"
        HttpCall.request(this, URLConstant.MANAGER_ADDRESS, params, object : GsonHttpCallback<CustomerAddressBean>() {
            override fun onFailure(msg: String, errorCode: Int) {
                toast("获取地址失败，请手动选择")
            }

            override fun onSuccess(result: ResultHolder<CustomerAddressBean>) {
               val addressList = result.dataList
                // With no addresses, both the text and the tag are cleared, so an address picked
                // earlier does not remain.
                if (addressList != null && addressList.size > 0) {
                    var address = addressList[0]
                 findViewById<EditText>(R.id.tv_address).setText(address.areaInfo + address.address)
                 findViewById<EditText>(R.id.tv_address).tag = address
                } else {
                    findViewById<EditText>(R.id.tv_address).setText("")
                    findViewById<EditText>(R.id.tv_address).tag = null
                }
            }
        })
    }

    /**
     * 显示赠送信息
     */
    fun showBagGoods(goodsBean: GoodsBean) {
        isShow = true
       findViewById<RelativeLayout>(R.id.rl_bag).visibility = View.VISIBLE
        findViewById<RelativeLayout>(R.id.maskView).visibility = View.VISIBLE


        // The gift and special-price sections are set independently. If a row is both, the later
        // special-price branch sets the title last.
        if (goodsBean.bag) {
            findViewById<TextView>(R.id.tv_title_bag).text = "礼包详情"
            findViewById<LinearLayout>(R.id.ll_bag_info).visibility = View.VISIBLE
            // A null unit is printed as nothing, so 5 with unit "箱" shows "余量:5箱" and 5 with no
            // unit shows "余量:5".
            findViewById<TextView>(R.id.tv_numRremaining_bagInfo).text = String.format("余量:%d%s", goodsBean.numRremaining, if (goodsBean.currenctUnit == null) "" else goodsBean.currenctUnit)
            findViewById<TextView>(R.id.tv_expirationDate_bagInfo).text = String.format("截止:%s", goodsBean.expirationDate ?: "")
        } else {
            findViewById<LinearLayout>(R.id.ll_bag_info).visibility = View.GONE
        }
        if (goodsBean.specialPrice) {
            findViewById<TextView>(R.id.tv_title_bag).text = "特价详情"
            findViewById<LinearLayout>(R.id.ll_special_info).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_specialPrice_info).text = String.format("特价：￥%.2f", goodsBean.goodsSpecialPrice)
            // An original price of exactly 0.0 is treated as absent and its line is hidden.
            if ((goodsBean.goodsStorePrice == 0.0)) {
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


        // 弹出动画
       findViewById<RelativeLayout>(R.id.rl_bag).animate().scaleX(1f).scaleY(1f).alpha(1f).start()
      findViewById<RelativeLayout>(R.id.maskView).animate().alpha(1f).start()


        findViewById<RecyclerView>(R.id.recyclerView_bag).layoutManager = LinearLayoutManager(this)
        val mBagListAdapter = DeliveryBagListAdapter()
        // A null gift list shows as an empty list. A new adapter is built on each call.
        mBagListAdapter.dataList = goodsBean.giftGoodsList ?: java.util.ArrayList<GoodsBean>()
        findViewById<RecyclerView>(R.id.recyclerView_bag).adapter = mBagListAdapter
        // Empty click handlers make these views clickable, so taps on them are consumed here and
        // do nothing.
        findViewById<LinearLayout>(R.id.ll_bag_info).onClick { }
        findViewById<LinearLayout>(R.id.ll_special_info).onClick { }
        findViewById<TextView>(R.id.tv_title_bag).onClick { }
        // Both the OK button and a tap on the mask close the panel. isShow is cleared first so
        // that animateEnd's end callback can hide the views.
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
     * 显示促销信息
     */
    fun showCuxiaoInfo(info: String? = null) {
        isShow = true
        findViewById<RelativeLayout>(R.id.rl_cuxiao).visibility = View.VISIBLE
        findViewById<RelativeLayout>(R.id.maskView).visibility = View.VISIBLE
        val customer = findViewById<EditText>(R.id.customName).tag as ChannelRelationBean?
        findViewById<TextView>(R.id.tv_cuxiao_content).text = Html.fromHtml(info
                ?: customer?.promotionPolicyStr ?: "")

        // 弹出动画
        findViewById<RelativeLayout>(R.id.rl_cuxiao).animate().scaleX(1f).scaleY(1f).alpha(1f).start()
        findViewById<RelativeLayout>(R.id.maskView).animate().alpha(1f).start()


        // The mask's click handler is replaced here, so the mask closes whichever panel was opened
        // last.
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
     * Shrinks and fades both panels, whichever one was open, and fades the mask.
     */
    private fun animateEnd() {
        findViewById<RelativeLayout>(R.id.rl_bag).animate()
                .scaleX(0f).scaleY(0f).alpha(0f).start()
        findViewById<RelativeLayout>(R.id.rl_cuxiao).animate()
                .scaleX(0f).scaleY(0f).alpha(0f).start()
        // The listener is attached to the mask's ViewPropertyAnimator, so it also fires after
        // later opening animations of the mask. In those cases isShow is true and nothing is
        // hidden.
        findViewById<RelativeLayout>(R.id.maskView).animate().alpha(0f).setListener(object : Animator.AnimatorListener {
            override fun onAnimationRepeat(animation: Animator?) {
            }

            override fun onAnimationEnd(animation: Animator?) {
                // If a panel was reopened while this fade was running, isShow is true again and
                // the views are left visible.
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

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // While the mask is visible, any key closes the pop-up and is consumed, so Back does not
        // leave the screen. Otherwise keys get the default handling.
        return if (findViewById<RelativeLayout>(R.id.maskView).visibility == View.VISIBLE) {
            isShow = false
            animateEnd()
            true
        } else {
            super.onKeyDown(keyCode, event)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled pickers are ignored, and the fields keep their earlier values.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == TransferCustomerChooseActivity.REQUEST_CODE_OUT) {
                // The bean stored in the tag becomes the customer that address selection, goods
                // selection, saving and the promotion panel all read.
                val customer = data?.getSerializableExtra("customer") as ChannelRelationBean
                findViewById<EditText>(R.id.customName).setText(customer.channelCompanyName)
                findViewById<EditText>(R.id.customName).tag = customer
                findViewById<EditText>(R.id.tv_telphone).setText(customer.contactsPhone)
                // Changing the customer drops every goods row chosen so far.
                orderGoodsListAdapter?.dataList?.clear()
                orderGoodsListAdapter?.notifyDataSetChanged()
                if (customer.havePromotionPolicy) {
                    findViewById<TextView>(R.id.tv_tag_cuxiao).visibility = View.VISIBLE
                } else {
                    findViewById<TextView>(R.id.tv_tag_cuxiao).visibility = View.GONE
                }
                setTotal()
            } else if (requestCode == GoodsChooseActivity.REQUEST_CODE) {
                // The new goods are appended after the existing rows.
                val goodsList = data?.getSerializableExtra("goodsList") as ArrayList<GoodsBean>
                if (goodsList.size > 0) {
                    orderGoodsListAdapter?.dataList?.addAll(goodsList)
                    // 新增商品从原列表末尾开始插入
                    orderGoodsListAdapter?.notifyItemRangeInserted((orderGoodsListAdapter?.dataList?.size ?: goodsList.size) - goodsList.size, goodsList.size)

                    setTotal()
                }

            } else if (requestCode == CustomerAddressChooseActivity.REQUEST_CODE) {
                // The address bean is kept in the address field's tag, the same place
                // chooseAddress writes it.
                val address = data?.getSerializableExtra("address") as CustomerAddressBean
             findViewById<EditText>(R.id.tv_address).setText(address.areaInfo + address.address)
              findViewById<EditText>(R.id.tv_address).tag = address

            } else if (requestCode == REQUESTCODE) {
                // Passes RESULT_OK up to the caller and closes this screen.
                setResult(Activity.RESULT_OK)
                finish()
            }
        }
    }


}
