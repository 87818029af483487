/*
 * Carries one time value as a string, empty by default.
 */
package com.dordanix.yuerduo.activity.visit

import com.dordanix.yuerduo.bean.BaseBean

class TimeBean(var timeLong : String = "") : BaseBean()
