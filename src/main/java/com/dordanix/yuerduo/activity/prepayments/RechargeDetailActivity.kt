/*
 * Shows one recharge record on screen. onCreate reads the RechargeBean passed in the launching
 * intent under the key "data", and initView copies its fields into the layout's text views,
 * putting fallback text in place of blank values.
 */
package com.dordanix.yuerduo.activity.prepayments

import android.os.Bundle
import android.widget.TextView

import com.dordanix.yuerduo.R
import com.dordanix.yuerduo.activity.BaseActivity
import com.dordanix.yuerduo.bean.RechargeBean

class RechargeDetailActivity : BaseActivity(){
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.layout_recharge_detail)
        findViewById<TextView>(R.id.topBar_title).text = "充值详情"
        // The "data" extra must be a RechargeBean. If it is missing or of another type, this cast
        // throws and the screen fails to open.
        var bean: RechargeBean  = intent.getSerializableExtra("data") as RechargeBean

        initView(bean)
    }


    private fun initView(bean: RechargeBean) {
        //联系人
        findViewById<TextView>(R.id.tv_contactsName).text = if (null !== bean.accountName && !(bean.accountName as String).isEmpty()) bean.accountName else "暂无"
        //备注
        findViewById<TextView>(R.id.tv_receiptMemo).text = if (null !== bean.memo && !(bean.memo as String).isEmpty()) bean.memo else "暂无"
        //操作人
        findViewById<TextView>(R.id.tv_receiptCreator).text = if (null !== bean.creater && !(bean.creater as String).isEmpty()) bean.creater  as CharSequence else ""
        //支付方式
        findViewById<TextView>(R.id.tv_receiptMethod).text = bean.digestReason ?: ""
        //充值金额
        findViewById<TextView>(R.id.tv_receiptAmount).text= "￥" + String.format("%.2f", bean.amount)
        //收款时间
        findViewById<TextView>(R.id.tv_collectionTime).text = bean.createtimeStr ?: ""

        // Only the exact string "1" counts as overdue. Any other value, including null, shows
        // "未超期".
        if ("1".equals(bean.overDue)) {
            findViewById<TextView>(R.id.tv_timeOut).text = "超期"
        } else {
            findViewById<TextView>(R.id.tv_timeOut).text = "未超期"
        }
    }


}
