/*
 * Lists facility types from the utility-field list URL as a single unpaged list without a search
 * bar. CommonListActivity does the loading, and FacilityTypeListItemAdapter draws the rows. When a
 * row is tapped, the adapter calls setOk, which opens the add screen for that type code and passes
 * the code as the "type" extra. A right-hand top-bar button, set up after super.onCreate, opens
 * PleteInfoListActivity.
 */
package com.dordanix.yuerduo.activity.facility

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView

import com.dordanix.yuerduo.R
import com.dordanix.yuerduo.activity.common.CommonDataListAdapter
import com.dordanix.yuerduo.activity.common.CommonListActivity
import com.dordanix.yuerduo.bean.UtilityFieldBean
import com.dordanix.yuerduo.constant.URLConstant

import org.jetbrains.anko.startActivity
import org.jetbrains.anko.toast

class FacilityTypeListActivity: CommonListActivity<UtilityFieldBean>() {

    override fun getTitle_2(): String {
        return "设施类型"
    }

    override fun getUrl(): String {
        return URLConstant.GET_UTILITY_FIELD_LIST
    }

    override fun getAdapter(): CommonDataListAdapter<UtilityFieldBean, out RecyclerView.ViewHolder> {
        return FacilityTypeListItemAdapter(this)
    }


    override fun getHasSearchBar() = false

    override fun getPaging() = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        findViewById<TextView>(R.id.topBar_right_button).text = "信息完善"
        findViewById<TextView>(R.id.topBar_right_button).visibility = View.VISIBLE
        findViewById<TextView>(R.id.topBar_right_button).setOnClickListener {
            onClick()
        }

    }

    private fun onClick() {
        startActivity<PleteInfoListActivity>()
    }

    /**
     * Called by FacilityTypeListItemAdapter when a row is tapped. Each known type code opens its
     * own add Activity with plain startActivity, so no result comes back here. Any other code,
     * null included, only shows the not-supported toast.
     */
    fun setOk(data: UtilityFieldBean) {
        when(data.type) {
            "gt"-> {
                val intent = Intent(this,TowerAddActivity::class.java)
                intent.putExtra("type",data.type)
                startActivity(intent)
            }
            "jz"-> {
                val intent = Intent(this,BaseStationAddActivity::class.java)
                intent.putExtra("type",data.type)
                startActivity(intent)
            }
            "lz"->{
                val intent = Intent(this,BollardAddActivity::class.java)
                intent.putExtra("type",data.type)
                startActivity(intent)
            }
            "xjd"-> {
                val intent = Intent(this,InspectionPointAddActivity::class.java)
                intent.putExtra("type",data.type)
                startActivity(intent)
            }
            else-> {
                toast("暂不支持")
            }
        }
    }
}
