package com.dordanix.yuerduo.activity.facility

import android.app.Activity
import android.content.Intent
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.dordanix.yuerduo.R
import com.dordanix.yuerduo.activity.common.CommonDataListAdapter
import com.dordanix.yuerduo.activity.common.CommonListActivity
import com.dordanix.yuerduo.bean.FacilityDefectLevelBean
import com.dordanix.yuerduo.constant.URLConstant
import org.jetbrains.anko.onClick

/** Picker of the defect level (缺陷等级); returns the chosen FacilityDefectLevelBean under "grade". */
class FacilityDefectLevelListActivity : CommonListActivity<FacilityDefectLevelBean>() {
    override fun getTitle_2(): String = "缺陷等级"

    override fun getUrl(): String = URLConstant.ServiceHost + "/api/GET_FACILITY_DEFECT_LEVEL_LIST"

    override fun getAdapter(): CommonDataListAdapter<FacilityDefectLevelBean, out RecyclerView.ViewHolder> = LevelAdapter()

    override fun getHasSearchBar(): Boolean = false

    override fun getPaging(): Boolean = false

    inner class LevelAdapter : CommonDataListAdapter<FacilityDefectLevelBean, RecyclerView.ViewHolder>() {
        override fun onCreateItemHolder(parent: ViewGroup?, viewType: Int): RecyclerView.ViewHolder =
                object : RecyclerView.ViewHolder(LayoutInflater.from(parent?.context).inflate(R.layout.layout_list_item_area, parent, false)) {}

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, dataList: MutableList<FacilityDefectLevelBean>, position: Int) {
            val item = dataList[position]
            val selected = "${item.id}" == intent.getStringExtra("selectId")
            holder.itemView.findViewById<TextView>(R.id.tv_sign_area).text = if (selected) "${item.name} ✓" else item.name
            holder.itemView.onClick {
                setResult(Activity.RESULT_OK, Intent().putExtra("grade", item))
                finish()
            }
        }
    }
}
