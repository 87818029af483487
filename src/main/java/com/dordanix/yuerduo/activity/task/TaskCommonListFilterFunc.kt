/*
 * Default filter predicate that returns true for any item and filter text.
 */
package com.dordanix.yuerduo.activity.task

internal object TaskCommonListFilterFunc : (Any?, String) -> Boolean {
    override fun invoke(t: Any?, s: String): Boolean {
        return true
    }
}
