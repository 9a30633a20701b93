/*
 * Options row that shows the current view mode, sort direction and sort type, and opens the sort
 * chooser. The constructor values are fixed for the entry, so a changed sort or view mode needs a
 * new entry. Binding sets the icons and label from those values and gives the view-mode button to
 * ClickHandler. A click on the sort area goes to openSortDialog, which starts SortByBottomActivity
 * for a result on the owning fragment.
 */
package com.fenlerel.libfilemng.entry

import android.content.Intent
import android.graphics.PorterDuff
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import app.files.ui.EntryViewHolder
import com.fenlerel.android.ui.SortByBottomActivity
import com.fenlerel.fragments.bin.BinFragment
import com.fenlerel.libfilemng.R
import com.fenlerel.libfilemng.SharedType
import com.fenlerel.libfilemng.fragment.base.BrivaRia
import com.fenlerel.libfilemng.fragment.base.DirSort
import com.fenlerel.libfilemng.fragment.base.DirViewMode
import java.io.Serializable
import ui.chooser.ClickHandler

/**
 * Uses R.layout.dm_options_view2 as view.
 *
 * * Click on the sort by area opens [SortByBottomActivity], unless only the recent sort
 * is allowed
 *
 */
class ViewOptionsEntry(
    private val sortBy: DirSort,
    private val reverse: Boolean,
    private val viewMode: DirViewMode,
    private val frag: BrivaRia,
    private val sharedType: SharedType?,
    private val recentSortOnly: Boolean
) : NoIntentEntry(null, 0) {

    /**
     * All three layout slots use the same options layout, so list and grid modes show an identical
     * row.
     */
    init {
        layoutResId = R.layout.dm_options_view2
        gridLayoutResId = R.layout.dm_options_view2
        gridDirectoryLayoutResId = R.layout.dm_options_view2
    }

    override fun bindViewHolder(holder: EntryViewHolder) {
        super.bindViewHolder(holder)

        // view-mode selector
        val viewModeButton =
            holder.findViewCached(R.id.view_mode) as ImageView
        // The icon is the opposite of the current mode: a list icon in grid mode and a grid icon
        // in any other mode.
        viewModeButton.setImageResource(if (viewMode == DirViewMode.Grid) R.drawable.details_icon_list else R.drawable.details_icon_grid)
        // Padding is reset to zero on each bind, replacing any padding the superclass binding set.
        holder.itemView.setPadding(0, 0, 0, 0)
        // ClickHandler receives the holder and the number 2, and the click behaviour is decided
        // there.
        viewModeButton.setOnClickListener(ClickHandler(holder, 2))
        viewModeButton.setColorFilter(
            ContextCompat.getColor(
                viewModeButton.context,
                R.color.icon_tint_color
            ), PorterDuff.Mode.SRC_ATOP
        )

        // sort order selector
        val sortOrderIcon = holder.findViewCached(R.id.sort_order) as ImageView
        // A reversed sort shows the down arrow, otherwise the up arrow; both arrows get the same
        // tint as the view-mode button.
        sortOrderIcon.setImageResource(if (reverse) R.drawable.ic_sort_arrow_down else R.drawable.ic_sort_arrow_up)
        sortOrderIcon.setColorFilter(
            ContextCompat.getColor(sortOrderIcon.context, R.color.icon_tint_color),
            PorterDuff.Mode.SRC_ATOP
        )

        // sort type selector
        val sortByLabel = holder.findViewCached(R.id.sort_by_label) as TextView
        // The label text comes from the formatter for the current sort. The whole sort area, not
        // only the label, opens the dialog.
        val sortLabel =
            SortByBottomActivity.SortLabelFormatter.getSortLabel(sortBy)
        sortByLabel.text = sortLabel
        holder.findViewCached(R.id.open_sort_by_dialog)
            .setOnClickListener { v -> openSortDialog(this, v) }
    }

    /**
     * Returns true unconditionally, and the row can never be selected.
     */
    override fun isGoPremium(): Boolean {
        return true
    }

    override fun isSelectable(): Boolean {
        return false
    }

    /**
     * Always false, so the artist-sort extra is always sent as false.
     */
    private val showArtist: Boolean = false

    companion object {
        @JvmStatic
        fun openSortDialog(entry: ViewOptionsEntry, v: View) {
            // When only the recent sort is allowed, the click does nothing and no activity starts.
            if (!entry.recentSortOnly) {
                val sortByActivity = Intent(v.context, SortByBottomActivity::class.java)
                sortByActivity.putExtra("EXTRA_SORT_BY", entry.sortBy as Serializable)
                sortByActivity.putExtra("EXTRA_SORT_REVERSE", entry.reverse)
                // The deleted-items flag is true only when the fragment is a BinFragment, and the
                // shared-sort extra is added only for a non-null sharedType.
                sortByActivity.putExtra("extra_add_deleted", entry.frag is BinFragment)
                if (entry.sharedType != null) sortByActivity.putExtra(
                    "EXTRA_SHARED_SORT",
                    entry.sharedType
                )
                sortByActivity.putExtra("EXTRA_ARTIST_SORT", entry.showArtist)
                // REORDER_TO_FRONT brings an already running SortByBottomActivity to the front
                // instead of creating another instance of it.
                sortByActivity.flags = Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
                sortByActivity.putExtra(
                    "extra_sort_for_download_picker",
                    entry.frag.container.isDownloadPicker()
                )
                // The fragment receives the result under request code 36, which must match the
                // code it checks when the result comes back.
                entry.frag.startActivityForResult(sortByActivity, 36)
            }
        }
    }
}
