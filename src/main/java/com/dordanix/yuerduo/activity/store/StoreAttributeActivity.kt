package com.dordanix.yuerduo.activity.store

import android.content.Intent
import com.dordanix.yuerduo.bean.ShopChannelattr
import com.dordanix.yuerduo.extention.anko.ID_VALUE

/** 渠道属性 picker (several may be ticked): returns channelAttr (ArrayList of ShopChannelattr). */
class StoreAttributeActivity : StorePickActivity("渠道属性", "STORE_ATTR_LIST", true) {
    override fun result(picked: List<ID_VALUE>): Intent =
            Intent().putExtra("channelAttr", ArrayList(picked.map { ShopChannelattr(it.id.toInt(), it.value) }))
}
