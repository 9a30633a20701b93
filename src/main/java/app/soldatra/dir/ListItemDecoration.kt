package app.soldatra.dir

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * List-mode spacing of the drive's folders: only the go-premium card gets margins (the same ones
 * as in grid mode, EntryItemDecoration.setSubheaderOffsets); the rows keep the zero offsets that
 * RecyclerView passes in.
 */
class ListItemDecoration : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(
        outRect: Rect,
        view: View,
        parent: RecyclerView,
        state: RecyclerView.State
    ) {
        val holder = parent.getChildViewHolder(view) ?: return
        EntryItemDecoration.setSubheaderOffsets(outRect, view, parent, state, holder)
    }
}
