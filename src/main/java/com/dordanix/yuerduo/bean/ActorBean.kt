package com.dordanix.yuerduo.bean

/**
 * A participant (staff member) that can be picked from the contact tree.
 */
class ActorBean(var id: Int = 0, var name: String? = null) : BaseBean()
