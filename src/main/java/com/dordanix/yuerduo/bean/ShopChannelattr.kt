package com.dordanix.yuerduo.bean

/**
 * A store attribute (渠道属性) picked for a store.
 */
class ShopChannelattr(var id: Int = 0, var name: String? = null) : BaseBean()
