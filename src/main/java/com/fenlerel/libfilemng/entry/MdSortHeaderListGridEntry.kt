/*
 * Sort header entry that uses one header layout for list, grid and grid-directory display. On each
 * bind it sets its left and right padding by view mode and keeps the top and bottom padding the
 * view already has.
 */
package com.fenlerel.libfilemng.entry

import app.files.ui.EntryViewHolder
import com.fenlerel.libfilemng.R
import com.fenlerel.libfilemng.fragment.base.DirViewMode

class MdSortHeaderListGridEntry(name: String, private val viewMode: DirViewMode) :
    SortHeaderListGridEntry(name, 0) {

    init {
        this.layoutResId = R.layout.md_header_sort_entry
        this.gridLayoutResId = R.layout.md_header_sort_entry
        this.gridDirectoryLayoutResId = R.layout.md_header_sort_entry
    }

    override fun bindViewHolder(holder: EntryViewHolder) {
        super.bindViewHolder(holder)
        // 16 dp per side in list mode and 8 dp in any other mode, converted to pixels on each
        // bind. The padding is applied after the superclass binding, so these side values replace
        // any it set.
        val listPadding: Int = app.util2.DimensionUtils.dpToPx(16f)
        val gridPadding: Int = app.util2.DimensionUtils.dpToPx(8f)
        if (viewMode == DirViewMode.List) {
            holder.itemView.setPadding(
                listPadding, holder.itemView.paddingTop, listPadding, holder.itemView.paddingBottom
            )
        } else {
            holder.itemView.setPadding(
                gridPadding, holder.itemView.paddingTop, gridPadding, holder.itemView.paddingBottom
            )
        }
    }
}
