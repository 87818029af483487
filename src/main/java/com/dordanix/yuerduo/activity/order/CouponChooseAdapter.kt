package com.dordanix.yuerduo.activity.order

import android.app.Activity
import android.content.Intent
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.dordanix.yuerduo.R
import com.dordanix.yuerduo.activity.common.CommonDataListAdapter
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import org.jetbrains.anko.onClick
import java.io.Serializable
import java.text.SimpleDateFormat
import java.util.Locale

/**
 * Coupon rows (title, description, validity) for ReturnCashActivity / ReturnGoodsActivity; a tap returns the coupon as
 * "data" (after [prepare]) with RESULT_OK.
 */
class CouponChooseAdapter<T : Serializable>(val activity: Activity, val texts: (T) -> Triple<String?, String?, Long>,
                                            val prepare: (T) -> T = { it }) : CommonDataListAdapter<T, CouponChooseAdapter<T>.Holder>() {
    private val sdf = SimpleDateFormat("yyyy-MM-dd", Locale.CHINA)

    override fun onCreateItemHolder(parent: ViewGroup?, viewType: Int) =
            Holder(LayoutInflater.from(activity).inflate(R.layout.layout_item_coupon_choose, parent, false))

    override fun onBindViewHolder(holder: Holder, dataList: MutableList<T>, position: Int) {
        val (title, content, end) = texts(dataList[position])
        holder.itemView.tag = dataList[position]
        holder.itemView.findViewById<TextView>(R.id.tv_title).text = title
        holder.itemView.findViewById<TextView>(R.id.tv_content).text = content
        holder.itemView.findViewById<TextView>(R.id.tv_date).text = "有效期至：" + sdf.format(end)
    }

    inner class Holder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        init {
            itemView.onClick {
                @Suppress("UNCHECKED_CAST")
                activity.setResult(Activity.RESULT_OK, Intent().putExtra("data", prepare(itemView.tag as T)))
                activity.finish()
            }
        }
    }

    companion object {
        /** The coupon query of the order the caller passes: unexpired coupons of its customer for its goods. */
        fun orderParams(activity: Activity, param: MutableMap<String, String>) {
            param["isExpired"] = "false"
            param["memberType"] = activity.intent.getStringExtra("memberType") ?: ""
            param["type"] = "2"
            param["storeId"] = activity.intent.getStringExtra("storeId") ?: ""
            param["goodsListJson"] = activity.intent.getStringExtra("goodsListJson") ?: "[]"
        }

        /** The order amounts by range key from the caller's "conformResult" (the order or the car-sale confirm result). */
        fun orderAmounts(activity: Activity): Map<String, Double> {
            val tree = Gson().toJsonTree(activity.intent.getSerializableExtra("conformResult") ?: return emptyMap())
            return Gson().fromJson(tree.asJsonObject.get("orderAmount"), object : TypeToken<Map<String, Double>>() {}.type) ?: emptyMap()
        }

        /** Usable: the order amount over the coupon's ranges reaches its limit, and today is within its validity. */
        fun usable(amounts: Map<String, Double>, rang: String?, limitAmount: Double, start: Long, end: Long, available: Boolean) =
                available && (rang ?: "").split(',').sumByDouble { amounts[it] ?: 0.0 } >= limitAmount &&
                        System.currentTimeMillis() in start..end
    }
}
