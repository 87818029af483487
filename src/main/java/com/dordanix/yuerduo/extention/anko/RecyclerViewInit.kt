/*
 * Singleton initializer for a RecyclerView; invoking it leaves the view unchanged.
 */
package com.dordanix.yuerduo.extention.anko

import android.support.v7.widget.RecyclerView

object RecyclerViewInit : (RecyclerView) -> Unit {
    override fun invoke(receiver: RecyclerView) {

    }
}
