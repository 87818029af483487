/*
 * Shows the details of one collect-on-delivery receipt. onCreate inflates a single layout, reads a
 * CollectOnDeliveryBean from the launching intent and passes it to initView. initView picks one of
 * four fill routines by bean.type. The customer and chain routines fill the company, contact and
 * address rows. The staff and contractor routines hide the company and address rows, reveal the
 * department and gender rows, and put channelCompanyName into the contact-name field. Every
 * routine works on views that exist only after setContentView, so the order inside onCreate
 * matters.
 */
package com.dordanix.yuerduo.activity.collectondelivery

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.dordanix.yuerduo.R
import com.dordanix.yuerduo.activity.BaseActivity
import com.dordanix.yuerduo.bean.CollectOnDeliveryBean
import com.dordanix.yuerduo.extention.bindPhoneCall

class CollectOnDeliveryDetailActivity : BaseActivity() {
    
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This must run before any findViewById call, otherwise the lookups below find no views
        // and setting text on them fails.
        setContentView(R.layout.layout_collect_on_delivery_detail)
        findViewById<TextView>(R.id.topBar_title).text = "收款详情"
        // The caller must put the bean under the key "CollectOnDelivery". The cast to a non-null
        // type throws if the extra is missing or of another class.
        val bean = intent.getSerializableExtra("CollectOnDelivery") as CollectOnDeliveryBean
        // initView runs last so that the layout and title are already in place when the rows are
        // filled.
        initView(bean)
    }

    private fun initView(bean: CollectOnDeliveryBean) {
        // A type outside 0..3 matches no branch, so every row keeps the text and visibility the
        // layout file gives it. All four routines show receiptAmount with two decimals, for
        // example 12.5 becomes ￥12.50. Text fields that are null show an empty string, and some
        // optional ones show "暂无".
        when (bean.type) {
            // Customers get a combined location. areaInfo and addressDetail are joined with nulls
            // treated as empty, for example null plus "A路1号" gives "A路1号". "无位置信息" appears only
            // when both are null or empty.
            0 -> customerDetail(bean) //客户
            1 -> staffDetail(bean) //员工
            // Same fields as the customer routine, except that no fixed-telephone row is revealed
            // or bound here.
            2 -> ChainDetail(bean) //连锁店
            // Mirrors staffDetail row for row, including hiding the company and address rows.
            3 -> contractorDetail(bean) //承包商
        }
    }
    
    /**
     * 客户详情
     */
    private fun customerDetail(bean: CollectOnDeliveryBean) {
        // 渠道公司名称
        findViewById<TextView>(R.id.tv_channelCompanyName).text = bean.channelCompanyName ?: ""
        // 联系人名称
        findViewById<TextView>(R.id.tv_contactsName).text = if (bean.contactsName.isNullOrEmpty()) "暂无" else bean.contactsName
        // 联系人电话
        findViewById<TextView>(R.id.tv_contactsPhone).text = if (bean.contactsPhone.isNullOrEmpty()) "暂无" else bean.contactsPhone
        // 收款备注
        findViewById<TextView>(R.id.tv_receiptMemo).text = if (bean.receiptMemo.isNullOrEmpty()) "暂无" else bean.receiptMemo
        // 联系人电话点击拨打
        findViewById<TextView>(R.id.tv_contactsPhone).bindPhoneCall()
        
        // 创建人姓名
        findViewById<TextView>(R.id.tv_receiptCreator).text = if (bean.staffName.isNullOrEmpty()) "" else bean.staffName
        // 联系人固定号码
        if (!bean.fixedTelephone.isNullOrEmpty()) {
            // The fixed-telephone row is revealed only when a number exists. Otherwise it keeps
            // whatever visibility the layout declares.
            findViewById<LinearLayout>(R.id.ll_fixedTelephone).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_fixedTelephone).text = bean.fixedTelephone
            // bindPhoneCall is attached after the text is set, matching the order used for
            // tv_contactsPhone above.
            findViewById<TextView>(R.id.tv_fixedTelephone).bindPhoneCall()
        }
        
        // 位置信息
        if (bean.areaInfo.isNullOrEmpty() && bean.addressDetail.isNullOrEmpty()) findViewById<TextView>(R.id.tv_addressDetail).text = "无位置信息"
        else findViewById<TextView>(R.id.tv_addressDetail).text = "${bean.areaInfo ?: ""}${bean.addressDetail ?: ""}"
        // 收款方式
        findViewById<TextView>(R.id.tv_receiptMethod).text = bean.receiptMethod ?: ""
        // 收款金额
        findViewById<TextView>(R.id.tv_receiptAmount).text = String.format("￥%.2f",bean.receiptAmount)
        // 收款时间
        findViewById<TextView>(R.id.tv_collectionTime).text = bean.collectionTime ?: ""
        // 备注
        findViewById<TextView>(R.id.tv_digest).text = bean.digest ?: ""
    }
    
    /**
     * 人员详情
     */
    private fun staffDetail(bean: CollectOnDeliveryBean) {
        // 隐藏渠道公司名称
        findViewById<LinearLayout>(R.id.ll_channelCompanyName).visibility = View.GONE
        // 联系人名称
        findViewById<TextView>(R.id.tv_contactsName).text = if (bean.channelCompanyName.isNullOrEmpty()) "暂无" else bean.channelCompanyName
        // 联系人电话
        findViewById<TextView>(R.id.tv_contactsPhone).text = if (bean.contactsPhone.isNullOrEmpty()) "暂无" else bean.contactsPhone
        // 部门名称
        findViewById<LinearLayout>(R.id.ll_deptName).visibility = View.VISIBLE
        // Unlike the contact fields, an empty department shows a blank instead of "暂无".
        findViewById<TextView>(R.id.tv_deptName).text = if (bean.deptName.isNullOrEmpty()) "" else bean.deptName
        // 创建人姓名
        findViewById<TextView>(R.id.tv_receiptCreator).text = if (bean.staffName.isNullOrEmpty()) "" else bean.staffName
        // 详细地址
        findViewById<LinearLayout>(R.id.ll_addressDetail).visibility = View.GONE
        // 性别
        findViewById<LinearLayout>(R.id.ll_gender).visibility = View.VISIBLE
        // The divider line1 is shown together with the gender row, so both appear or stay as laid
        // out as a pair.
        findViewById<View>(R.id.line1).visibility = View.VISIBLE
        // Only sex == 1 gives "男". Any other value, such as 0, 2 or an unset default, gives "女".
        findViewById<TextView>(R.id.tv_gender).text = if (bean.sex == 1) "男" else "女"
        // 收款方式
        findViewById<TextView>(R.id.tv_receiptMethod).text = bean.receiptMethod ?: ""
        // 收款金额
        findViewById<TextView>(R.id.tv_receiptAmount).text = String.format("￥%.2f",bean.receiptAmount)
        // 收款时间
        findViewById<TextView>(R.id.tv_collectionTime).text = bean.collectionTime ?: ""
        // 收款备注
        findViewById<TextView>(R.id.tv_receiptMemo).text = if (bean.receiptMemo.isNullOrEmpty()) "暂无" else bean.receiptMemo
        // 备注
        findViewById<TextView>(R.id.tv_digest).text = bean.digest ?: ""
    }
    
    /**
     * 连锁店详情
     */
    private fun ChainDetail(bean: CollectOnDeliveryBean) {
        // 渠道公司名称
        findViewById<TextView>(R.id.tv_channelCompanyName).text = bean.channelCompanyName ?: ""
        // 联系人名称
        findViewById<TextView>(R.id.tv_contactsName).text = if (bean.contactsName.isNullOrEmpty()) "暂无" else bean.contactsName
        // 联系人电话
        findViewById<TextView>(R.id.tv_contactsPhone).text = if (bean.contactsPhone.isNullOrEmpty()) "暂无" else bean.contactsPhone
        // 收款备注
        findViewById<TextView>(R.id.tv_receiptMemo).text = if (bean.receiptMemo.isNullOrEmpty()) "暂无" else bean.receiptMemo
        // 联系人电话点击拨打
        findViewById<TextView>(R.id.tv_contactsPhone).bindPhoneCall()
        
        // 创建人姓名
        findViewById<TextView>(R.id.tv_receiptCreator).text = if (bean.staffName.isNullOrEmpty()) "" else bean.staffName
        
        // 位置信息
        if (bean.areaInfo.isNullOrEmpty() && bean.addressDetail.isNullOrEmpty()) findViewById<TextView>(R.id.tv_addressDetail).text = "无位置信息"
        else findViewById<TextView>(R.id.tv_addressDetail).text = "${bean.areaInfo ?: ""}${bean.addressDetail ?: ""}"
        // 收款方式
        findViewById<TextView>(R.id.tv_receiptMethod).text = bean.receiptMethod ?: ""
        // 收款金额
        findViewById<TextView>(R.id.tv_receiptAmount).text = String.format("￥%.2f",bean.receiptAmount)
        // 收款时间
        findViewById<TextView>(R.id.tv_collectionTime).text = bean.collectionTime ?: ""
        // 备注
        findViewById<TextView>(R.id.tv_digest).text = bean.digest ?: ""
    }
    
    /**
     * 承包商详情
     */
    private fun contractorDetail(bean: CollectOnDeliveryBean) {
        // 隐藏渠道公司名称
        findViewById<LinearLayout>(R.id.ll_channelCompanyName).visibility = View.GONE
        // 联系人名称
        findViewById<TextView>(R.id.tv_contactsName).text = if (bean.channelCompanyName.isNullOrEmpty()) "暂无" else bean.channelCompanyName
        // 联系人电话
        findViewById<TextView>(R.id.tv_contactsPhone).text = if (bean.contactsPhone.isNullOrEmpty()) "暂无" else bean.contactsPhone
        // 部门名称
        findViewById<LinearLayout>(R.id.ll_deptName).visibility = View.VISIBLE
        // The department row is revealed for contractors just as for staff, and an empty name
        // stays blank.
        findViewById<TextView>(R.id.tv_deptName).text = if (bean.deptName.isNullOrEmpty()) "" else bean.deptName
        // 创建人姓名
        findViewById<TextView>(R.id.tv_receiptCreator).text = if (bean.staffName.isNullOrEmpty()) "" else bean.staffName
        // 详细地址
        findViewById<LinearLayout>(R.id.ll_addressDetail).visibility = View.GONE
        // 性别
        findViewById<LinearLayout>(R.id.ll_gender).visibility = View.VISIBLE
        // As in staffDetail, the divider is revealed alongside the gender row.
        findViewById<View>(R.id.line1).visibility = View.VISIBLE
        // Same mapping as for staff: 1 shows "男", and every other value shows "女".
        findViewById<TextView>(R.id.tv_gender).text = if (bean.sex == 1) "男" else "女"
        
        // 收款方式
        findViewById<TextView>(R.id.tv_receiptMethod).text = bean.receiptMethod ?: ""
        // 收款金额
        findViewById<TextView>(R.id.tv_receiptAmount).text = String.format("￥%.2f",bean.receiptAmount)
        // 收款时间
        findViewById<TextView>(R.id.tv_collectionTime).text = bean.collectionTime ?: ""
        // 收款备注
        findViewById<TextView>(R.id.tv_receiptMemo).text = if (bean.receiptMemo.isNullOrEmpty()) "暂无" else bean.receiptMemo
        // 备注
        findViewById<TextView>(R.id.tv_digest).text = bean.digest ?: ""
    }
}
