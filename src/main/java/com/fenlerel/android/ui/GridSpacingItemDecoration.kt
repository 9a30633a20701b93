/*
 * Computes per-item offsets so a RecyclerView grid gets even gaps between its columns and rows.
 * getItemOffsets passes the decoration's spacing and edge flags to the static applyOffsets.
 * applyOffsets reads each item's column, row and the row count from the GridLayoutManager's span
 * lookup, then splits every gap between the two neighbouring items. In right-to-left layouts the
 * left and right values swap sides.
 */
package com.fenlerel.android.ui

import android.graphics.Rect
import android.view.View

import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

class GridSpacingItemDecoration(
        private var horizontalSpacing: Int
) : RecyclerView.ItemDecoration() {

    /**
     * Starts equal to horizontalSpacing, so rows get the same gap as columns.
     */
    private var verticalSpacing: Int = horizontalSpacing
    /**
     * Both edge flags are fixed to true, so getItemOffsets also pads the outer edges.
     */
    private val includeEdgeHorizontal = true
    private val includeEdgeVertical = true

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        applyOffsets(outRect, view, parent, horizontalSpacing, verticalSpacing, includeEdgeHorizontal, includeEdgeVertical)
    }

    companion object {
        /**
         * Spreads the spacing evenly between the columns and rows of a grid, honouring RTL layouts.
         */
        fun applyOffsets(
                outRect: Rect,
                view: View,
                parent: RecyclerView,
                horizontalSpacing: Int,
                verticalSpacing: Int,
                includeEdgeHorizontal: Boolean,
                includeEdgeVertical: Boolean
        ) {
            val manager = parent.layoutManager

            // Returns without setting offsets when this check on the layout manager type comes
            // back true, since the span lookups below need a GridLayoutManager.
            if(Debug.assertNot(manager !is GridLayoutManager))
                return

            val layoutManager = manager as GridLayoutManager

            val position = parent.getChildAdapterPosition(view) // item position
            val spanCount = layoutManager.spanCount
            // The row count is the span group of the last adapter item plus one, and it divides
            // the vertical spacing the way spanCount divides the horizontal.
            val rowCount = layoutManager.spanSizeLookup.getSpanGroupIndex(layoutManager.itemCount - 1, spanCount) + 1

            val column =
                    layoutManager.spanSizeLookup.getSpanIndex(position, spanCount)
            val row =
                    layoutManager.spanSizeLookup.getSpanGroupIndex(position, spanCount)

            val direction = layoutManager.layoutDirection
            if (includeEdgeHorizontal) {
                // For spanCount 3 and spacing 12, columns 0, 1 and 2 get 12|4, 8|8 and 4|12 on
                // their leading|trailing sides, so every inner gap sums to 12 and both outer edges
                // are 12.
                val leftSpacing = horizontalSpacing - (column * horizontalSpacing / spanCount)
                if (direction == ViewCompat.LAYOUT_DIRECTION_RTL)
                    outRect.right = leftSpacing
                else
                    outRect.left = leftSpacing

                val rightSpacing = ((column + 1) * horizontalSpacing / spanCount)
                if (direction == ViewCompat.LAYOUT_DIRECTION_RTL)
                    outRect.left = rightSpacing
                else
                    outRect.right = rightSpacing
            } else {
                // Without edges, spanCount 3 and spacing 12 give 0|8, 4|4 and 8|0, so inner gaps
                // still sum to 12 and the outer edges get nothing.
                val leftSpacing = column * horizontalSpacing / spanCount
                if (direction == ViewCompat.LAYOUT_DIRECTION_RTL)
                    outRect.right = leftSpacing
                else
                    outRect.left = leftSpacing

                val rightSpacing = horizontalSpacing - ((column + 1) * horizontalSpacing / spanCount)
                if (direction == ViewCompat.LAYOUT_DIRECTION_RTL)
                    outRect.left = rightSpacing
                else
                    outRect.right = rightSpacing
            }

            if (includeEdgeVertical) {
                // The bottom of row r plus the top of row r+1 always comes to exactly
                // verticalSpacing, because both use the same truncated term.
                outRect.top = verticalSpacing - ((row) * verticalSpacing / rowCount)
                outRect.bottom = ((row + 1) * verticalSpacing / rowCount)
            } else {
                outRect.top = row * verticalSpacing / rowCount
                outRect.bottom = verticalSpacing - ((row + 1) * verticalSpacing / rowCount)
            }
        }
    }
}
