package com.dordanix.yuerduo.activity.goods

import android.animation.Animator
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.text.Editable
import android.text.Html
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.View
import com.dordanix.yuerduo.R
import com.dordanix.yuerduo.activity.BaseActivity
import com.dordanix.yuerduo.bean.CustomerBean
import com.dordanix.yuerduo.bean.GoodsBean
import com.dordanix.yuerduo.constant.URLConstant
import com.dordanix.yuerduo.net.GsonDialogHttpCallback
import com.dordanix.yuerduo.net.HttpCall
import com.dordanix.yuerduo.net.ResultHolder
import com.dordanix.yuerduo.util.SystemEnv
import com.dordanix.yuerduo.util.UIUtils
import kotlinx.android.synthetic.main.activity_goods_choose.*
import org.jetbrains.anko.onClick
import org.jetbrains.anko.toast
import java.io.Serializable

/**
 * Goods picker: the customer's goods (CustomerGoods) minus those already in the cart ("goodsList"), searchable by
 * name; "确认" returns the ticked rows as "goodsList". Gift-bag, special-price and promotion details open as popups.
 */
class GoodsChooseActivity : BaseActivity() {
    private val adapter = GoodsChooseListAdapter()
    private var beanList: List<GoodsBean> = ArrayList()
    private var isShow = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_goods_choose)
        topBar_title.text = "选择商品"
        topBar_right_button.visibility = View.VISIBLE
        topBar_right_button.text = "确认"
        topBar_right_button.onClick { sure() }
        rl_bag.layoutParams.width = UIUtils.getWidth(this) * 4 / 5
        rl_bag.layoutParams.height = UIUtils.getHeight(this) / 2
        val customer = intent.getSerializableExtra("customer") as? CustomerBean
        if (customer == null) {
            toast("请先选择客户")
            finish()
            return
        }
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = adapter
        bt_reRequest.onClick {
            bt_reRequest.visibility = View.GONE
            load(customer)
        }
        searchBarMask.onClick { searchBarMask.visibility = View.GONE }
        et_search.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                val key = s?.toString() ?: ""
                adapter.dataList = if (key.isEmpty()) beanList else beanList.filter { it.goodsName?.contains(key) == true }
                adapter.notifyDataSetChanged()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })
        load(customer)
    }

    private fun load(customer: CustomerBean) {
        val login = SystemEnv.getLogin(this)
        val params = hashMapOf("memberId" to customer.memberId.toString(), "storeId" to login.storeId.toString(),
                "loginId" to login.memberId.toString(), "memberType" to (customer.memberType?.toString() ?: ""),
                "orderType" to if (intent.getBooleanExtra("isCarSale", false)) "2" else "", "pagesize" to "-1", "pageno" to "1")
        if (intent.getIntExtra("showGiftBag", 1) == 0) {
            params["showGiftBag"] = "0"
            params["memberType"] = "1"
        }
        HttpCall.request(this, URLConstant.CustomerGoods, params, object : GsonDialogHttpCallback<GoodsBean>(this, "加载中...") {
            override fun onFailure(msg: String, errorCode: Int) {
                super.onFailure(msg, errorCode)
                bt_reRequest.visibility = View.VISIBLE
                tv_load.visibility = View.VISIBLE
                tv_load.text = msg
            }

            override fun onSuccess(result: ResultHolder<GoodsBean>) {
                super.onSuccess(result)
                val inCart = intent.getSerializableExtra("goodsList") as? List<*> ?: emptyList<Any>()
                beanList = result.dataList.orEmpty().filter { it !in inCart }
                adapter.dataList = beanList
                adapter.notifyDataSetChanged()
                tv_load.visibility = if (beanList.isEmpty()) View.VISIBLE else View.GONE
                tv_load.text = "没有数据"
            }
        })
    }

    private fun sure() {
        val intent = Intent()
        intent.putExtra("goodsList", ArrayList(beanList.filter { it.checked }) as Serializable)
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    fun showBagGoods(goodsBean: GoodsBean) {
        isShow = true
        rl_bag.visibility = View.VISIBLE
        maskView.visibility = View.VISIBLE
        ll_bag_info.visibility = if (goodsBean.bag) View.VISIBLE else View.GONE
        if (goodsBean.bag) {
            tv_title_bag.text = "礼包详情"
            tv_numRremaining_bagInfo.text = String.format("余量:%d%s", goodsBean.numRremaining, goodsBean.currenctUnit ?: "")
            tv_expirationDate_bagInfo.text = String.format("截止:%s", goodsBean.expirationDate ?: "")
        }
        ll_special_info.visibility = if (goodsBean.specialPrice) View.VISIBLE else View.GONE
        if (goodsBean.specialPrice) {
            tv_title_bag.text = "特价详情"
            tv_specialPrice_info.text = String.format("特价：￥%.2f", goodsBean.goodsSpecialPrice)
            tv_goodsPrice_info.visibility = if (goodsBean.goodsStorePrice == 0.0) View.GONE else View.VISIBLE
            tv_goodsPrice_info.text = String.format("原价：￥%.2f", goodsBean.goodsStorePrice)
            tv_numRremaining_info.text = String.format("余量：%d%s", goodsBean.numRremaining, goodsBean.currenctUnit ?: "")
            tv_expirationDate_info.text = String.format("截止：%s", goodsBean.expirationDate ?: "")
        }
        rl_bag.animate().scaleX(1f).scaleY(1f).alpha(1f).start()
        maskView.animate().alpha(1f).start()
        recyclerView_bag.layoutManager = LinearLayoutManager(this)
        val bagAdapter = BagListAdapter()
        bagAdapter.dataList = goodsBean.giftGoodsList ?: ArrayList()
        recyclerView_bag.adapter = bagAdapter
        btn_ok.onClick { close() }
        maskView.onClick { close() }
    }

    fun showCuxiaoInfo(goodsBean: GoodsBean) {
        isShow = true
        rl_cuxiao.visibility = View.VISIBLE
        maskView.visibility = View.VISIBLE
        tv_cuxiao_content.text = Html.fromHtml(goodsBean.promotionPolicyStr ?: "")
        rl_cuxiao.animate().scaleX(1f).scaleY(1f).alpha(1f).start()
        maskView.animate().alpha(1f).start()
        btn_ok_cuxiao.onClick { close() }
        maskView.onClick { close() }
    }

    private fun close() {
        isShow = false
        rl_bag.animate().scaleX(0f).scaleY(0f).alpha(0f).start()
        rl_cuxiao.animate().scaleX(0f).scaleY(0f).alpha(0f).start()
        maskView.animate().alpha(0f).setListener(object : Animator.AnimatorListener {
            override fun onAnimationEnd(animation: Animator?) {
                if (!isShow) {
                    rl_bag.visibility = View.GONE
                    rl_cuxiao.visibility = View.GONE
                    maskView.visibility = View.GONE
                }
            }

            override fun onAnimationStart(animation: Animator?) {
            }

            override fun onAnimationRepeat(animation: Animator?) {
            }

            override fun onAnimationCancel(animation: Animator?) {
            }
        }).start()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (maskView.visibility == View.VISIBLE) {
            close()
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    companion object {
        const val REQUEST_CODE = 1003
    }
}
