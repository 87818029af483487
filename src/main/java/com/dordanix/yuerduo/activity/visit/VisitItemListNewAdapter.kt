package com.dordanix.yuerduo.activity.visit

import android.app.Activity
import android.content.Intent
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.dordanix.yuerduo.R
import com.dordanix.yuerduo.activity.BaseActivity
import com.dordanix.yuerduo.bean.ChannelRelationBean
import com.dordanix.yuerduo.bean.LocalVisitInfoBean
import com.dordanix.yuerduo.bean.VisitStrategyBean
import com.dordanix.yuerduo.extention.anko.BillDefineX
import com.dordanix.yuerduo.extention.bill.pagerbill.PagerBillActivity
import com.dordanix.yuerduo.util.PreferenceUtil
import com.google.gson.Gson
import org.jetbrains.anko.onClick
import java.io.Serializable

/**
 * The items of a visit. A tap fills the item's billDefine: an asset item (billType "asset") in AssetInspectionListActivity,
 * any other in PagerBillActivity. A filled item is marked finished and the local draft (key channel.id) is saved again.
 * With editable false the forms open read-only, and an asset item shows its records (AssetInspectionDetailListActivity).
 */
class VisitItemListNewAdapter(var visitList: List<VisitStrategyBean.VisitItem>, val activity: BaseActivity, val editable: Boolean = true) :
        RecyclerView.Adapter<VisitItemListNewAdapter.ViewHolder>() {
    var visitStrategy: VisitStrategyBean? = null
    var channel: ChannelRelationBean? = null
    var startTime: String = ""
    private var editing = -1

    init {
        activity.activityResultListeners.add { requestCode, resultCode, data ->
            if (resultCode == Activity.RESULT_OK && editing in visitList.indices && (requestCode == REQUEST_BILL || requestCode == REQUEST_ASSET)) {
                val item = visitList[editing]
                val bill: Any? = if (requestCode == REQUEST_BILL) (data?.getSerializableExtra("billList") as? List<*>)?.firstOrNull()
                else data?.getSerializableExtra("billDefine")
                if (bill != null) {
                    item.billDefine = Gson().fromJson(Gson().toJson(bill), HashMap::class.java)
                    item.finished = true
                    channel?.let { PreferenceUtil.save(activity, LocalVisitInfoBean(it.id.toString(), "", startTime, visitList), it.id.toString()) }
                    notifyItemChanged(editing)
                }
            }
        }
    }

    override fun getItemCount() = visitList.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.list_item_visit_item, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = visitList[position]
        holder.itemView.findViewById<TextView>(R.id.tv_title).text = item.title
        holder.itemView.findViewById<TextView>(R.id.tv_necessary).visibility = if (item.necessary) View.VISIBLE else View.GONE
        holder.itemView.findViewById<TextView>(R.id.tv_necessary).text = "(必填)"
        holder.itemView.findViewById<TextView>(R.id.tv_state).text = if (item.finished) "已完成" else "未完成"
        holder.itemView.onClick { open(holder.adapterPosition) }
    }

    private fun open(position: Int) {
        val item = visitList.getOrNull(position) ?: return
        editing = position
        if (item.billDefine?.get("billType") == "asset" && !editable) {
            val ids = (item.billDefine["updateAssetRecordList"] as? List<*>)?.joinToString(",") { ((it as? Number)?.toLong() ?: it).toString() }
            activity.startActivity(Intent(activity, AssetInspectionDetailListActivity::class.java).putExtra("id", ids ?: ""))
            return
        }
        if (item.billDefine?.get("billType") == "asset") {
            val intent = Intent(activity, AssetInspectionListActivity::class.java)
            intent.putExtra("customer", channel as Serializable?)
            intent.putExtra("visitItem", item)
            activity.startActivityForResult(intent, REQUEST_ASSET)
            return
        }
        val bill = Gson().fromJson(Gson().toJson(item.billDefine ?: HashMap<String, Any>()), BillDefineX::class.java)
        bill.title = bill.title ?: item.title
        bill.editable = editable
        val intent = Intent(activity, PagerBillActivity::class.java)
        intent.putExtra("billList", arrayListOf(bill))
        activity.startActivityForResult(intent, REQUEST_BILL)
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    companion object {
        const val REQUEST_BILL = 10020
        const val REQUEST_ASSET = 10030
    }
}
