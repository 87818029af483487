package com.dordanix.yuerduo.activity.store

import android.content.Intent
import com.dordanix.yuerduo.bean.SalesAreaBean
import com.dordanix.yuerduo.extention.anko.ID_VALUE

/** 业务区域 picker: returns data (SalesAreaBean). */
class StoreAreaActivity : StorePickActivity("业务区域", "STORE_SALES_AREA_LIST") {
    override fun result(picked: List<ID_VALUE>): Intent =
            Intent().putExtra("data", SalesAreaBean().apply { id = picked[0].id.toInt(); name = picked[0].value })
}
