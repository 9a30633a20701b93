/*
 * Shows a horizontal row of four filter chips (images, music, videos, documents) as a single entry
 * in the deep search list. ChipAdapter keeps the chip order in items and the chosen ids in
 * selectedFilterIds, and the select and remove listeners reorder both. applyFilters then turns the
 * chosen ids into file filters and hands them to the fragment's FilteredDeepSearchLoader.
 * bindViewHolder attaches the adapter to the entry's RecyclerView only the first time.
 */
package com.fenlerel.search;

import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.browser.vault.EntryViewHolder;
import app.util2.AppUtils;
import app.util2.DimensionUtils;
import com.fenlerel.android.ui.Debug;
import com.fenlerel.libfilemng.entry.NoIntentEntry;
import com.fenlerel.libfilemng.filters.AudioFilesFilter;
import com.fenlerel.libfilemng.filters.DocumentsFilter;
import com.fenlerel.libfilemng.filters.FileExtFilter;
import com.fenlerel.libfilemng.filters.ImageFilesFilter;
import com.fenlerel.libfilemng.filters.VideoFilesFilter;
import com.fenlerel.libfilemng.fragment.base.DirViewMode;
import com.fenlerel.soldatra.R;

import java.util.ArrayList;
import java.util.HashSet;

public class MDSearchFiltersEntry extends NoIntentEntry {

    private MDDeepSearchFragment fragment;
    private ChipAdapter adapter;
    /**
     * Set on each bind, before any chip can be tapped; applyFilters uses it to scroll back to the
     * first chip.
     */
    private RecyclerView recyclerView;

    public MDSearchFiltersEntry(MDDeepSearchFragment fragment) {
        super(null, 0);
        this.fragment = fragment;
        // The same container layout serves both list and grid modes.
        setViewType(R.layout.md_search_filters_container);
        setGridDirectoryLayoutResId(R.layout.md_search_filters_container);
        ArrayList<FilterItem> filterItems = new ArrayList<>();
        filterItems.add(new FilterItem(R.id.search_filter_images, R.drawable.ic_pictures_color, R.string.analyzer_catname_pictures));
        filterItems.add(new FilterItem(R.id.search_filter_music, R.drawable.ic_music_color, R.string.analyzer_catname_music));
        filterItems.add(new FilterItem(R.id.search_filter_videos, R.drawable.ic_videos_colored, R.string.analyzer_catname_videos));
        filterItems.add(new FilterItem(R.id.search_filter_documents, R.drawable.ic_documents_colored, R.string.analyzer_catname_documents));
        adapter = new ChipAdapter();
        // The chips start in this order with none selected.
        adapter.items = filterItems;
    }

    @Override
    public final boolean isNew() {
        return false;
    }

    @Override
    public final boolean isFailed() {
        return true;
    }

    @Override
    public final void bindViewHolder(EntryViewHolder entryViewHolder) {
        recyclerView = (RecyclerView) entryViewHolder.findCachedView(R.id.filters_recycler);
        // Grid mode clears the side padding; list mode adds 16dp on each side, except on large
        // screens, where the padding is left as it is.
        if (fragment.getCurrentViewMode() == DirViewMode.Grid) {
            View vh = entryViewHolder.itemView;
            vh.setPadding(0, vh.getPaddingTop(), 0, vh.getPaddingBottom());
        } else {
            if (!AppUtils.isLargeScreen(entryViewHolder.itemView.getContext())) {
                int padding = DimensionUtils.dpToPx(16.0f);
                View vh = entryViewHolder.itemView;
                vh.setPadding(padding, vh.getPaddingTop(), padding, vh.getPaddingBottom());
            }
        }
        // Padding is redone on every bind, but the layout manager and adapter are set only once
        // per RecyclerView, and the single adapter keeps its order and selection across binds.
        if (recyclerView.getAdapter() != null)
            return;
        recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext(), LinearLayoutManager.HORIZONTAL, false));
        recyclerView.setAdapter(adapter);
    }

    public final class ChipAdapter extends RecyclerView.Adapter<ChipViewHolder> {
        /**
         * Selected chips are kept at the front, with the most recently selected at index 0.
         */
        public ArrayList<FilterItem> items = new ArrayList<>();
        /**
         * Holds FilterItem ids, which also serve as the chips' view ids.
         */
        public HashSet<Integer> selectedFilterIds = new HashSet<>();


        @NonNull
        @Override
        public final ChipViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.md_search_filter_chip, parent, false);
            return new ChipViewHolder(v);
        }

        @Override
        public final void onBindViewHolder(@NonNull ChipViewHolder holder, int position) {
            FilterItem data = items.get(position);
            int iconRes = data.iconRes;
            int textRes = data.textRes;
            boolean isSelected = selectedFilterIds.contains(data.id);
            holder.icon.setImageResource(iconRes);
            holder.text.setText(textRes);
            holder.text.setTextColor(ContextCompat.getColor(holder.itemView.getContext(), isSelected ? R.color.ms_primaryColor : R.color.color_151515_EAEDEF));
            holder.itemView.setSelected(isSelected);
            if (isSelected) {
                int color = ContextCompat.getColor(holder.itemView.getContext(), R.color.ms_primaryColor);
                // mutate() keeps the tint from reaching other views that share the same drawable.
                holder.icon.getDrawable().mutate().setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
                holder.closeIcon.setVisibility(View.VISIBLE);
            } else {
                holder.icon.getDrawable().mutate().setColorFilter(null);
                holder.closeIcon.setVisibility(View.GONE);
            }
            // New listeners are set on each bind; they read the holder's adapter position when
            // clicked, so they still find the chip after it moves.
            holder.itemView.setOnClickListener(new ChipSelectListener(this, holder));
            holder.closeIcon.setOnClickListener(new ChipRemoveListener(this, holder));
            holder.itemView.setId(data.id);
        }

        @Override
        public final int getItemCount() {
            return items.size();
        }

        /**
         * Rebuilds the whole filter set from selectedFilterIds on each change, so an empty
         * selection passes an empty set. Any other id reaches Debug.assertNow with a null filter.
         */
        public final void applyFilters() {
            RecyclerView rec = MDSearchFiltersEntry.this.recyclerView;
            // Scrolls to the first chip, where a newly selected chip now sits.
            rec.getLayoutManager().scrollToPosition(0);
            HashSet<FileExtFilter> filters = new HashSet<>();
            for (int id : selectedFilterIds) {
                FileExtFilter filter;
                switch (id) {
                    case R.id.search_filter_images:
                        filter = new ImageFilesFilter();
                        break;
                    case R.id.search_filter_music:
                        filter = new AudioFilesFilter();
                        break;
                    case R.id.search_filter_videos:
                        filter = new VideoFilesFilter();
                        break;
                    case R.id.search_filter_documents:
                        filter = new DocumentsFilter();
                        break;
                    default:
                        filter = null;
                        Debug.assertNow();
                }
                filters.add(filter);
            }
            MDSearchFiltersEntry.this.fragment.getLoader().setFilters(filters);
        }
    }

    public static final class ChipViewHolder extends RecyclerView.ViewHolder {
        public AppCompatImageView icon;
        public AppCompatImageView closeIcon;
        public TextView text;

        /**
         * Looks up the chip's icon, close icon and text once, when the holder is created.
         */
        public ChipViewHolder(@NonNull View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.chip_icon);
            closeIcon = itemView.findViewById(R.id.chip_close_icon);
            text = itemView.findViewById(R.id.chip_text);
        }
    }

    public static final class FilterItem {
        public int id;
        public int textRes;
        public int iconRes;

        /**
         * The parameter order is id, icon, text, as used in the entry's constructor.
         */
        public FilterItem(int id, int iconRes, int textRes) {
            this.id = id;
            this.iconRes = iconRes;
            this.textRes = textRes;
        }
    }
}
