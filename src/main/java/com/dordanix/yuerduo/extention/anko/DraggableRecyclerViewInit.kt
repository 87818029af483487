/*
 * Singleton initializer for a DraggableRecyclerView; invoking it leaves the view untouched.
 */
package com.dordanix.yuerduo.extention.anko

import com.dorbeza.draggablerecyclerview.DraggableRecyclerView

object DraggableRecyclerViewInit : (DraggableRecyclerView) -> Unit {
    override fun invoke(receiver: DraggableRecyclerView) {

    }
}
