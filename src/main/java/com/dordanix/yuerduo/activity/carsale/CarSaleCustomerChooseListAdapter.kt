/*
 * Binds ChannelRelationBean rows into list_item_visit_customer views and sends row taps to
 * CarSaleCustomerChooseActivity.onOk. Each holder keeps the bean it last bound, so the click
 * listener set once in init always acts on the row currently shown. The row shows the store name,
 * a visit-finished mark, an address line and a distance text.
 */
package com.dordanix.yuerduo.activity.carsale

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.dordanix.yuerduo.R
import com.dordanix.yuerduo.activity.common.CommonDataListAdapter
import com.dordanix.yuerduo.bean.ChannelRelationBean

import org.jetbrains.anko.onClick

class CarSaleCustomerChooseListAdapter(private val activity: CarSaleCustomerChooseActivity)
	: CommonDataListAdapter<ChannelRelationBean, CarSaleCustomerChooseListAdapter.CustomerChooseListItemHolder>() {

	var preCheckedItemHolder: CustomerChooseListItemHolder? = null

	override fun getItemCount(): Int = dataList.size

	override fun onBindViewHolder(holder: CustomerChooseListItemHolder, dataList: MutableList<ChannelRelationBean>, position: Int) {
		holder.bindData(position)
	}

	override fun onCreateItemHolder(parent: ViewGroup?, viewType: Int): CustomerChooseListItemHolder {
		val inflate = LayoutInflater.from(parent!!.context).inflate(R.layout.list_item_visit_customer, parent, false)
		return CustomerChooseListItemHolder(inflate)
	}

	inner class CustomerChooseListItemHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
		var bean: ChannelRelationBean? = null

		init {
			itemView.onClick {
				// The bean is null until the first bind, so a tap before then does nothing.
				bean?.let { it1 -> activity.onOk(it1) }
			}
		}

		fun bindData(position: Int) {
			// A recycled holder is bound again here, which replaces the bean its click listener
			// sends.
			bean = dataList[position]
			bean?.let {
				with(itemView) {
					findViewById<TextView>(R.id.tv_title).text = it.storeName
					findViewById<ImageView>(R.id.iv_visit_finish_mark).visibility = if (it.visitFinish) View.VISIBLE else View.GONE
					val areaInfo = it.areaInfo
					val addressDetail = it.addressDetail
					// The fallback is used only when both parts are null or empty; otherwise a
					// null part counts as empty, so area "X" with no detail shows "X".
					if (areaInfo.isNullOrEmpty() && addressDetail.isNullOrEmpty()) {
						findViewById<TextView>(R.id.tv_address).text = "无位置信息"
					} else {
						findViewById<TextView>(R.id.tv_address).text = "${areaInfo?: ""}${addressDetail?: ""}"
					}
					// A negative distance or Double.MAX_VALUE is treated as having no coordinates.
					if (it.distance < 0 || it.distance == Double.MAX_VALUE) {
						findViewById<LinearLayout>(R.id.ll_loc).visibility = View.VISIBLE
						findViewById<TextView>(R.id.tv_distance).text = "无坐标"
					} else {
						findViewById<LinearLayout>(R.id.ll_loc).visibility = View.VISIBLE
						// The distance is in kilometres. Above 1 it is shown as is; otherwise it
						// is shown in metres, truncated, so 0.4567 becomes 456米 and exactly 1
						// becomes 1000米.
						if (it.distance > 1) {
							findViewById<TextView>(R.id.tv_distance).text = "${it.distance}千米"
						} else {
							findViewById<TextView>(R.id.tv_distance).text = "${((it.distance) * 1000).toInt()}米"
						}
					}
				}
			}
		}
	}
}
