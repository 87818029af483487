/*
 * Builds and submits a stock-return order for one selected staff member. The staff member is
 * picked in StaffChooseActivity and stored in the tag of customName. Goods are then picked in
 * DealerReturnStorageGoodsChooseActivity and appended to the adapter's dataList, which holds every
 * order line. Both results arrive in onActivityResult, and each change to the list is followed by
 * setTotal to refresh the quantity count. Goods can only be chosen after a staff member, and
 * choosing a staff member again empties the list. onNext validates the order, and saveOrder posts
 * it, returning RESULT_OK and finishing on success.
 */
package com.dordanix.yuerduo.activity.dealerOrder

import android.animation.Animator
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.KeyEvent
import android.view.View
import com.google.gson.Gson
import com.dordanix.yuerduo.R
import com.dordanix.yuerduo.activity.BaseActivity
import com.dordanix.yuerduo.bean.BaseBean
import com.dordanix.yuerduo.bean.DealerReturnStorageGoodsBean
import com.dordanix.yuerduo.bean.ItineraryStaffBean
import com.dordanix.yuerduo.constant.URLConstant
import com.dordanix.yuerduo.extention.getResColor
import com.dordanix.yuerduo.net.GsonDialogHttpCallback
import com.dordanix.yuerduo.net.HttpCall
import com.dordanix.yuerduo.net.ResultHolder
import com.dordanix.yuerduo.util.UIUtils
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration
import kotlinx.android.synthetic.main.activity_dealer_send_order_add.*
import org.jetbrains.anko.onClick
import org.jetbrains.anko.startActivityForResult
import org.jetbrains.anko.toast

class DealerReturnStorageAddActivity : BaseActivity() {

    /**
     * The end listener in animateEnd hides the panels only while this is false, so a show that
     * begins during the fade keeps them on screen.
     */
    var isShow = false
    /**
     * When a result with this request code comes back as RESULT_OK, this screen also returns
     * RESULT_OK and closes.
     */
    var REQUESTCODE = 10030

    /**
     * The adapter's dataList is the one list of order lines used for display, totals, the chooser
     * extra and the saved payload.
     */
    private var orderGoodsListAdapter: DealerReturnStorageAddAdapter? = null

    var customer: ItineraryStaffBean? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_dealer_send_order_add)
        topBar_title.text = "新增退库单"

        topBar_right_button.visibility = View.VISIBLE
        topBar_right_button.text = "添加商品"

        recyclerView.layoutManager = LinearLayoutManager(this)
        // The adapter receives this activity, which exposes deleteCartGoods and setTotal.
        orderGoodsListAdapter = DealerReturnStorageAddAdapter(this)
        recyclerView.adapter = orderGoodsListAdapter
        // Adds a 30-pixel white gap between rows.
        recyclerView.addItemDecoration(
                HorizontalDividerItemDecoration.Builder(this)
                        .color(getResColor(this, R.color.white))
                        .size(30)
                        .build()
        )

        topBar_right_button.onClick {
            onSelectGoods()
        }

        customName.onClick {
            onSelectCustomer()
        }

        layoutTag1.text = "退库人"

        bt_next.onClick {
            onNext()
        }


        // The layout params object is changed in place before the first layout. On a 1080×1920
        // screen this gives 864×960.
        val layoutParams = rl_bag.layoutParams
        layoutParams.width = UIUtils.getWidth(this) * 4 / 5
        layoutParams.height = UIUtils.getHeight(this) / 2

        // Price fields stay hidden, so the footer shows only the quantity total; setTotal hides
        // them again on every refresh.
        tv_tag_cuxiao.visibility = View.GONE
        tv_price_total.visibility = View.GONE
        textView3.visibility = View.GONE

    }


    private fun onSelectCustomer() {
        startActivityForResult<StaffChooseActivity>(StaffChooseActivity.REQUEST_CODE)
    }


    private fun onSelectGoods() {
        // The tag is set only after a staff member is chosen, so a nullable cast of an empty tag
        // gives null here.
        val customer = customName.tag as ItineraryStaffBean?

        if (customer == null) {
            toast("请先选择提货人")
            return
        }

        val intent = Intent(this, DealerReturnStorageGoodsChooseActivity::class.java)
        intent.putExtra("customer", customer)
        // Passes the lines already in the order to the chooser.
        intent.putExtra("goodsList", orderGoodsListAdapter?.dataList)
        startActivityForResult(intent, DealerReturnStorageGoodsChooseActivity.REQUEST_CODE)
    }

    private fun onNext() {
        val customer = customName.tag as ItineraryStaffBean?
        if (customer == null) {
            toast("请先选择客户")
            return
        }
        // The adapter is created in onCreate, so the forced unwrap relies on onCreate having run.
        if (orderGoodsListAdapter?.dataList!!.isEmpty()) {
            toast("请选择商品")
            return
        }

        saveOrder(customer, orderGoodsListAdapter?.dataList!!)
    }

    private fun saveOrder(customer: ItineraryStaffBean?, goodList: ArrayList<DealerReturnStorageGoodsBean>) {

        // Each staff field is turned into a string with toString, and the goods lines are sent as
        // one Gson JSON array under goodsList.
        val params = mapOf<String, String>("returnPersonId" to customer?.staffId.toString(),
                "returnPersonName" to customer?.staffName.toString() as String,
                "returnPersonPhone" to customer?.phonenum.toString(),
                "goodsList" to Gson().toJson(goodList))

        // The callback shows a loading dialog during the request; on failure it shows the server
        // message as a toast.
        HttpCall.request(this,
                URLConstant.GET_DEAlER_RETURN_STORAGE_SAVE_DATA,
                params,
                object : GsonDialogHttpCallback<BaseBean>(this, "加载中...") {

                    override fun onFailure(msg: String, errorCode: Int) {
                        super.onFailure(msg, errorCode)
                        toast(msg)
                    }

                    override fun onSuccess(result: ResultHolder<BaseBean>) {
                        super.onSuccess(result)

                        toast("保存成功")

                        this@DealerReturnStorageAddActivity.setResult(Activity.RESULT_OK)
                        finish()

                    }

                })
    }

    fun deleteCartGoods(goodsBean: DealerReturnStorageGoodsBean) {
        // indexOf returns -1 for a bean that is not in the list, so nothing is removed. Otherwise
        // the same index is used for the removal and the notification, which keeps the adapter and
        // the rows in step.
        var i = orderGoodsListAdapter?.dataList?.indexOf(goodsBean)

        if (i != -1) {
            orderGoodsListAdapter?.dataList?.removeAt(i ?: 0)
            orderGoodsListAdapter?.notifyItemRemoved(i ?: 0)

            setTotal()
        }
    }


    fun setTotal() {
        // Adds the pack and base quantities of every line into one count. For example, lines (2
        // packs, 3 base) and (1, 0) show 6.
        var num = 0
        for (goods in orderGoodsListAdapter?.dataList!!) {
            num += goods.packUnitNum + goods.baseUnitNum
        }

        tv_num_total.setText(num.toString())
        tv_price_total.visibility = View.GONE
        textView3.visibility = View.GONE
    }

    /**
     * 隐藏菜单
     */
    private fun animateEnd() {
        // Shrinks and fades both panels while the mask fades. Setting them to GONE waits for the
        // mask animation to end.
        rl_bag.animate()
                .scaleX(0.0f)
                .scaleY(0.0f)
                .alpha(0.0f)
                .start()

        rl_cuxiao.animate()
                .scaleX(0.0f)
                .scaleY(0.0f)
                .alpha(0.0f)
                .start()

        maskView.animate()
                .alpha(0.0f)
                .setListener(object : Animator.AnimatorListener {
                    override fun onAnimationRepeat(animation: Animator?) {

                    }

                    override fun onAnimationEnd(animation: Animator?) {
                        if (!isShow) {
                            rl_bag.visibility = View.GONE
                            rl_cuxiao.visibility = View.GONE
                            maskView.visibility = View.GONE
                        }
                    }

                    override fun onAnimationCancel(animation: Animator?) {

                    }

                    override fun onAnimationStart(animation: Animator?) {

                    }
                })
                .start()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // While the mask is visible, any key closes the panels and is consumed; otherwise normal
        // key handling applies.
        if (maskView.visibility == View.VISIBLE) {
            isShow = false
            animateEnd()

            return true
        }

        return super.onKeyDown(keyCode, event)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == DealerReturnStorageGoodsChooseActivity.REQUEST_CODE) {
                // New lines go after the existing ones. For example, with 3 lines already present,
                // adding 2 notifies an insert at positions 3–4.
                val goodsList = data?.getSerializableExtra("goodsList") as ArrayList<DealerReturnStorageGoodsBean>
                if (goodsList.size > 0) {
                    val insertStart = orderGoodsListAdapter?.dataList?.size ?: 0
                    orderGoodsListAdapter?.dataList?.addAll(goodsList)
                    orderGoodsListAdapter?.notifyItemRangeInserted(insertStart, goodsList.size)

                    setTotal()
                }
            } else if (requestCode == StaffChooseActivity.REQUEST_CODE) {
                // A new staff member replaces the tag and phone number. Lines chosen for the
                // previous staff member are dropped and the total goes back to 0.
                val customer = data?.getSerializableExtra("customer") as ItineraryStaffBean
                customName.setText(customer.staffName)
                customName.tag = customer
                tv_telphone.setText(customer.phonenum)

                orderGoodsListAdapter?.dataList?.clear()
                orderGoodsListAdapter?.notifyDataSetChanged()

                setTotal()
            }else if (requestCode ===REQUESTCODE) {
                // Passes the child's success up to this screen's caller.
                setResult(RESULT_OK)
                finish()
            }
        }
    }
}
