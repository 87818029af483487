/*
 * Holds one integer `style`, default 0, on top of `BaseBean`.
 */
package com.dordanix.yuerduo.activity.store

import com.dordanix.yuerduo.bean.BaseBean

class TypeBean(var style: Int = 0) : BaseBean()
