/*
 * A header row that shows the folder's current view mode and sort order and opens the sort screen.
 * bindViewHolder fills in the view-mode icon, the sort-direction arrow and the sort label, tints
 * both icons, and attaches click listeners to the icon and the sort area. onSortClick starts
 * SortByBottomActivity with the current sort state as extras and request code 36, and the result
 * returns to the fragment. All of the state is fixed at construction, so a changed sort or view
 * mode needs a new entry.
 */
package com.fenlerel.libfilemng.entry;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.fenlerel.android.ui.BottomSheetClickListener;
import com.fenlerel.android.ui.SortByBottomActivity;
import com.fenlerel.fragments.bin.BinFragment;
import com.fenlerel.libfilemng.SharedType;
import com.fenlerel.libfilemng.fragment.base.BrivaRia;
import com.fenlerel.libfilemng.fragment.base.DirSort;
import com.fenlerel.libfilemng.fragment.base.DirViewMode;
import com.fenlerel.soldatra.R;

import app.browser.vault.EntryViewHolder;

import java.util.Objects;

import app.convert.ConverterClickListener;

import app.util2.AppUtils;

public final class ViewOptionsEntry extends NoIntentEntry {
    /**
     * An empty holder class with no members.
     */
    public static final Companion Companion = new Companion();
    private final DirSort sortBy;
    private final boolean reverse;
    private final DirViewMode viewMode;
    private final BrivaRia frag;
    private final SharedType sharedType;
    /**
     * The constructor always sets this to false, so EXTRA_ARTIST_SORT is always sent as false.
     */
    private final boolean showArtist;
    private final boolean recentSortOnly;

    public ViewOptionsEntry(DirSort sortBy, boolean reverse, DirViewMode viewMode, BrivaRia frag, SharedType sharedType, boolean recentSortOnly) {
        // There is no name and no icon resource, because the row is drawn entirely from
        // view_options_entry_layout.
        super(null, 0);
        this.sortBy = sortBy;
        this.reverse = reverse;
        this.viewMode = viewMode;
        this.frag = frag;
        this.sharedType = sharedType;
        this.showArtist = false;
        this.recentSortOnly = recentSortOnly;
        int resId = R.layout.view_options_entry_layout;
        // All three view types use the same layout, so the row looks the same in list and grid
        // modes.
        setViewType(resId);
        setGridLayoutResId(resId);
        setGridDirectoryLayoutResId(resId);
    }

    @Override
    public final boolean isFailed() {
        return true;
    }

    @Override
    public final boolean isNew() {
        return false;
    }

    @Override
    public final void bindViewHolder(EntryViewHolder holder) {
        super.bindViewHolder(holder);

        ImageView viewModeImage = holder.getImageView(R.id.view_mode_image);
        // The icon shows the mode a tap switches to: Grid shows the list icon, and any other mode
        // shows the grid icon.
        viewModeImage.setImageResource(viewMode == DirViewMode.Grid ? R.drawable.ic_list_view : R.drawable.ic_grid_view);
        // Padding is zeroed on the recycled item view on every bind, so none is kept from an
        // earlier bind.
        holder.itemView.setPadding(0, 0, 0, 0);
        viewModeImage.setOnClickListener(new BottomSheetClickListener(holder, 2));
        tintView(viewModeImage);

        ImageView arrowReverseImage = holder.getImageView(R.id.sort_mode_image_reverse);
        // reverse set to true shows the descending arrow; false shows the ascending one.
        arrowReverseImage.setImageResource(reverse ? R.drawable.ic_sort_arrow_descending : R.drawable.ic_sort_arrow_ascending);
        tintView(arrowReverseImage);

        TextView sortLabel = (TextView) holder.findCachedView(R.id.sort_mode_label);
        sortLabel.setText(SortByBottomActivity.SortOption.Companion.labelFor(this.sortBy));
        View sortLayout = holder.findCachedView(R.id.sort_mode_layout);
        sortLayout.setOnClickListener(new ConverterClickListener(this, 3));
    }

    private final void tintView(final ImageView view) {
        // The color is resolved from the view's own context, so it follows that context's
        // resources.
        final int color = ContextCompat.getColor(view.getContext(), R.color.color_546065_c3c3c3);
        AppUtils.applyColorFilter(view, color, PorterDuff.Mode.SRC_ATOP);
    }

    public static void onSortClick(ViewOptionsEntry entry, View view) {
        // When recentSortOnly is set, the click does nothing and no activity starts.
        if (!entry.recentSortOnly) {
            Intent intent = new Intent(view.getContext(), SortByBottomActivity.class);
            intent.putExtra("EXTRA_SORT_BY", entry.sortBy);
            intent.putExtra("EXTRA_SORT_REVERSE", entry.reverse);
            // This throws NullPointerException before any field of frag is read when the entry was
            // built without a fragment.
            Objects.requireNonNull(entry.frag);

            // True only when the fragment is a BinFragment.
            intent.putExtra("extra_add_deleted", entry.frag instanceof BinFragment);
            SharedType sharedType = entry.sharedType;
            // The shared-sort extra is left out when sharedType is null, rather than being put in
            // as null.
            if (sharedType != null) {
                intent.putExtra("EXTRA_SHARED_SORT", sharedType);
            }
            intent.putExtra("EXTRA_ARTIST_SORT", entry.showArtist);
            // With FLAG_ACTIVITY_REORDER_TO_FRONT an existing sort activity is
            // brought forward instead of a second one being started. setFlags also replaces any
            // earlier flags.
            intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            intent.putExtra("extra_sort_for_download_picker", entry.frag.container.isSaveMode());
            // The sort screen's answer comes back to this fragment under request code 36.
            entry.frag.startActivityForResult(intent, 36);
        }
    }

    public static final class Companion {
    }
}
