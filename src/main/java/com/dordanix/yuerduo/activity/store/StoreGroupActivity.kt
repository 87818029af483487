package com.dordanix.yuerduo.activity.store

import android.content.Intent
import com.dordanix.yuerduo.bean.BaseChannelgroup
import com.dordanix.yuerduo.extention.anko.ID_VALUE

/** 渠道分组 picker: returns channelGroup (BaseChannelgroup). */
open class StoreGroupActivity : StorePickActivity("渠道分组", "STORE_GROUP_LIST") {
    override fun result(picked: List<ID_VALUE>): Intent = Intent().putExtra("channelGroup", BaseChannelgroup(picked[0].id.toInt(), picked[0].value))
}
