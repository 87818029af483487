package com.dordanix.yuerduo.bean

/**
 * Reply envelope read by DialogJsonCallback: success flag, message and payload.
 */
class BaseApi<T>(var success: Boolean? = null, var msg: String? = null, var data: T? = null) : BaseBean()
