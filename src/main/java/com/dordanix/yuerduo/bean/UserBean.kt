package com.dordanix.yuerduo.bean

/**
 * The signed-in user, as the sign-in route returns it and SystemEnv stores it.
 */
class UserBean(
    var memberId: Int = 0,
    var storeId: Int = 0,
    var memberName: String = "",
    var password: String = "",
    var memberTruename: String = ""
) : BaseBean()
