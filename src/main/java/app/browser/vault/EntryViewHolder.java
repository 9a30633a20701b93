/*
 * Holds the views of one row and reacts to input on it. Child views are looked up by id through
 * findCachedView, which remembers the last id asked for and stores every result, misses included,
 * so each id is searched at most once. Clicks, long clicks and touches are forwarded to the
 * adapter's host, and any exception is reported rather than thrown. When an observed view changes
 * size, the holder posts itself to the main handler, and run rebinds the row.
 */
package app.browser.vault;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import input.MotionEventUtils;
import com.fenlerel.android.BaseApplication;
import com.fenlerel.android.ui.Debug;
import com.fenlerel.android.ui.ImageViewThemed;
import com.fenlerel.android.ui.VersionCompatibilityUtils;
import com.fenlerel.android.ui.ViewUtils;
import com.fenlerel.libfilemng.entry.BaseEntry;
import com.fenlerel.soldatra.R;
import com.fenlerel.office.chat.AvatarView;

import app.connect.ThemeUtils;
import flags.AppFlags;

public final class EntryViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener, View.OnTouchListener, View.OnLayoutChangeListener, Runnable {

    /**
     * Numbered from the static instanceCount, with each new holder taking the next value.
     */
    public final int instanceId = instanceCount++;
    public final EntryAdapter adapter;

    /**
     * Thumbnail task tied to this row. The adapter detaches it on recycle and before it shows a
     * check mark.
     */
    @Nullable
    public ThumbnailManager.ThumbnailTask animationHandle;

    public boolean pressed;
    public boolean selected;

    public int flags = 0;
    public int flagMask = 0;
    /**
     * These start at -1 so that the first layout change always counts as a size change.
     */
    public int lastWidth = -1;
    public int lastHeight = -1;

    /**
     * Null between onViewRecycled and the next bind.
     */
    @Nullable
    public BaseEntry entry;

    public int position = -1;

    public static int instanceCount;
    /**
     * Together with cachedViewId, this forms a one-entry cache of the latest lookup, checked
     * before the SparseArray.
     */
    public View cachedView;

    /**
     * Maps a view id to its View, or to the string not-found when the layout lacks that id.
     */
    public SparseArray<Object> viewCache = new SparseArray<>();

    public int cachedViewId;
    @Nullable
    public ImageView iconView;
    /**
     * The size the thumbnail of this row is requested in (the icon view's size).
     */
    public int thumbWidth;
    public int thumbHeight;
    /**
     * Set once the row listens to layout changes of its icon view.
     */
    public boolean layoutListenerAdded;
    /**
     * Rows that show the type icon even where thumbnails are shown.
     */
    public boolean hideThumbnail;

    /**
     * Enabled views get their theme tint back, or no filter, at full alpha 255. Disabled views in
     * a dark theme turn grayscale at alpha 128, about half. In a light theme only the alpha drops,
     * to 77, about 30 percent. Null is ignored.
     */
    public static void applyEnabledState(ImageView imageView, boolean flag) {
        if (imageView == null)
            return;

        if (flag) {
            if (imageView instanceof ImageViewThemed)
                ((ImageViewThemed) imageView).applyTint();
            else
                imageView.setColorFilter(null);

            imageView.setImageAlpha(255);
        } else {
            if (ThemeUtils.isDarkTheme(imageView.getContext())) {
                imageView.setColorFilter(grayscaleFilter);
                imageView.setImageAlpha(128);
            } else {
                imageView.setImageAlpha(77);
            }
        }

        imageView.setEnabled(flag);
    }

    /**
     * Returns true to consume the event. An obscured ACTION_DOWN is consumed only on non-legacy
     * devices whose activity is Flagged and active. A right click becomes a long click and is
     * consumed. Everything else is left to normal handling.
     */
    public final boolean handleTouch(View v, MotionEvent event) {

        /* if the window is obscured, let the activity decide whether to swallow the touch */
        boolean block = false;

        if (!VersionCompatibilityUtils.isLegacyDevice() && (event.getFlags() & MotionEvent.FLAG_WINDOW_IS_OBSCURED) != 0 && event.getAction() == MotionEvent.ACTION_DOWN) {
            Activity activity = ViewUtils.findActivity(v.getContext());
            block = (activity instanceof Flagged) && (((Flagged) activity).isActive());
        }

        if (block)
            return true;

        if (MotionEventUtils.isRightClick(event)) {
            v.performLongClick();
            return true;
        }

        return false;
    }

    public static void setEnabledIfNotNull(View v, boolean state) {
        if (v != null)
            v.setEnabled(state);
    }

    /**
     * Must run on the main thread. For id X, the first call misses the one-entry cache and finds
     * nothing in viewCache, so it searches the layout and stores either the view or not-found. A
     * repeat call with X returns cachedView directly. The cast to V is unchecked, so asking for
     * the wrong type fails at the caller.
     */
    public final <V extends View> V findCachedView(int id) {
        Debug.checkAssert(AppFlags.isMainThread());

        if (this.cachedViewId != id) {
            this.cachedViewId = id;

            var match = viewCache.get(id);

            if (match instanceof View)
                cachedView = (View) match;
            else if ("not-found" == match) {
                cachedView = null;
            } else {
                Debug.checkAssert(match == null);

                if (null != (match = itemView.findViewById(id))) {
                    cachedView = (View) match;
                    viewCache.put(id, cachedView);
                } else {
                    cachedView = null;
                    viewCache.put(id, "not-found");
                }
            }
        }
        return (V) cachedView;
    }

    public final ImageView getImageView(int viewId) {
        return findCachedView(viewId);
    }

    public EntryViewHolder(View itemView, EntryAdapter adapter) {
        super(itemView);
        this.adapter = adapter;
    }

    /**
     * Exceptions from handling are reported instead of propagating.
     */
    @Override
    public final void onClick(View v) {
        try {
            handleClick(v);
        } catch (Throwable t) {
            Debug.reportAssertCause(t);
        }
    }

    /**
     * Acts only when the size differs from the last size seen. The rebind is posted rather than
     * called, which keeps notifyItemChanged out of the layout pass that triggered it.
     */
    @Override
    public final void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {

        if (view.getWidth() == lastWidth && view.getHeight() == lastHeight)
            return;

        lastWidth = view.getWidth();
        lastHeight = view.getHeight();

        BaseApplication.mainHandler.post(this);
    }

    /**
     * Clears the single-row selection first. The long click is not consumed when the entry's
     * enabled flag is false. When the host handles it, the row is rebound to show its new state.
     * Exceptions are reported and count as not handled.
     */
    @Override
    public final boolean onLongClick(View v) {
        try {
            adapter.clearSelection();

            if (!entry.isEnabledFlag())
                return false;

            if (adapter.host.onEntryLongClicked(entry, v)) {
                adapter.notifyItemChanged(position);
                return true;
            }

            return false;
        } catch (Throwable throwable) {
            Debug.reportAssertCause(throwable);
            return false;
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        try {
            return handleTouch(v, event);
        } catch (Throwable throwable) {
            Debug.reportAssertCause(throwable);
            return false;
        }
    }


    /**
     * Closes action mode and clears the selection before routing. With a listener set, a tap on
     * the menu icon goes to onEntryTouched and stops there if that returns true, and a tap on the
     * backup-properties icon goes to onEntrySelected. Any other click reaches onEntryHovered only
     * for entries whose isNew is true, and the row rebinds when that returns true.
     */
    public final void handleClick(View view) {
        adapter.host.onActionModeClosed();

        /* clear selection */
        adapter.clearSelection();

        if (adapter.listener != null) {
            if (view == getMenuIcon() && adapter.host.onEntryTouched(entry, view)) {
                return;
            }

            if (view == getBackupProperties()) {
                adapter.host.onEntrySelected(entry);
                return;
            }
        }

        if (!entry.isNew())
            return;

        if (adapter.host.onEntryHovered(entry, view))
            adapter.notifyItemChanged(position);
    }

    /**
     * Each getter resolves through findCachedView, so it returns null where the row's layout has
     * no view with that id.
     */
    public final ImageView getIcon() {
        return getImageView(R.id.list_item_icon);
    }

    public final AvatarView getAvatar() {
        return findCachedView(R.id.chat_list_item_icon);
    }

    @Nullable
    public final ImageView getLabelIcon() {
        return getImageView(R.id.label_icon);
    }

    @Nullable
    public final LottieAnimationView getAnimatedIcon() {
        return findCachedView(R.id.animated_icon);
    }

    @Nullable
    public final TextView getDescription() {
        return findCachedView(R.id.list_item_description);
    }

    @Nullable
    public final TextView getLabel() {
        return findCachedView(R.id.list_item_label);
    }

    @Nullable
    public final TextView getFileSize() {
        return findCachedView(R.id.file_size);
    }

    @Nullable
    public final TextView getDurationInfo() {
        return findCachedView(R.id.item_duration_info);
    }

    @Nullable
    public final TextView getChatDate() {
        return findCachedView(R.id.chat_item_date);
    }

    @Nullable
    public final View getSizeDivider() {
        return findCachedView(R.id.description_size_divider);
    }

    @Nullable
    public final View getArrow() {
        return findCachedView(R.id.entry_item_arrow);
    }

    @Nullable
    public final ImageView getMenuIcon() {
        return getImageView(R.id.entry_item_menu);
    }

    @Nullable
    public final ImageView getLocationImage() {
        return getImageView(R.id.file_location_imageview);
    }

    @Nullable
    public final ImageView getLocationImageView() {
        return getImageView(R.id.file_location_image_view);
    }

    @Nullable
    public final View getGridFooter() {
        return findCachedView(R.id.grid_footer);
    }

    @Nullable
    public final View getIndicators() {
        return findCachedView(R.id.indicators_layout);
    }

    @Nullable
    public final ImageView getSharedIcon() {
        return getImageView(R.id.is_shared_imageview);
    }

    @Nullable
    public final ImageView getStatusIcon() {
        return getImageView(R.id.upload_download_status_imageview);
    }

    @Nullable
    public final ImageView getAccountIconView() {
        return getImageView(R.id.account_icon_imageview);
    }

    @Nullable
    public final View getSelectionView() {
        return findCachedView(R.id.entry_item_checkbox);
    }

    @Nullable
    public final ImageView getExtraIconView() {
        return getImageView(R.id.extra_icon_imageview);
    }

    @Nullable
    public final ImageView getBackupProperties() {
        return getImageView(R.id.backup_entry_properties);
    }

    @Nullable
    public final ProgressBar getProgressBar() {
        return findCachedView(R.id.list_progress_bar);
    }

    @Nullable
    public final View getMusicDivider() {
        return findCachedView(R.id.music_category_info_divider);
    }

    @Nullable
    public final RecyclerView getSearchResults() {
        return findCachedView(R.id.search_results_view);
    }

    @Nullable
    public final ImageViewThemed getBackupIcon() {
        return findCachedView(R.id.backup_icon);
    }

    /**
     * Posted by onLayoutChange. It rebinds whatever position the holder has when it runs.
     */
    @Deprecated
    @Override
    public final void run() {
        adapter.notifyItemChanged(position);
    }

    /**
     * A zero-saturation color filter, built once in the static block below. applyEnabledState uses
     * it for disabled icons in dark themes.
     */
    public static ColorMatrixColorFilter grayscaleFilter;

    static {
        ColorMatrix colorMatrix = new ColorMatrix();
        colorMatrix.setSaturation(0);
        grayscaleFilter = new ColorMatrixColorFilter(colorMatrix);
    }
}
