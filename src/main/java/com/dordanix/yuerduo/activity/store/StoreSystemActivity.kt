package com.dordanix.yuerduo.activity.store

import android.content.Intent
import com.dordanix.yuerduo.bean.QuDaoSystem
import com.dordanix.yuerduo.extention.anko.ID_VALUE

/** 渠道系统 picker: returns channelSystem (QuDaoSystem). */
class StoreSystemActivity : StorePickActivity("渠道系统", "STORE_SYSTEM_LIST") {
    override fun result(picked: List<ID_VALUE>): Intent = Intent().putExtra("channelSystem", QuDaoSystem(picked[0].id.toInt(), picked[0].value))
}
