/*
 * Shows the unpaged list of payment records loaded from GET_COLLECTION_LIST and lets the user pick
 * several to confirm in one request. The adapter adds and removes beans in selectedList and calls
 * onOrderChange after each tap, which rewrites the running total. The top-bar button sends the
 * current selection. A RESULT_OK return for ACTION_FINISH reloads the list.
 */
package com.dordanix.yuerduo.activity.dealerOrder

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView

import com.dordanix.yuerduo.R
import com.dordanix.yuerduo.activity.common.CommonDataListAdapter
import com.dordanix.yuerduo.activity.common.CommonListActivity
import com.dordanix.yuerduo.bean.BaseBean
import com.dordanix.yuerduo.bean.PaymentBean
import com.dordanix.yuerduo.constant.URLConstant
import com.dordanix.yuerduo.net.GsonDialogHttpCallback
import com.dordanix.yuerduo.net.HttpCall
import com.dordanix.yuerduo.net.ResultHolder

import org.jetbrains.anko._LinearLayout
import org.jetbrains.anko.layoutInflater
import org.jetbrains.anko.onClick
import org.jetbrains.anko.toast

class DealerCollectsPaymentListActivity : CommonListActivity<PaymentBean>() {

    override fun getTitle_2(): String = "代收货款"

    override fun getUrl(): String = URLConstant.GET_COLLECTION_LIST

    override fun getAdapter(): CommonDataListAdapter<PaymentBean, out RecyclerView.ViewHolder> {
        return DealerCollectsPaymentListAdapter(this)
    }

    override val hasSplitLine = true

    override fun getPaging() = false
    /**
     * Shared with DealerCollectsPaymentListAdapter, which toggles beans here with indexOf, so
     * membership depends on PaymentBean equality; the order follows tap order and sets the order
     * of serial numbers sent on commit.
     */
    val selectedList = ArrayList<PaymentBean>()


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        findViewById<TextView>(R.id.topBar_right_button).text = "确定"
        findViewById<TextView>(R.id.topBar_right_button).visibility = View.VISIBLE
        // Tapping the button sends the current selection.
        findViewById<TextView>(R.id.topBar_right_button).onClick {
           doCommit()
        }
    }

    private fun doCommit() {
        // An empty selection stops here with a prompt, so no request is made with an empty array.
        if (selectedList.isEmpty()){
            toast("请选择")
            return
        }
        // Serial numbers are joined into one comma-separated string; for example, beans with "A1"
        // and "B2" give "A1,B2", sent as the single value of collectionSnArray[].
        val  collectionSnArray = selectedList.map { (it.collectionSn) }.joinToString(",")
        val params = mapOf(
                "collectionSnArray[]" to collectionSnArray
        )
        HttpCall.request(this, URLConstant.GET_COLLECTION_ACK, params, object : GsonDialogHttpCallback<BaseBean>(this, "正在提交") {
            override fun onFailure(msg: String, errorCode: Int) {
                super.onFailure(msg, errorCode)
                    toast(msg)
            }

            // On success the caller gets RESULT_OK and this screen closes, so the list is not
            // reloaded here.
            override fun onSuccess(result: ResultHolder<BaseBean>) {
                super.onSuccess(result)
                toast("确认成功")
                setResult(Activity.RESULT_OK)
                finish()
            }

        })
    }


    override fun _LinearLayout.initBottomLayout() {
       val view = context.layoutInflater.inflate(R.layout.layout_dealer_collect_payment_select_bottom, null)
        addView(view)
    }


    /**
     * Recomputes the total from the whole selection each time instead of adjusting by the tapped
     * amount; for example, amounts 12.5 and 30 give 42.50, and an empty selection shows 0.00.
     */
    fun onOrderChange() {

        var sum = 0.00
        selectedList.forEach {
            sum += it.receiptAmount
        }

        findViewById<TextView>(R.id.tv_order_select_sum).run {
            text = "已选：" + "￥" + String.format("%.2f", sum) + "元"
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                // Only a RESULT_OK return for ACTION_FINISH reloads the list from the server;
                // other request codes are ignored.
                ACTION_FINISH ->
                    recyclerView.forceRefresh()
            }
        }
    }


    companion object {
        val ACTION_FINISH = 10060
    }


}
