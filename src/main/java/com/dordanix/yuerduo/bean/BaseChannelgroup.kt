package com.dordanix.yuerduo.bean

/**
 * A channel group picked in the group tree.
 */
class BaseChannelgroup(var id: Int = 0, var name: String? = null) : BaseBean()
