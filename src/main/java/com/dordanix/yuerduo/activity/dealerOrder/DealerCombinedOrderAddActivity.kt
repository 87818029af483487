/*
 * Lets a user pick a pickup staff member, loads that person's existing distribution documents into
 * a list and shows a running count and price total for the selected documents. Choosing staff goes
 * through StaffChooseActivity, and its result leads to getOrderGoodInfo, which fills the adapter
 * and calls setTotal. The chosen staff is kept in the name field's tag, and onNext reads it there.
 * onNext needs both that tag and a non-empty selectedList before it opens the goods screen, and an
 * OK result from that screen closes this activity too. A popup bag panel over a mask view is
 * hidden by animateEnd, which onKeyDown triggers.
 */
package com.dordanix.yuerduo.activity.dealerOrder

import android.animation.Animator
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.KeyEvent
import android.view.View
import android.widget.EditText
import android.widget.RelativeLayout
import android.widget.TextView
import com.dordanix.yuerduo.R
import com.dordanix.yuerduo.activity.BaseActivity
import com.dordanix.yuerduo.bean.CombinedOrderBean
import com.dordanix.yuerduo.bean.ItineraryStaffBean
import com.dordanix.yuerduo.constant.URLConstant
import com.dordanix.yuerduo.extention.getResColor
import com.dordanix.yuerduo.net.GsonDialogHttpCallback
import com.dordanix.yuerduo.net.HttpCall
import com.dordanix.yuerduo.net.ResultHolder
import com.dordanix.yuerduo.util.UIUtils
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration
import org.jetbrains.anko.onClick
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.startActivityForResult
import org.jetbrains.anko.toast

class DealerCombinedOrderAddActivity : BaseActivity() {
    var customer: ItineraryStaffBean? = null
    /**
     * Documents chosen for combining. setTotal sums this list and onNext forwards it, but the
     * adapter's dataList is a separate list.
     */
    val selectedList by lazy { arrayListOf<CombinedOrderBean>() }  //购物车集合
    var totalPriceAmount: Double = 0.toDouble()
    var REQUESTCODE = 10030
    /**
     * Request code for DealerCombinedOrderAddGoodActivity. An OK result for it makes this activity
     * finish with OK as well.
     */
    var ADDREQUESTCODE = 10040
    private var orderGoodsListAdapter: DealerCombinedOrderAddAdapter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_dealer_combined_order_add)
        findViewById<TextView>(R.id.topBar_title).text = "合单发货"
        findViewById<TextView>(R.id.topBar_right_button).visibility = View.VISIBLE
        findViewById<TextView>(R.id.topBar_right_button).text = "合单申请"

        findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(this)
        orderGoodsListAdapter = DealerCombinedOrderAddAdapter(this)
        findViewById<RecyclerView>(R.id.recyclerView).adapter = orderGoodsListAdapter
        // Adds a 30-pixel white gap between list rows.
        findViewById<RecyclerView>(R.id.recyclerView).addItemDecoration(HorizontalDividerItemDecoration.Builder(this)
                .color(getResColor(this, R.color.white))
                .size(30)
                .build())
        findViewById<TextView>(R.id.topBar_right_button).onClick {
            startActivity<CombinedOrderApplicationActivity>()
        }
        findViewById<EditText>(R.id.customName).onClick {
            onSelectCustomer()
        }
        findViewById<TextView>(R.id.bt_next).onClick {
            onNext()
        }
        // 初始化购物车弹框
        val layoutParams = findViewById<RelativeLayout>(R.id.rl_bag).layoutParams
        // Sizes the bag popup to 4/5 of the screen width and half its height, so a 1080x1920
        // screen gives 864x960.
        layoutParams.width = UIUtils.getWidth(this) * 4 / 5
        layoutParams.height = UIUtils.getHeight(this) / 2
        findViewById<TextView>(R.id.tv_tag_cuxiao).visibility = View.GONE
    }

    /**
     * 选择提货人
     */
    private fun onSelectCustomer() {
        startActivityForResult<StaffChooseActivity>(StaffChooseActivity.REQUEST_CODE, "selectType" to "2")
    }

    //下一步跳转
    private fun onNext() {
        // The staff is read back from the field's tag, which onActivityResult sets. Typing in the
        // field alone never sets it.
        val customer = findViewById<EditText>(R.id.customName).tag as ItineraryStaffBean?
        if (customer == null) {
            toast("请先选择提货人")
            return
        }
        if (selectedList.size < 1) {
            toast("请选择单据")
            return
        }
        // Passes the selected documents, the staff and type 1 to the goods screen. The result
        // comes back under ADDREQUESTCODE.
        startActivityForResult<DealerCombinedOrderAddGoodActivity>(ADDREQUESTCODE, "selectedList" to selectedList, "staff" to findViewById<EditText>(R.id.customName).tag as ItineraryStaffBean, "type" to 1)
    }


    // 从购物中删除商品
    fun deleteCartGoods(goodsBean: CombinedOrderBean) {
        // 移除勾选的
        val indexOf = orderGoodsListAdapter?.dataList?.indexOf(goodsBean)
        // Removes the row only from the adapter's list. The footer is then recomputed from
        // selectedList, so it changes only if that list holds other values.
        if (indexOf != -1) {
            orderGoodsListAdapter?.dataList?.removeAt(indexOf ?: 0)
            orderGoodsListAdapter?.notifyItemRemoved(indexOf ?: 0)
            setTotal()
        }
    }
    fun setTotal(){
        var packingNum =""
        var boxUnitNum = 0//箱
        var packingUnitNum = 0//件
        var totalPrice:Double = 0.0
        selectedList.forEach {
            totalPrice += it.totalAmount?: 0.0
            // Sums packing-unit plus base-unit counts for goodsType "1" children. If
            // packingUnitGoodsNum is null, that child adds 0 even when it has a base count.
            val num1 = it.distributionInvoiceChilds?.sumBy { if("1" == it.goodsType) it.packingUnitGoodsNum?.plus(it.baseUnitGoodsNum?:0)?:0 else 0 }
            // Sums the same counts for every other goodsType. For example, one type "1" child with
            // 2+3 and one other child with 4+0 gives a label of "5+4".
            val num2 = it.distributionInvoiceChilds?.sumBy { if("1" != it.goodsType) it.packingUnitGoodsNum?.plus(it.baseUnitGoodsNum?:0)?:0 else 0 }
            if (num1 != null) {
                boxUnitNum += num1
            }
            if (num2 != null) {
                packingUnitNum += num2
            }
        }
        // Label format is "<type 1 total>+<other total>". With no selected documents it reads
        // "0+0" and a price of ￥0.00.
        packingNum+=boxUnitNum.toString()+"+"+packingUnitNum.toString()
        findViewById<TextView>(R.id.tv_num_total).text = "已选：" + packingNum + "件" + "  " + "合计：" + String.format("￥%.2f", totalPrice) + "元"

    }


    /**
     * Cleared before animateEnd runs. The fade-out listener hides the panels only if this is still
     * false when the animation ends.
     */
    var isShow: Boolean = false
    private fun animateEnd() {
        // Scales the bag and promo panels to zero while the mask fades. They stay in layout until
        // the mask animation ends.
        findViewById<RelativeLayout>(R.id.rl_bag).animate().scaleX(0f).scaleY(0f).alpha(0f).start()

        findViewById<RelativeLayout>(R.id.rl_cuxiao).animate().scaleX(0f).scaleY(0f).alpha(0f).start()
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

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Any key pressed while the mask is visible closes the popup and is consumed. Otherwise
        // the normal key handling runs.
        if (findViewById<RelativeLayout>(R.id.maskView).visibility == View.VISIBLE) {
            isShow = false
            animateEnd()
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    // 获取经销商已有的单据 合计的取上面计算的
    fun getOrderGoodInfo(bean: ItineraryStaffBean) {
        // The staff's id is the only request parameter. The callback shows a loading dialog with
        // the given text while the request runs.
        val params = mapOf<String, String?>(
                "staffId" to bean.staffId)

        HttpCall.request(this, URLConstant.GET_DISTRIBUTION_BY_DELIVERY_ID, params,
                object : GsonDialogHttpCallback<CombinedOrderBean>(this, "正在获取..") {
                    override fun onSuccess(result: ResultHolder<CombinedOrderBean>) {
                        super.onSuccess(result)
                        var list = result.dataList
                        // Replaces the adapter's rows with the returned list rather than appending
                        // to them.
                        orderGoodsListAdapter?.dataList = list
                        orderGoodsListAdapter?.notifyDataSetChanged()
                        // 计算已选
                        setTotal()
                    }

                    override fun onFailure(msg: String, errorCode: Int) {
                        super.onFailure(msg, errorCode)

                        toast(msg)
                    }
                })

    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == RESULT_OK) {
            if (requestCode == StaffChooseActivity.REQUEST_CODE) {
                val customer = data?.getSerializableExtra("customer") as ItineraryStaffBean
                findViewById<EditText>(R.id.customName).setText(customer.staffName)
                // The tag holds the whole staff bean so onNext can check it and pass it on. The
                // old selection is cleared because it belongs to the previous staff.
                findViewById<EditText>(R.id.customName).tag = customer
                selectedList.clear()
                findViewById<EditText>(R.id.tv_telphone).setText(customer.phonenum)
                // 获取已有单据
                getOrderGoodInfo(customer)
            } else if (requestCode == ADDREQUESTCODE) {
                setResult(RESULT_OK)
                finish()
            }
        }
    }
}
