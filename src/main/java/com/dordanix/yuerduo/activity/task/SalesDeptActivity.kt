/*
 * Lets the user pick one sales area and returns it to the caller. CommonListActivity is configured
 * through getUrl, initParam, getAdapter and filterFunc, and SalesDeptAdapter calls setOk on a row
 * tap, which sends the chosen TaskResultBean back and closes the screen.
 */
package com.dordanix.yuerduo.activity.task

import android.content.Intent

import com.dordanix.yuerduo.activity.common.CommonDataListAdapter
import com.dordanix.yuerduo.activity.common.CommonListActivity
import com.dordanix.yuerduo.bean.TaskResultBean
import com.dordanix.yuerduo.constant.URLConstant

import java.io.Serializable

class SalesDeptActivity : CommonListActivity<TaskResultBean>() {
    override fun getUrl(): String = URLConstant.GET_AGENT_AREA

    override fun getAdapter(): CommonDataListAdapter<TaskResultBean, *> {
        return SalesDeptAdapter(this)
    }

    override fun getHasSearchBar(): Boolean = true

    override fun getTitle_2(): String {
        return "销售区域"
    }

    override fun initParam() {
        // Both values are read from the launching Intent, and an extra that was not supplied gives
        // null.
        param.put("month", intent.getStringExtra("month"))
        param.put("token", intent.getStringExtra("token"))

    }

    override val hasSplitLine: Boolean
        get() = true

    /**
     * The match is a case-sensitive substring test on name, so an empty query keeps every item.
     */
    override var filterFunc: (TaskResultBean, String) -> Boolean = { salesAreaBean, str ->
        salesAreaBean.name.contains(str)
    }

    fun setOk(data: TaskResultBean) {
        val intent = Intent()
        intent.putExtra("data", data as Serializable)
        // -1 is the value of Activity.RESULT_OK.
        setResult(-1, intent)
        finish()
    }
}
