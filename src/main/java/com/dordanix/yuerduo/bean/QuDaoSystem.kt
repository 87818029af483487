package com.dordanix.yuerduo.bean

/**
 * A channel system (渠道系统) picked for a store.
 */
class QuDaoSystem(var id: Int = 0, var name: String? = null) : BaseBean()
