/*
 * Feeds a RecyclerView with FileEntry rows in list or grid mode. setEntries swaps in a new list
 * and resets the pending and selected positions. getItemViewType asks each entry for a layout id,
 * and onCreateViewHolder inflates it into an EntryViewHolder that listens for its own input.
 * onBindViewHolder lets the entry bind itself, then adds selection styling from the static
 * decorator, click removal, cloud check marks and the activated state. Directory updates rebind
 * one matching row, and section names label the fast scroller.
 */
package app.browser.vault;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.net.Uri;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.interpolator.view.animation.LinearOutSlowInInterpolator;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.google.android.material.card.MaterialCardView;
import com.fenlerel.android.ui.Debug;
import com.fenlerel.android.ui.ImageViewThemed;
import com.fenlerel.android.ui.ViewUtils;
import com.fenlerel.libfilemng.entry.BaseEntry;
import com.fenlerel.libfilemng.entry.SortHeaderListGridEntry;
import com.fenlerel.libfilemng.fragment.base.DirSelection;
import com.fenlerel.libfilemng.fragment.base.DirSort;
import com.fenlerel.libfilemng.fragment.base.DirViewMode;
import com.fenlerel.soldatra.R;
import com.fenlerel.updatemanager.DirUpdateListener;
import app.ui.fastscroll.SectionNameProvider;
import app.util2.DialogUtils;
import app.util2.DimensionUtils;
import accounts.CloudUris;
import filesource.FileEntry;
import navigation.NavigationMarker;

import java.util.Collections;
import java.util.List;

public class EntryAdapter extends RecyclerView.Adapter implements DirUpdateListener, SectionNameProvider {

    /**
     * Set only by setEntries with a non-null list. Any value other than List, including null
     * before the first list, takes the grid branch in getItemViewType.
     */
    public DirViewMode viewMode;
    public boolean showHeaders;
    /**
     * Decides in getSectionName whether rows are labelled by creation time or by their other
     * timestamp.
     */
    public DirSort sortOrder;

    /**
     * Static, so one decorator applies to every adapter. NONE turns selection styling off and has
     * no check icon.
     */
    public static Decorator decorator = Decorator.NONE;

    /**
     * Row awaiting its bind, or -1 for none. onBindViewHolder resets it to -1 once that row is
     * bound.
     */
    public int pendingPosition;
    /**
     * Row to activate and focus on bind, or -1 for none. Java starts it at 0 until setEntries or
     * clearSelection stores -1.
     */
    public int selectedPosition;
    public boolean selectionActive;

    public boolean dragging;

    @NonNull
    public final EntryActionListener host;
    /**
     * When null, EntryViewHolder.handleClick does not route menu-icon or backup-properties taps to
     * the host.
     */
    @Nullable
    public final NavigationMarker listener;
    @NonNull
    public final LayoutInflater inflater;
    @NonNull
    public DirSelection selection = DirSelection.EMPTY;
    /**
     * The last measured icon size, used for rows whose icon view is not laid out yet.
     */
    public int thumbWidth;
    public int thumbHeight;
    /**
     * Rows show their overflow menu while nothing is selected.
     */
    public boolean showMenu = true;
    @NonNull
    public List<FileEntry> entries = Collections.emptyList();
    public int firstItemFlag = 0;
    public int lastItemFlag = 0;
    public static final ThumbnailManager stateTracker = new ThumbnailManager();

    /**
     * Finds the first row whose uri equals the updated one with a linear scan, then rebinds only
     * that row, and only if the entry accepts the hidden-state filter. With entries [a, b, c] and
     * b's uri, the loop stops at i = 1 and row 1 is rebound. With no match, i ends at 3, which
     * equals the size, and nothing happens.
     */
    @Override
    public final void onDirectoryUpdated(@NonNull Uri uri, @Nullable Boolean shouldShowHidden, @Nullable Boolean isHidden) {
        if (uri.equals(CloudUris.statfsUri))
            return;

        FileEntry entry = null;
        int i;
        for (i = 0; i < entries.size(); i++) {
            entry = entries.get(i);
            if (entry.getUri().equals(uri))
                break;
        }
        if (entry == null || i == entries.size())
            return;

        if (entry.matchesFilter(shouldShowHidden, isHidden))
            notifyItemChanged(i);
    }

    /**
     * Negative positions and zero timestamps get an empty label. Header entries use their own
     * name. Other rows use the month and year of their creation time under the Created sort, and
     * of their timestamp otherwise.
     */
    @Override
    public final String getSectionName(int position) {
        if (position < 0) {
            return "";
        }

        FileEntry entry = entries.get(position);

        if (entry instanceof SortHeaderListGridEntry) {
            return entry.getName();
        }

        long timestamp;
        if (sortOrder == DirSort.Created) {
            timestamp = entry.getCreationTime();
        } else {
            timestamp = entry.getTimestamp();
        }

        if (timestamp == 0) {
            return "";
        }

        return BaseEntry.formatDate("MMM yyyy", timestamp);
    }

    /**
     * Decides for each row whether selection styling applies, and supplies the check icon that
     * cloud rows show or hide.
     */
    public interface Decorator {
        Decorator NONE = new Decorator() {
            @Override
            public final boolean shouldDecorate(EntryViewHolder holder, DirViewMode viewMode) {
                return false;
            }

            @Override
            public final ImageView getCheckIcon(EntryViewHolder holder) {
                return null;
            }
        };

        boolean shouldDecorate(EntryViewHolder holder, DirViewMode viewMode);
        ImageView getCheckIcon(EntryViewHolder holder);
    }

    /**
     * Stable ids from getItemId let RecyclerView keep holders for unchanged entries across
     * notifyDataSetChanged.
     */
    public EntryAdapter(@NonNull Activity activity, @NonNull EntryActionListener host, @Nullable NavigationMarker listener) {
        inflater = LayoutInflater.from(activity);
        this.host = host;
        this.listener = listener;
        setHasStableIds(true);
    }


    /**
     * With animation, a 50 ms int animator runs from from to to, and PaddingAnimationListener
     * copies each value onto all four sides of the icon padding. Selecting a row goes from 0 to 14
     * dp. Without animation, the end padding is set at once.
     */
    public final void animatePadding(EntryViewHolder holder, boolean animation, int from, int to) {
        if (animation) {
            ValueAnimator animator = ValueAnimator.ofInt(from, to);
            animator.addUpdateListener(new PaddingAnimationListener(animator, holder));
            animator.setDuration(50);
            animator.setInterpolator(new LinearOutSlowInInterpolator());
            animator.start();
        } else {
            holder.getIcon().setPadding(to, to, to, to);
        }
    }

    /**
     * A null view is ignored; findCachedView returns null for ids that the layout lacks.
     */
    public final void clearClick(@Nullable View view, @NonNull EntryViewHolder holder) {

        if (view == null)
            return;

        view.setOnClickListener(null);
        view.setClickable(false);
    }

    /**
     * Does nothing when no row is selected. The old row is rebound before the index is reset,
     * because notifyItemChanged needs that index. On rebind, the row is then activated only if it
     * is in the selection.
     */
    public final void clearSelection() {
        if (selectedPosition == -1)
            return;

        host.onSelectionChanged();
        notifyItemChanged(selectedPosition);
        selectedPosition = -1;
    }

    public final void setEntries(@Nullable List<FileEntry> entries, DirViewMode viewMode, DirSort sortOrder) {
        // A null list only empties the entries. View mode, sort order and positions stay as they
        // were.
        if (entries == null) {
            this.entries = Collections.emptyList();
            notifyDataSetChanged();
            return;
        }

        pendingPosition = -1;
        selectedPosition = -1;
        this.viewMode = viewMode;
        this.sortOrder = sortOrder;
        // An unmodifiable view: writes through this field throw, but later changes the caller
        // makes to its list still show through.
        this.entries = Collections.unmodifiableList(entries);
        notifyDataSetChanged();
    }

    /**
     * Returns a layout resource id, which onCreateViewHolder inflates directly. In grid mode the
     * entry chooses by whether selection mode is active, so toggling it can change the layout of
     * every row.
     */
    @Override
    public final int getItemViewType(int position) {
        FileEntry entry = entries.get(position);

        if (viewMode == DirViewMode.List) {
            return entry.getListViewType();
        } else {
            return entry.getGridViewType(host.isSelectionActive());
        }
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder rawHolder, int position) {
        EntryViewHolder holder = (EntryViewHolder) rawHolder;

        // The entry previously bound to this holder gets its onBindExtras call before the holder
        // moves on, as in onViewRecycled.
        if (holder.entry != null)
            holder.entry.onBindExtras(holder);

        BaseEntry entry = (BaseEntry) entries.get(position);

        boolean selectionActive = holder.adapter.host.isSelectionActive();

        // animate only when the same entry changes its selection state
        boolean isAnimated = holder.entry == entry && holder.selected != selection.contains(entry);
        // The comparison above is by reference, so a holder reused for another entry, or one
        // cleared by onViewRecycled, snaps its padding instead of animating.
        holder.entry = entry;
        holder.position = position;

        // Holders are reused, so every row except the first must have the tag cleared.
        if (position == 0) {
            holder.itemView.setTag("first_item");
        } else {
            holder.itemView.setTag("");
        }

        holder.selected = selection.contains(entry);

        if (this.viewMode == DirViewMode.Grid)
            ViewUtils.setVisibleOrGone(holder.getGridFooter(), !host.hasSelection());

        // Selected rows get the themed selector behind the icon, the selection color on the
        // footer, a 2 dp primary stroke and 14 dp padding. Unselected rows get no background, a 1
        // dp line-color stroke and zero padding.
        if (decorator.shouldDecorate(holder, this.viewMode)) {
            TypedValue tv = new TypedValue();
            holder.getIcon().getContext().getTheme().resolveAttribute(R.attr.fb_selector_grid_footer, tv, true);
            View vFooterBg = holder.getGridFooter();
            if (holder.selected) {
                holder.getIcon().setBackgroundResource(tv.resourceId);
                if (vFooterBg != null)
                    vFooterBg.setBackgroundColor(ContextCompat.getColor(holder.itemView.getContext(), R.color.ms_itemSelectionColor));

                if(holder.itemView instanceof MaterialCardView) {
                    ((MaterialCardView)holder.itemView).setStrokeColor(ContextCompat.getColor(holder.itemView.getContext(), R.color.ms_primaryColor));
                    ((MaterialCardView)holder.itemView).setStrokeWidth(DimensionUtils.dpToPx(2.0F));
                }

                animatePadding(holder, isAnimated, 0, DimensionUtils.dpToPx(14.0F));
            } else {
                holder.getIcon().setBackgroundResource(0);
                if (vFooterBg != null)
                    vFooterBg.setBackgroundColor(0);

                if(holder.itemView instanceof MaterialCardView) {
                    ((MaterialCardView)holder.itemView).setStrokeColor(ContextCompat.getColor(holder.itemView.getContext(), R.color.ms_linesColor));
                    ((MaterialCardView)holder.itemView).setStrokeWidth(DimensionUtils.dpToPx(1.0F));
                }

                animatePadding(holder, isAnimated, DimensionUtils.dpToPx(14.0F), 0);
            }
        }

        try {
            entry.bindViewHolder(holder);
        } catch (Throwable t) {
            Debug.reportAssertCauseWith(t, holder.entry.getUri());
        }

        // This runs after the entry's own bind, so any click handler on the icon frame is removed,
        // including one set during that bind.
        if (this.viewMode == DirViewMode.List) {
            View iconFrame = holder.findCachedView(R.id.list_item_icon_frame);
            clearClick(iconFrame, holder);
        } else if (this.viewMode == DirViewMode.Grid) {
            // In grid mode, folder entries outside selection mode lose their icon click; all
            // others lose their footer click.
            if (entry.isDirectory() && !selectionActive)
                clearClick(holder.getIcon(), holder);
            else
                clearClick(holder.getGridFooter(), holder);
        }

        // Only cloud entries get check-mark handling. Unselected ones hide the decorator's check
        // icon and show the duration when the view helper allows it.
        if (holder.entry.isCloud()) {
            if (!holder.selected) {
                ViewUtils.hideGone(decorator.getCheckIcon(holder));

                if(BaseEntry.viewHelper.showsDuration(holder))
                    ViewUtils.show(holder.getDurationInfo());

            } else {
                // The row's thumbnail task is detached from this holder first. Then each visible
                // icon view shows the check drawable, with white tinting turned off on a themed
                // icon.
                if (this.viewMode == DirViewMode.List) {
                    ThumbnailManager.ThumbnailTask task = holder.animationHandle;
                    if (task != null)
                        task.setHolder(null);

                    LottieAnimationView animView = holder.getAnimatedIcon();
                    ImageView imageView = holder.getIcon();
                    if (animView != null && animView.getVisibility() == View.VISIBLE) {
                        animView.setImageDrawable(DialogUtils.getCheckDrawable(animView.getContext(), R.drawable.ic_check_selection));
                    }

                    if (imageView != null && imageView.getVisibility() == View.VISIBLE) {
                        imageView.setImageDrawable(DialogUtils.getCheckDrawable(imageView.getContext(), R.drawable.ic_check_selection));
                    }

                    if (holder.getIcon() instanceof ImageViewThemed) {
                        ((ImageViewThemed) holder.getIcon()).setMakeWhite(false);
                    }
                } else if (this.viewMode == DirViewMode.Grid) {
                    // While the host has a selection, the decorator's check icon replaces the
                    // duration. Otherwise the label icon carries the check drawable.
                    if (host.hasSelection()) {
                        ViewUtils.show(decorator.getCheckIcon(holder));
                        ViewUtils.hideGone(holder.getDurationInfo());
                    } else {
                        holder.entry.isDirectory();
                        ImageView icon = holder.getLabelIcon();
                        icon.setImageDrawable(DialogUtils.getCheckDrawable(icon.getContext(), R.drawable.ic_check_selection));
                    }
                }
            }
        }

        if (position == pendingPosition) {
            pendingPosition = -1;
        }
        // The selected row is activated and takes focus. Every other row is activated only if it
        // is in the selection.
        if (position == selectedPosition) {
            holder.itemView.setActivated(true);
            holder.itemView.requestFocus();
        } else {
            holder.itemView.setActivated(holder.selected);
        }
    }

    @NonNull
    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(viewType, parent, false);
        view.setDuplicateParentStateEnabled(false);
        EntryViewHolder holder = new EntryViewHolder(view, this);
        holder.itemView.setOnClickListener(holder);
        holder.itemView.setOnLongClickListener(holder);
        holder.itemView.setOnTouchListener(holder);
        return holder;
    }

    /**
     * Clears entry, selection flag and position after the entry's onBindExtras call, so the next
     * bind of this holder never animates padding. The thumbnail task also loses its holder
     * reference.
     */
    @Override
    public final void onViewRecycled(RecyclerView.ViewHolder rawHolder) {
        EntryViewHolder holder = (EntryViewHolder) rawHolder;

        holder.entry.onBindExtras(holder);

        holder.selected = false;
        holder.entry = null;
        holder.position = -1;

        ThumbnailManager.ThumbnailTask task = holder.animationHandle;
        if (task != null)
            task.setHolder(null);
    }

    @Override
    public final int getItemCount() {
        return entries.size();
    }

    /**
     * Ids are entry hash codes widened to long, which back the stable ids enabled in the
     * constructor.
     */
    @Override
    public final long getItemId(int position) {
        return entries.get(position).hashCode();
    }
}
