/*
 * Shows facilities still to be completed, from GET_NOT_PERFECT_FACILITY, with split lines and a
 * search bar filtering by stationName. The adapter calls itemOnClick when a row is tapped.
 * itemOnClick picks an add screen from the facility's utilityField and starts it with request code
 * 101, passing the bean and its type. When that screen returns RESULT_OK, the list reloads.
 */
package com.dordanix.yuerduo.activity.facility

import android.app.Activity
import android.content.Intent
import android.support.v7.widget.RecyclerView

import com.dordanix.yuerduo.activity.common.CommonDataListAdapter
import com.dordanix.yuerduo.activity.common.CommonListActivity
import com.dordanix.yuerduo.bean.PleteFacilityBean
import com.dordanix.yuerduo.constant.URLConstant

import org.jetbrains.anko.internals.AnkoInternals

class PleteInfoListActivity : CommonListActivity<PleteFacilityBean>() {
    override fun getTitle_2(): String = "待完善设施列表"

    override fun getUrl(): String = URLConstant.GET_NOT_PERFECT_FACILITY


    override fun getAdapter(): CommonDataListAdapter<PleteFacilityBean, out RecyclerView.ViewHolder> = PleteInfoListAdapter(this)

    override val hasSplitLine: Boolean get() = true

    override fun getHasSearchBar(): Boolean = true
    /**
     * A row matches when stationName contains the keyword as a case-sensitive substring.
     */
    override val filterFunc = { it : PleteFacilityBean, keyword:String-> it.stationName.contains(keyword)
    }


    override fun initParam() {
        // Adds pageSize "-1" to the inherited param map.
        param.put("pageSize","-1")
    }

     fun itemOnClick(data: PleteFacilityBean){
        // Only the codes "gt", "xjd", "lz" and "jz" open a screen; any other value makes the tap
        // do nothing. Each screen gets the whole bean as "channelData" and the code as "type".
        when(data.utilityField){
            "gt"->{
                AnkoInternals.internalStartActivityForResult(this, TowerAddActivity::class.java, 101, arrayOf<Pair<String, Any?>>("channelData" to data,"type" to data.utilityField))
            }
            "xjd"->{
                AnkoInternals.internalStartActivityForResult(this, InspectionPointAddActivity::class.java, 101, arrayOf<Pair<String, Any?>>("channelData" to data,"type" to data.utilityField))
            }
            "lz"->{
                AnkoInternals.internalStartActivityForResult(this, BollardAddActivity::class.java, 101, arrayOf<Pair<String, Any?>>("channelData" to data,"type" to data.utilityField))
            }
            "jz"->{
                AnkoInternals.internalStartActivityForResult(this, BaseStationAddActivity::class.java, 101, arrayOf<Pair<String, Any?>>("channelData" to data,"type" to data.utilityField))

            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a RESULT_OK return for request code 101 reloads the list.
        if(requestCode==101&&resultCode== Activity.RESULT_OK){
            recyclerView!!.forceRefresh()
        }
    }
}
