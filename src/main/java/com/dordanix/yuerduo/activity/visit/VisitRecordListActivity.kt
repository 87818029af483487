package com.dordanix.yuerduo.activity.visit

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.dordanix.yuerduo.R
import com.dordanix.yuerduo.activity.common.CommonDataListAdapter
import com.dordanix.yuerduo.activity.common.CommonListActivity
import com.dordanix.yuerduo.bean.VisitRecordBean
import com.dordanix.yuerduo.constant.URLConstant
import org.jetbrains.anko.onClick
import org.jetbrains.anko.startActivity
import java.text.SimpleDateFormat
import java.util.Locale

/** 拜访历史: the user's visits, newest first, paged; a tap shows the visit's items. */
class VisitRecordListActivity : CommonListActivity<VisitRecordBean>() {
    override fun getTitle_2() = "拜访历史"
    override fun getUrl() = URLConstant.GET_VISIT_RECORD_LIST
    override fun getPaging() = true
    override val hasSplitLine = true
    override fun getAdapter(): CommonDataListAdapter<VisitRecordBean, *> = Adapter()

    class Adapter : CommonDataListAdapter<VisitRecordBean, Adapter.ViewHolder>() {
        private val format = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA)

        override fun onCreateItemHolder(parent: ViewGroup?, viewType: Int) =
                ViewHolder(LayoutInflater.from(parent?.context).inflate(R.layout.list_item_visit_record, parent, false))

        override fun onBindViewHolder(holder: ViewHolder, dataList: MutableList<VisitRecordBean>, position: Int) {
            val bean = dataList[position]
            val v = holder.itemView
            v.findViewById<TextView>(R.id.tv_title).text = bean.storeName
            v.findViewById<TextView>(R.id.tv_visitTime).text = if (bean.visitTime > 0) format.format(bean.visitTime) else ""
            v.findViewById<TextView>(R.id.tv_checkState).text = when (bean.state) { 1 -> "合格"; 2 -> "不合格"; else -> "未审核" }
            v.onClick { v.context.startActivity<VisitRecordDteailActivity>("id" to bean.id.toString(), "storeName" to (bean.storeName ?: "")) }
        }

        class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
    }
}
