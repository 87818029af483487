/*
 * A list filter that accepts every item, whatever the filter text.
 */
package com.dordanix.yuerduo.activity.common

object CommonListFilterFunc : (Any?, String) -> Boolean {
    override fun invoke(data: Any?, filterText: String): Boolean {
        return true
    }
}
