/*
 * Lists out-area records in a RecyclerView, showing each record's staff name, add time, a type
 * label and position. Each row also has a dial button and a state marker that shows when the
 * record's id is in outAreaList. Tapping a row takes the bound record from the item view's tag and
 * builds a time window from its add time to now, or to the end of that day. It then requests the
 * staff member's track for that window. A non-empty track list is stored on the application object
 * before TrackDisplayMapActivity is started for a result.
 */
package com.dordanix.yuerduo.activity.visit

import android.content.Intent
import android.net.Uri
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.dordanix.yuerduo.R
import com.dordanix.yuerduo.activity.common.CommonDataListAdapter
import com.dordanix.yuerduo.activity.location.TrackDisplayMapActivity
import com.dordanix.yuerduo.bean.OutAreaRecordBean
import com.dordanix.yuerduo.bean.TrackBean
import com.dordanix.yuerduo.constant.URLConstant
import com.dordanix.yuerduo.extention.getMyApp
import com.dordanix.yuerduo.extention.toArrayList
import com.dordanix.yuerduo.net.GsonHttpCallback
import com.dordanix.yuerduo.net.HttpCall
import com.dordanix.yuerduo.net.ResultHolder
import com.dordanix.yuerduo.util.TimeUtil
import org.jetbrains.anko.onClick
import org.jetbrains.anko.startActivityForResult
import org.jetbrains.anko.toast
import java.text.SimpleDateFormat
import java.util.Locale

class OutAreaRecordListAdapter(val activity: OutAreaRecordListActivity) : CommonDataListAdapter<OutAreaRecordBean, OutAreaRecordListAdapter.ItemHolder>() {

    /**
     * Holds record ids as strings, matched against each bean's id.toString() while binding, so
     * changing the list affects only rows bound afterwards.
     */
    var outAreaList: List<String> = ArrayList()

    override fun onBindViewHolder(holder: ItemHolder, dataList: MutableList<OutAreaRecordBean>, position: Int) {
        val context = holder.itemView.context
        val itemView = holder.itemView
        val itemBean = dataList[position]
        // The click listener is set once in ItemHolder's init, so the tag is how a recycled view
        // finds the record it currently shows.
        holder.itemView.tag = itemBean
        itemView.findViewById<TextView>(R.id.tv_title).text = itemBean.staffName
        itemView.findViewById<TextView>(R.id.tv_title_small).text = itemBean.addTimeStr
        // Type 1 gets one label, and every other value gets the other.
        itemView.findViewById<TextView>(R.id.tv_out_type).text = if (itemBean.type == 1) "脱区时间:" else "入区时间："
        itemView.findViewById<TextView>(R.id.tv_out_location).text = itemBean.positionStr

        itemView.findViewById<ImageView>(R.id.iv_call_phone).onClick {
            itemBean.staffPhone.let {
                // A null or blank number only shows a toast; otherwise ACTION_DIAL opens the
                // dialer with the number filled in, which needs no call permission.
                if (it.isNullOrBlank()) {
                    context.toast("手机号码为空")
                } else {
                    val intent = Intent("android.intent.action.DIAL",
                            Uri.parse("tel:" + itemBean.staffPhone))
                    context.startActivity(intent)
                }
            }

        }

        // Both branches set visibility because a recycled view keeps whatever state its previous
        // row left.
        if(outAreaList.contains(itemBean.id.toString())){
            itemView.findViewById<View>(R.id.state_view).visibility = View.VISIBLE
        } else{
            itemView.findViewById<View>(R.id.state_view).visibility = View.INVISIBLE
        }


    }

    override fun onCreateItemHolder(parent: ViewGroup?, viewType: Int): ItemHolder {
        val view = LayoutInflater.from(activity).inflate(R.layout.layout_item_out_area_record, parent, false)
        return ItemHolder(view)
    }

    inner class ItemHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        init {
            itemView.onClick {
                val bean = itemView.tag as OutAreaRecordBean
                val sdf = SimpleDateFormat("yyyy-MM-dd", Locale.CHINA)
                val sdf2 = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA)
                // addTimeStr must match the second pattern or parse throws; the result keeps only
                // the date part, which TimeUtil.chooseEndDate turns into that day's end.
                val queryDay = sdf.format(sdf2.parse(bean.addTimeStr).time)

                // query the track up to now, or up to the end of that day if it is already over
                if(TimeUtil.chooseEndDate(queryDay) > System.currentTimeMillis()){
                    request(bean.staffMemberId, sdf2.parse(bean.addTimeStr).time,
                            System.currentTimeMillis(), bean)
                } else  {
                    request(bean.staffMemberId, sdf2.parse(bean.addTimeStr).time,
                            TimeUtil.chooseEndDate(queryDay), bean)
                }

            }
        }
    }

    /**
     * Sends start and end as epoch-millisecond strings, with "success" and "opertype" fixed at "1"
     * and "0".
     */
    private fun request(id: String, start: Long, end: Long, bean: OutAreaRecordBean) {
        HttpCall.request(activity, URLConstant.GET_USER_TRACK,
                mapOf(
                        "staffid" to id,
                        "starttime" to start.toString(),
                        "endtime" to end.toString(),
                        "success" to "1",
                        "opertype" to "0"
                ),
                object : GsonHttpCallback<TrackBean>() {
                    override fun onSuccess(result: ResultHolder<TrackBean>) {
                        result.dataList.let {
                            if (it != null && it.isNotEmpty()) {
                                // The track list goes through the application object, not the
                                // Intent; only type 1 and the record travel as extras, with
                                // TYPE_ADD as the request code.
                                activity.getMyApp().trackBeanList = it.toArrayList()
                                activity.startActivityForResult<TrackDisplayMapActivity>(OutAreaRecordListActivity.TYPE_ADD,
                                        "type" to 1,
                                        "outAreaBean" to bean)
                            } else {
                                activity.toast("没有查询到轨迹信息")
                            }
                        }

                    }

                    override fun onFailure(msg: String, errorCode: Int) {
                        // Only error code 5 shows its message; other failures are silent.
                        if (errorCode == 5) {
                            activity.toast(msg)
                        }

                    }

                })
    }
}
