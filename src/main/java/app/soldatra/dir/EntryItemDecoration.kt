/*
 * Sets the spacing around each entry in a RecyclerView, choosing the offsets from the bound
 * entry's type and whether the device is a tablet in landscape. View-options and search-filter
 * rows get horizontal insets only, and the premium subheader gets its offsets from the companion
 * helper. Every other entry gets an 8dp margin on all sides.
 */
package app.soldatra.dir

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.browser.vault.EntryViewHolder
import app.browser.vault.GridItemDecoration
import app.util2.AppUtils
import app.util2.DimensionUtils
import com.fenlerel.libfilemng.entry.GoPremiumSubheader
import com.fenlerel.libfilemng.entry.ViewOptionsEntry
import com.fenlerel.search.MDSearchFiltersEntry

class EntryItemDecoration : GridItemDecoration() {
    override fun getItemOffsets(
        outRect: Rect,
        view: View,
        parent: RecyclerView,
        state: RecyclerView.State
    ) {
        // The adapter must bind only EntryViewHolder rows, since any other holder type makes this
        // cast throw.
        val holder = parent.getChildViewHolder(view) as EntryViewHolder
        val itemMargin = DimensionUtils.dpToPx(8F)
        val isTabletLandscape = AppUtils.isTabletLandscape(view.context)

        when {
            holder.entry is ViewOptionsEntry -> {
                if (isTabletLandscape) {
                    outRect.set(itemMargin, 0, itemMargin, 0)
                } else {
                    // On phones and portrait tablets the right inset shrinks to 2dp.
                    outRect.set(itemMargin, 0, DimensionUtils.dpToPx(2F), 0)
                }
            }
            holder.entry is MDSearchFiltersEntry -> {
                // In tablet landscape this branch leaves outRect unchanged.
                if (!isTabletLandscape) {
                    outRect.set(itemMargin, 0, itemMargin, 0)
                }
            }
            // The helper both tests and applies: a true result means the subheader offsets are
            // already set, so nothing more is done.
            setSubheaderOffsets(outRect, view, parent, state, holder) -> Unit
            else -> outRect.set(itemMargin, itemMargin, itemMargin, itemMargin)
        }
    }

    companion object {
        /**
         * Returns false without touching outRect for anything other than a GoPremiumSubheader held
         * by an EntryViewHolder, so callers can fall through to their own offsets.
         */
        fun setSubheaderOffsets(
            outRect: Rect,
            view: View,
            parent: RecyclerView,
            state: RecyclerView.State,
            holder: RecyclerView.ViewHolder
        ): Boolean {
            if (holder !is EntryViewHolder || holder.entry !is GoPremiumSubheader) {
                return false
            }
            val halfMargin = DimensionUtils.dpToPx(8F)
            val margin = DimensionUtils.dpToPx(10F)

            if (AppUtils.isTabletLandscape(view.context)) {
                outRect.set(halfMargin, halfMargin, halfMargin, halfMargin)
            } else {
                // Subtracting the parent's padding keeps the gap from the list edge at 10dp. For
                // example, at 30px per 10dp with 16px of padding, the side offset is 14px.
                outRect.set(
                    margin - parent.paddingLeft,
                    margin,
                    margin - parent.paddingRight,
                    margin
                )
            }

            return true
        }
    }
}
