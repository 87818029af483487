package com.dordanix.yuerduo.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Rect
import android.graphics.drawable.ColorDrawable
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View

/** Draws a 1px line under and to the right of every cell of a grid. */
class DividerGridItemDecoration(context: Context) : RecyclerView.ItemDecoration() {
    private val divider = ColorDrawable(0xFFDDDDDD.toInt())
    private val size = Math.max(1, context.resources.displayMetrics.density.toInt())

    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State?) {
        for (i in 0 until parent.childCount) {
            val child = parent.getChildAt(i)
            divider.setBounds(child.left, child.bottom, child.right + size, child.bottom + size)
            divider.draw(c)
            divider.setBounds(child.right, child.top, child.right + size, child.bottom)
            divider.draw(c)
        }
    }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State?) {
        val spanCount = (parent.layoutManager as? GridLayoutManager)?.spanCount ?: 1
        val position = parent.getChildAdapterPosition(view)
        val lastColumn = (position + 1) % spanCount == 0
        outRect.set(0, 0, if (lastColumn) 0 else size, size)
    }
}
