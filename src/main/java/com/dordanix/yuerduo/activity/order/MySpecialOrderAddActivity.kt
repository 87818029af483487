/*
 * Builds a special-price order: the user picks a customer, a delivery address, a priority and
 * goods, then submits them all in one request. The customer field's tag holds the chosen
 * ChannelRelationBean and the address field's tag holds the chosen CustomerAddressBean, and later
 * steps read these tags, not the shown text. Choosers start with startActivityForResult, and
 * onActivityResult then updates the tags, the adapter's dataList and the totals. Choosing a
 * customer looks up the first stored address and clears the goods list. A promotion popup over a
 * dimming mask fades in and out by animation, and isShow keeps the two in step.
 */
package com.dordanix.yuerduo.activity.order

import android.animation.Animator
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.Editable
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
import com.dordanix.yuerduo.activity.goods.GoodsSpecialChooseActivity
import com.dordanix.yuerduo.activity.order.address.CustomerAddressChooseActivity
import com.dordanix.yuerduo.bean.BaseBean
import com.dordanix.yuerduo.bean.ChannelRelationBean
import com.dordanix.yuerduo.bean.CustomerAddressBean
import com.dordanix.yuerduo.bean.CustomerBean
import com.dordanix.yuerduo.bean.GoodsSpecialBean
import com.dordanix.yuerduo.constant.URLConstant
import com.dordanix.yuerduo.extention.getResColor
import com.dordanix.yuerduo.net.GsonDialogHttpCallback
import com.dordanix.yuerduo.net.GsonHttpCallback
import com.dordanix.yuerduo.net.HttpCall
import com.dordanix.yuerduo.net.ResultHolder
import com.dordanix.yuerduo.util.UIUtils
import com.dorbeza.lightdialog.alert.AlertView
import com.dorbeza.lightdialog.common.listener.OnItemClickListener
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration

import org.jetbrains.anko.onClick
import org.jetbrains.anko.startActivityForResult
import org.jetbrains.anko.toast

class MySpecialOrderAddActivity : BaseActivity() {

    /**
     * Prefilled from the "user" extra in onCreate; onCreate reads it only when the extra is a
     * ChannelRelationBean, and the customer field's tag takes over from there.
     */
    var customer: CustomerBean? = null
    var isEdit = false

    /**
     * Result code checked in onActivityResult; an OK result for it closes this screen with
     * RESULT_OK as well.
     */
    var REQUESTCODE = 10030
    var isAdd = true


    /**
     * The adapter's dataList is the single goods list: choosers append to it, deletion removes
     * from it, and submission serializes it.
     */
    private var orderGoodsListAdapter: MySpecialOrderGoodsListAdapter? = null

    private var accountType: Int = 0

    /*是否正在展示优惠政策框*/
    var isShow = false

    /**
     * Sent as "priority": 3 for 高, 2 for 中, 1 for 一般; it starts at 1 to match the 一般 label set in
     * onCreate.
     */
    private var priorityType = 1

    /**
     * Sets up the list, the click handlers and the popup size, then prefills the customer when one
     * was passed in.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_order_add)
        findViewById<TextView>(R.id.topBar_title).text = "新增特价单"
        findViewById<TextView>(R.id.topBar_right_button).visibility = View.VISIBLE
        findViewById<TextView>(R.id.topBar_right_button).text = "添加商品"

        // Stays hidden until setTotal finds goods whose prices may be shown.
        findViewById<LinearLayout>(R.id.total_price_area).visibility = View.GONE

        val intent = this.intent
        customer = intent.getSerializableExtra("user") as? ChannelRelationBean
        isEdit = intent.getBooleanExtra("isEdit", false)

        findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(this)
        orderGoodsListAdapter = MySpecialOrderGoodsListAdapter(this)
        findViewById<RecyclerView>(R.id.recyclerView).adapter = orderGoodsListAdapter
        findViewById<RecyclerView>(R.id.recyclerView).addItemDecoration(HorizontalDividerItemDecoration.Builder(this).color(getResColor(this, R.color.white)).size(30).build())


        //选择客户
        findViewById<EditText>(R.id.customName).onClick {
            onSelectCustomer()
        }
        //选择地址
        findViewById<EditText>(R.id.tv_address).onClick {
            onSelectAddress()
        }
        //添加商品
        findViewById<TextView>(R.id.topBar_right_button).onClick {
            onSelectGoods()
        }

        // 优先级

        findViewById<TextView>(R.id.tv_priority).text = "一般"

        findViewById<TextView>(R.id.tv_priority).onClick {
            onSelectPriority()
        }


        //提交订单
        findViewById<TextView>(R.id.bt_next).text = "提交"
        findViewById<TextView>(R.id.bt_next).onClick {
            onNext()
        }

        //促销弹框尺寸
        val layoutParams = findViewById<RelativeLayout>(R.id.rl_bag).layoutParams
        // Integer math on screen pixels; on a 1080×1920 screen the box is 864 wide and 960 high.
        layoutParams.width = UIUtils.getWidth(this) * 4 / 5
        layoutParams.height = UIUtils.getHeight(this) / 2

        //促销信息
        findViewById<TextView>(R.id.tv_tag_cuxiao).visibility = View.GONE
        findViewById<TextView>(R.id.tv_tag_cuxiao).onClick {
            showCuxiaoInfo()
        }


        //新增时带入传入的客户并获取地址
        if (isAdd && customer != null) {
            // The bean goes into the tag so the address, goods and submit steps can use it;
            // memberId!! throws if the passed bean has no member id.
            findViewById<EditText>(R.id.customName).setText(customer?.storeName)
            findViewById<EditText>(R.id.customName).tag = customer
            customer?.let {
                chooseAddress(it.memberId!!)
            }
        }

        //编辑的时候  需要返显结果
        if (isEdit && customer != null) {
            findViewById<EditText>(R.id.customName).setText(customer?.storeName)
            findViewById<EditText>(R.id.customName).tag = customer
            // In edit mode the customer can't be changed, so the goods already tied to it stay
            // valid.
            findViewById<EditText>(R.id.customName).isEnabled = false
            customer?.let {
                chooseAddress(it.memberId!!)
            }
        }
    }

    /**
     * Shows an action sheet of three levels; the tapped position sets both the label and the
     * numeric priorityType, with higher levels getting larger numbers.
     */
    private fun onSelectPriority() {
        val valueList = arrayListOf("高", "中", "一般")
        var ss = valueList.toTypedArray()
        AlertView("优先级", null, "取消", null,
                ss, this, AlertView.Style.ActionSheet,
                OnItemClickListener { obj, position ->
                    when (position) {
                        0 -> {
                            findViewById<TextView>(R.id.tv_priority).text = valueList[position]
                            priorityType = 3
                        }
                        1 -> {
                            findViewById<TextView>(R.id.tv_priority).text = valueList[position]
                            priorityType = 2

                        }
                        2 -> {
                            findViewById<TextView>(R.id.tv_priority).text = valueList[position]
                            priorityType = 1
                        }
                    }
                }).show()
    }

    private fun onSelectCustomer() {
        // The chooser is named by its class name string, and its result comes back under
        // ALL_CUSTOMER_CHOOSE.
        startActivityForResult(Intent().setClassName(this, "com.dordanix.yuerduo.activity.constants.customer.AllCustomerChooseActivity"), ALL_CUSTOMER_CHOOSE)
    }

    /**
     * Needs a customer first; the chooser gets the customer's memberId as a string under
     * "customer".
     */
    private fun onSelectAddress() {
        if (findViewById<EditText>(R.id.customName).tag == null) {
            toast("请先选客户")
            return
        }

        val customer = findViewById<EditText>(R.id.customName).tag as ChannelRelationBean
        var intent = Intent(this, CustomerAddressChooseActivity::class.java)
        intent.putExtra("customer", customer.memberId.toString())
        startActivityForResult(intent, CustomerAddressChooseActivity.REQUEST_CODE)
    }

    private fun onSelectGoods() {
        if (findViewById<EditText>(R.id.customName).tag == null) {
            toast("请先选择客户")
            return
        }
        val customer = findViewById<EditText>(R.id.customName).tag as ChannelRelationBean
        val intent = Intent(this, GoodsSpecialChooseActivity::class.java)
        // Replaces memberId with channelMemberID on the tagged bean itself before it is passed on,
        // as onActivityResult also does.
        customer.memberId = customer.channelMemberID
        intent.putExtra("customer", customer)
        // Passes the current goods along with the customer.
        intent.putExtra("goodsList", orderGoodsListAdapter?.dataList)
        startActivityForResult(intent, GoodsSpecialChooseActivity.REQUEST_CODE)
    }

    /**
     * Checks run in order: address, then a non-empty goods list; checkGoodsNum must run before
     * onConformOrder so that no item is serialized with a zero count.
     */
    private fun onNext() {
        if (findViewById<EditText>(R.id.tv_address).tag == null) {
            toast("请先收货地址")
            return
        }
        if (orderGoodsListAdapter?.dataList!!.isEmpty()) {
            toast("请选择商品")
            return
        }
        checkGoodsNum()
        onConformOrder()
    }

    private fun onConformOrder() {
        val customer = findViewById<EditText>(R.id.customName).tag as ChannelRelationBean?
        val address = findViewById<EditText>(R.id.tv_address).tag as CustomerAddressBean
        val gson = Gson()
        // All values go as strings; goodsJson is the Gson form of the whole goods list, including
        // the fields setTotal copies into each item.
        val param = mapOf<String, String?>("buyerId" to "${customer?.memberId}", "addressId" to "${address.addressId}", "priority" to "" + priorityType, "goodsJson" to gson.toJson(orderGoodsListAdapter?.dataList))
        HttpCall.request(this, URLConstant.SAVE_SPECIAL_ORDER, param, object : GsonDialogHttpCallback<BaseBean>(this, "正在提交") {
            override fun onFailure(msg: String, errorCode: Int) {
                super.onFailure(msg, errorCode)
                // Both branches show the server message.
                when (errorCode) {
                    5 -> toast(msg)
                    else -> toast(msg)
                }
            }

            override fun onSuccess(result: ResultHolder<BaseBean>) {
                super.onSuccess(result)
                toast("提交成功")
                // Tells the caller that an order was saved before this screen closes.
                setResult(Activity.RESULT_OK)
                this@MySpecialOrderAddActivity.finish()
            }

        })
    }

    /**
     * Removes the given bean by equality and refreshes the totals; the list is unchanged when the
     * bean isn't found.
     */
    fun deleteCartGoods(goodsBean: GoodsSpecialBean) {
        val indexOf = orderGoodsListAdapter?.dataList?.indexOf(goodsBean)
        if (indexOf != -1) {
            orderGoodsListAdapter?.dataList?.removeAt(indexOf ?: 0)
            orderGoodsListAdapter?.notifyItemRemoved(indexOf ?: 0)
            setTotal()
        }
    }



    /**
     * Sums payPrice × count over all goods, e.g. items at 12.5 × 2 and 3.0 × 1 give ￥28.00, and
     * copies unit, count and description into the fields each item exposes for them.
     */
    fun setTotal() {
        val dataList: List<GoodsSpecialBean> = orderGoodsListAdapter!!.dataList

        var totalPrice: Double = 0.0
        var totalNum: Int = 0


        dataList.forEach {
            totalPrice += (it.goodsPayPrice * it.count)
            totalNum += it.count
            //同步单位、数量和规格
            it.unit = it.currenctUnit
            it.setGoodsNum(it.count)
            it.setSpecInfo(it.description)
        }

        // Shows two decimals with a ￥ prefix.
        findViewById<TextView>(R.id.tv_price_total).text = String.format("￥%.2f",totalPrice)

        // Only the first item's hidePrice decides whether the total is shown; an empty list always
        // hides it.
        if (dataList.isNotEmpty() && dataList[0].hidePrice != true) {
            findViewById<LinearLayout>(R.id.total_price_area).visibility = View.VISIBLE
        } else {
            findViewById<LinearLayout>(R.id.total_price_area).visibility = View.GONE
        }


    }

    /**
     * Raises each zero count to 1 and redraws the list so that the display matches what will be
     * sent.
     */
    fun checkGoodsNum() {
        val dataList: MutableList<GoodsSpecialBean> = orderGoodsListAdapter!!.dataList
        dataList.forEach {
            if (it.count == 0) {
                it.count = 1
            }
        }
        orderGoodsListAdapter?.notifyDataSetChanged()
    }


    /**
     * Asks for the first page of 20 addresses of the member, with "OA" set to "1", and takes the
     * first returned entry as the default address.
     */
    private fun chooseAddress(memberId: Int) {
        var params = hashMapOf<String, String>()
        params.put("OA", "1")
        params.put("pageNo", "1")
        params.put("pageSize", "20")
        params.put("memberId", memberId.toString())

        HttpCall.request(this@MySpecialOrderAddActivity, URLConstant.MANAGER_ADDRESS, params, object : GsonHttpCallback<CustomerAddressBean>() {
            override fun onSuccess(result: ResultHolder<CustomerAddressBean>) {
                val addressList = result.dataList
                if (addressList != null && addressList.size > 0) {
                    var defaultAddress = addressList[0]
                    findViewById<EditText>(R.id.tv_address).text = Editable.Factory.getInstance().newEditable(defaultAddress.areaInfo + defaultAddress.address)
                    findViewById<EditText>(R.id.tv_address).tag = defaultAddress
                } else {
                    // An empty result clears both text and tag, so onNext will ask for an address.
                    findViewById<EditText>(R.id.tv_address).text = Editable.Factory.getInstance().newEditable("")
                    findViewById<EditText>(R.id.tv_address).tag = null
                }
            }

            // On failure the address field is cleared, so an address must be picked by hand.
            override fun onFailure(msg: String, errorCode: Int) {
                findViewById<EditText>(R.id.tv_address).text = Editable.Factory.getInstance().newEditable("")
                findViewById<EditText>(R.id.tv_address).tag = null
                toast("获取地址失败，请手动选择")
            }

        })
    }

    /**
     * An explicit info string takes precedence over the chosen customer's promotionPolicyStr; with
     * neither, the box is empty. The text is rendered as HTML.
     */
    fun showCuxiaoInfo(info: String? = null) {
        // Set before the fade-in so that an earlier fade-out, ending after this, leaves the views
        // visible.
        isShow = true
        findViewById<RelativeLayout>(R.id.rl_cuxiao).visibility = View.VISIBLE
        findViewById<RelativeLayout>(R.id.maskView).visibility = View.VISIBLE
        val customer = findViewById<EditText>(R.id.customName).tag as ChannelRelationBean?
        findViewById<TextView>(R.id.tv_cuxiao_content).text = Html.fromHtml(info ?: customer?.promotionPolicyStr ?: "")

        findViewById<RelativeLayout>(R.id.rl_cuxiao).animate().scaleX(1f).scaleY(1f).alpha(1f).start()
        findViewById<RelativeLayout>(R.id.maskView).animate().alpha(1f).start()

        // Each call sets the click handlers again, replacing the previous ones, and both close
        // paths clear isShow first so the fade-out may hide the views.
        findViewById<TextView>(R.id.btn_ok_cuxiao).onClick {
            this@MySpecialOrderAddActivity.isShow = false
            animateEnd()
        }
        findViewById<RelativeLayout>(R.id.maskView).onClick {
            isShow = false
            animateEnd()
        }

    }

    /**
     * Fades out and shrinks the popups and the mask; views are set to GONE only after the mask's
     * fade ends.
     */
    private fun animateEnd() {
        // rl_bag (the gift-bag popup) is never shown on this screen; shrinking it here is harmless.
        findViewById<RelativeLayout>(R.id.rl_bag).animate().scaleX(0f).scaleY(0f).alpha(0f).start()
        findViewById<RelativeLayout>(R.id.rl_cuxiao).animate().scaleX(0f).scaleY(0f).alpha(0f).start()
        findViewById<RelativeLayout>(R.id.maskView).animate().alpha(0f).setListener(object : Animator.AnimatorListener {
            override fun onAnimationRepeat(animation: Animator?) {

            }

            override fun onAnimationEnd(animation: Animator?) {
                // The mask reuses its animator, so this listener can also fire after the fade-in
                // from showCuxiaoInfo; isShow being true then keeps everything visible.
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
        // While the mask is shown, any key, the back key included, closes the popup and is
        // consumed instead of leaving the screen.
        if (findViewById<RelativeLayout>(R.id.maskView).visibility == View.VISIBLE) {
            isShow = false
            animateEnd()
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled choosers change nothing.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == ALL_CUSTOMER_CHOOSE) {
                val customer = data?.getSerializableExtra("customer") as ChannelRelationBean
                findViewById<EditText>(R.id.customName).setText(customer.channelCompanyName)
                // The channel member id becomes memberId for the address lookup and for the
                // buyerId sent on submit.
                customer.memberId = customer.channelMemberID
                findViewById<EditText>(R.id.customName).tag = customer

                chooseAddress(customer.memberId)
                // Goods belong to the previous customer, so the list is cleared; the setTotal
                // below then hides the total area.
                orderGoodsListAdapter?.dataList?.clear()
                orderGoodsListAdapter?.notifyDataSetChanged()

                if (customer.havePromotionPolicy) {
                    //有促销政策
                    findViewById<TextView>(R.id.tv_tag_cuxiao).visibility = View.VISIBLE
                } else {
                    findViewById<TextView>(R.id.tv_tag_cuxiao).visibility = View.GONE
                }
                setTotal()
            } else if (requestCode == GoodsSpecialChooseActivity.REQUEST_CODE) {

                var goodsList = data?.getSerializableExtra("goodsList") as ArrayList<GoodsSpecialBean>

                if (goodsList.size > 0) {
                    orderGoodsListAdapter?.dataList?.addAll(goodsList)
                    // Start index is computed after addAll: with 3 items present and 2 added, size
                    // is 5 and the inserted range is 3..4.
                    orderGoodsListAdapter?.notifyItemRangeInserted((orderGoodsListAdapter?.dataList?.size ?: 0) - goodsList.size, goodsList.size)
                    setTotal()
                }
            } else if (requestCode == CustomerAddressChooseActivity.REQUEST_CODE) {
                // A picked address replaces any default that chooseAddress set.
                val customerAddressBean = data?.getSerializableExtra("address") as CustomerAddressBean
                findViewById<EditText>(R.id.tv_address).setText(customerAddressBean.areaInfo + customerAddressBean.address)
                findViewById<EditText>(R.id.tv_address).tag = customerAddressBean
            } else if (requestCode == REQUESTCODE) {
                setResult(Activity.RESULT_OK)
                finish()
            }

        }

    }

    /**
     * Request code for the customer chooser, matched in onActivityResult.
     */
    companion object {
        /** AllCustomerChooseActivity.REQUEST_CODE; the chooser is started by name so this screen builds without it. */
        const val ALL_CUSTOMER_CHOOSE = 1001
    }
}
