/*
 * Shows the details of one lading application. It takes the application bean from the intent,
 * loads that application's delivery orders from the server and lists them as inflated rows.
 * onCreate checks the id and calls getData. getData's success callback stores the list and calls
 * init, which wires the cancel button and builds one row per order. A successful cancel returns
 * RESULT_OK and closes the screen. Rows open DeliveryDetailActivity only when the application's
 * state is not 1.
 */
package com.dordanix.yuerduo.activity.lading

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView

import com.dordanix.yuerduo.R
import com.dordanix.yuerduo.activity.BaseActivity
import com.dordanix.yuerduo.activity.order.DeliveryDetailActivity
import com.dordanix.yuerduo.bean.ApplicationGoodsOfLadingBean
import com.dordanix.yuerduo.bean.BaseBean
import com.dordanix.yuerduo.bean.DeliveryOrderBean
import com.dordanix.yuerduo.constant.URLConstant
import com.dordanix.yuerduo.net.GsonDialogHttpCallback
import com.dordanix.yuerduo.net.HttpCall
import com.dordanix.yuerduo.net.ResultHolder

import kotlinx.android.synthetic.main.activity_application_goods_of_lading_detail.*

import org.jetbrains.anko.onClick
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.toast

class ApplicationGoodsOfLadingDetailActivity : BaseActivity() {
    /**
     * Set only in getData's success callback. init reads it, so init must run after that callback.
     */
    private var dataBeanList: List<DeliveryOrderBean>? = null
    /**
     * Holds the most recently inflated row. Each loop pass in init replaces it.
     */
    var goodsView: View? = null
    var sn: ApplicationGoodsOfLadingBean? = null
    var activity = this

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_application_goods_of_lading_detail)
        topBar_title.text = intent.getStringExtra("title") ?: "提货单详情"
        sn = intent.getSerializableExtra("bean") as ApplicationGoodsOfLadingBean
        // An id that is null, empty or only whitespace closes the screen before any request is
        // sent.
        if (sn?.id == null || sn?.id.isNullOrBlank()) {
            toast("数据异常")
            finish()
            return
        }
        getData(sn?.id.toString())
    }

    private fun getData(id: String) {
        // The content stays hidden until data arrives. A failed load therefore shows only the
        // toast, and the content remains hidden.
        layout_content.visibility = View.GONE
        val param = mapOf("reId" to id)
        HttpCall.request(this, URLConstant.GOODS_LADING_APPLICATION_LIST_DETAIL, param, object : GsonDialogHttpCallback<DeliveryOrderBean>(this, "正在加载数据...") {
            override fun onSuccess(result: ResultHolder<DeliveryOrderBean>) {
                super.onSuccess(result)
                // If dataList is null, init still sets the cancel button but adds no rows.
                dataBeanList = result.dataList
                layout_content.visibility = View.VISIBLE
                init()
            }

            override fun onFailure(msg: String, errorCode: Int) {
                super.onFailure(msg, errorCode)
                toast(msg)
            }
        })
    }

    private fun cancelData(id: String) {
        val param = mapOf("reId" to id)
        HttpCall.request(this, URLConstant.GOODS_LADING_APPLICATION_CANCEL, param, object : GsonDialogHttpCallback<BaseBean>(this, "正在加载数据...") {
            override fun onSuccess(result: ResultHolder<BaseBean>) {
                super.onSuccess(result)
                toast("取消成功")
                // RESULT_OK tells the calling screen that the cancel succeeded, before this screen
                // finishes.
                setResult(Activity.RESULT_OK)
                finish()
            }

            override fun onFailure(msg: String, errorCode: Int) {
                super.onFailure(msg, errorCode)
                toast(msg)
            }
        })
    }

    //数据加载成功回调

    fun init() {
        // The cancel button is shown only while the application's state is 1.
        if (sn?.state == 1) {
            btn_cancel.visibility = View.VISIBLE
        } else {
            btn_cancel.visibility = View.GONE
        }
        btn_cancel.onClick {
            cancelData(sn?.id.toString())
        }
        val inflater = LayoutInflater.from(this)
        dataBeanList?.run {
            // Rows are added from last to first, so they appear in reverse server order. For a
            // list [A, B, C], the rows are added as C, B, A.
            for (i in this.indices.reversed()) {
                val bean = this[i]
                goodsView = inflater.inflate(R.layout.layout_application_goods_of_lading_detail_list_item, null)
                val viewHolder = LayoutViewHolder().apply {
                    tv_title = goodsView?.findViewById<View>(R.id.tv_title) as TextView?
                    tv_date = goodsView?.findViewById<View>(R.id.tv_date) as TextView?
                    tv_state = goodsView?.findViewById<View>(R.id.tv_state) as TextView?
                    tv_title_small = goodsView?.findViewById<View>(R.id.tv_title_small) as TextView?
                    tv_num = goodsView?.findViewById<View>(R.id.tv_num) as TextView?
                    tv_billcode = goodsView?.findViewById<View>(R.id.tv_billcode) as TextView?
                }
                viewHolder.tv_title?.text = bean.buyerName
                viewHolder.tv_title_small?.text = bean.sumNum.toString() + "件"
                // The date field is blanked, and the add time is shown in tv_num instead.
                viewHolder.tv_date?.text = ""
                viewHolder.tv_num?.text = bean.addTimeStr
                // The bill code view is hidden for every row.
                viewHolder.tv_billcode?.visibility = View.GONE
                // Status "20", and any code not listed here, leaves tv_state with whatever text
                // the layout gives it.
                when (bean.orderState) {
                    "20" -> {
                    }
                    "25" -> {
                        viewHolder.tv_state?.text = "部分发货"
                    }
                    "30" -> {
                        viewHolder.tv_state?.text = "已发货"
                    }
                    "50" ->
                        viewHolder.tv_state?.text = "发货中"
                    "60" -> viewHolder.tv_state?.text = "已送达"
                    "70" -> viewHolder.tv_state?.text = "已签收"
                    "80" -> viewHolder.tv_state?.text = "已取消"
                }
                // The row's tag carries its bean.
                goodsView?.tag = bean
                layout_goods_content.addView(goodsView)
                // Titles link to the delivery detail only when the application is not in state 1,
                // the same state that shows the cancel button.
                if (sn?.state != 1) {
                    viewHolder.tv_title?.onClick {
                        startActivity<DeliveryDetailActivity>("OrderBean" to bean)
                    }
                }
            }
        }
    }

    /**
     * Holds the six TextViews of one row. A new holder is built for each row and is not kept after
     * the loop.
     */
    private class LayoutViewHolder {
        internal var tv_billcode: TextView? = null
        internal var tv_date: TextView? = null
        internal var tv_num: TextView? = null
        internal var tv_state: TextView? = null
        internal var tv_title: TextView? = null
        internal var tv_title_small: TextView? = null
    }
}
