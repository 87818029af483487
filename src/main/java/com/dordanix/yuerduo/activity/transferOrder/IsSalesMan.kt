/*
 * Wraps a single flag telling whether the user is a salesman.
 */
package com.dordanix.yuerduo.activity.transferOrder

import com.dordanix.yuerduo.bean.BaseBean

class IsSalesMan(var isSalesMan: Boolean = false) : BaseBean() {
}
