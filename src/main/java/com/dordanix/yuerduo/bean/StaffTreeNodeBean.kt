package com.dordanix.yuerduo.bean

/**
 * A node of the staff tree (department or staff member); staff nodes carry staffInfo.
 */
class StaffTreeNodeBean(var name: String? = null, var staffInfo: UserBean = UserBean()) : BaseBean()
