/*
 * Binds visit records into list rows showing the store name, the formatted visit time, a
 * review-state label and a marker for ids found in visitIdList. Each holder keeps the bean it last
 * bound, so a tap opens InspectStoreInfoActivity with that record's id, topTitle (empty when null)
 * and roleType. visitIdList is read at bind time, and topTitle and roleType at tap time, so
 * changes reach rows on their next bind or tap.
 */
package com.dordanix.yuerduo.activity.Inspection

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.support.v7.widget.RecyclerView
import com.dordanix.yuerduo.R
import com.dordanix.yuerduo.activity.common.CommonDataListAdapter
import com.dordanix.yuerduo.bean.VisitRecordBean
import com.dordanix.yuerduo.extention.getResColor
import org.jetbrains.anko.onClick
import org.jetbrains.anko.startActivity
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Locale

class InspectRecordListAdapter() : CommonDataListAdapter<VisitRecordBean, InspectRecordListAdapter.ViewHoder>() {

    var topTitle: String? = null
    /**
     * Entries are matched against each record's id converted with toString(), so they must use
     * that same string form.
     */
    var visitIdList: List<String> = ArrayList()
    var roleType = ""

    override fun onBindViewHolder(holder: ViewHoder, dataList: MutableList<VisitRecordBean>, position: Int) {
        holder.bindData(position)
    }

    override fun onCreateItemHolder(parent: ViewGroup?, viewType: Int): ViewHoder {
        val view = LayoutInflater.from(parent?.context).inflate(R.layout.list_item_visit_record, parent, false)
        return ViewHoder(view)
    }

    inner class ViewHoder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * Set by bindData and read by the click listener; while still null, a tap does nothing.
         */
        var bean: VisitRecordBean? = null
        /**
         * Formats to minute precision; DateFormat.format takes the numeric visitTime as epoch
         * milliseconds.
         */
        var dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA)

        init {
            // Registered once per holder but reads bean at tap time, so a recycled holder opens
            // whichever record it now shows. The cast requires the item view's context to be an
            // Activity.
            itemView.onClick {
                bean?.let {
                    (itemView.context as Activity).startActivity<InspectStoreInfoActivity>(
                            "id" to it.id.toString(), "title" to (topTitle ?: ""), "roleType" to roleType
                    )
                }
            }
        }

        fun bindData(position: Int) {
            bean = dataList[position]

            bean?.let {
                itemView.findViewById<TextView>(R.id.tv_title).text = it.storeName
                // A visitTime of zero or less counts as unset, and the text is cleared so a
                // recycled row never keeps an earlier time.
                if (it.visitTime > 0) {
                    itemView.findViewById<TextView>(R.id.tv_visitTime).text = dateFormat.format(it.visitTime)
                } else {
                    itemView.findViewById<TextView>(R.id.tv_visitTime).text = ""
                }
                // States 0, 1 and 2 map to the labels for not reviewed, qualified and unqualified,
                // each with its own text color.
                when (it.state) {
                    0 -> {
                        itemView.findViewById<TextView>(R.id.tv_checkState).text = "未审核"
                        itemView.findViewById<TextView>(R.id.tv_checkState).setTextColor(0xff737373.toInt())
                    }
                    1 -> {
                        itemView.findViewById<TextView>(R.id.tv_checkState).text = "合格"
                        itemView.findViewById<TextView>(R.id.tv_checkState).setTextColor(0xff1dc3a6.toInt())
                    }
                    2 -> {
                        itemView.findViewById<TextView>(R.id.tv_checkState).text = "不合格"
                        itemView.findViewById<TextView>(R.id.tv_checkState).setTextColor(itemView.context.getResColor(R.color.orange_deep))
                    }
                }
                // INVISIBLE rather than GONE keeps the marker's layout space, so rows stay aligned
                // whether or not the id is listed.
                if (visitIdList.contains(it.id.toString())) {
                    itemView.findViewById<View>(R.id.state_view).visibility = View.VISIBLE
                } else {
                    itemView.findViewById<View>(R.id.state_view).visibility = View.INVISIBLE
                }
            }
        }
    }
}
