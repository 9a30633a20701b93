/*
 * Computes per-item insets for a RecyclerView grid so that a fixed spacing is shared out across
 * columns and rows, with separate formulas for reversed horizontal and vertical layouts.
 * getItemOffsets forwards the constructor's settings to the companion applyOffsets, which can also
 * be called directly with explicit values. The item's span index picks its left and right insets,
 * and its span group index picks its top and bottom insets.
 */
package com.fenlerel.android.ui

import android.graphics.Rect
import android.view.View

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * RecyclerView ItemDecoration that gives equal spacing between GridView items
 */
class GridSpacingDecoration(
    private val spacing: Int, private val reversedHorizontal: Boolean,
    private val reversedVertical: Boolean
) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(
        outRect: Rect, view: View, parent: RecyclerView,
        state: RecyclerView.State
    ) {
        applyOffsets(
            outRect,
            view,
            parent,
            this.spacing,
            this.reversedHorizontal,
            this.reversedVertical
        )
    }

    companion object {
        fun applyOffsets(
            outRect: Rect, view: View, parent: RecyclerView,
            spacing: Int, reversedHorizontal: Boolean,
            reversedVertical: Boolean
        ) {
            val layoutManager = parent.layoutManager
            // When the layout manager is not a GridLayoutManager, outRect is left unchanged.
            if (Debug.reportIf(layoutManager !is GridLayoutManager)) {
                return
            }
            layoutManager as GridLayoutManager

            val position = parent.getChildAdapterPosition(view)
            val columnCount = layoutManager.spanCount
            // The row count is the span group index of the last adapter item plus one.
            val rowCount = layoutManager.spanSizeLookup.getSpanGroupIndex(layoutManager.itemCount - 1,columnCount)+1

            val column = layoutManager.spanSizeLookup.getSpanIndex(position,columnCount)
            val row = layoutManager.spanSizeLookup.getSpanGroupIndex(position, columnCount)

            if (reversedHorizontal) {
                outRect.left =
                    spacing - column * spacing / columnCount
                outRect.right =
                    (column + 1) * spacing / columnCount
            } else {
                // Example with spacing 12 and 3 columns: column 0 gets left 0 and right 8, column
                // 1 gets 4 and 4, column 2 gets 8 and 0, so neighbouring insets add up to 12.
                outRect.left = column * spacing / columnCount
                outRect.right =
                    spacing - (column + 1) * spacing / columnCount
            }

            if (reversedVertical) {
                outRect.top =
                    spacing - row * spacing / rowCount
                outRect.bottom =
                    (row + 1) * spacing / rowCount
            } else {
                // Rows use the same integer arithmetic with rowCount in place of columnCount, so
                // vertical insets depend on how many rows the whole adapter fills.
                outRect.top = row * spacing / rowCount
                outRect.bottom =
                    spacing - (row + 1) * spacing / rowCount
            }
        }
    }
}
