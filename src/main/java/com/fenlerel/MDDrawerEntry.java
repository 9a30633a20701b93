/*
 * A navigation-drawer entry that can show a storage progress bar and adjusts its icon and click
 * handling according to its URI. The five-argument constructor stores a progress value and picks
 * one of two bars, while the URI-and-layout constructor sets progress to -1 so no bar is touched.
 * bindViewHolder lets the superclass bind first, then shows the chosen bar, clears the icon tint
 * for certain URIs and wires the upgrade button for the go_premium URI.
 */
package com.fenlerel;

import android.net.Uri;
import android.view.View;
import android.widget.ProgressBar;

import com.fenlerel.libfilemng.UriOps;
import com.fenlerel.libfilemng.entry.SpecialEntry;
import com.fenlerel.soldatra.R;

import app.core.ActionClickListener;
import app.browser.vault.EntryViewHolder;

public final class MDDrawerEntry extends SpecialEntry {
    public static final DrawerEntryCompanion Companion = new DrawerEntryCompanion();

    /**
     * Picks the alert bar over the normal one; only read when driveProgress is 0 or more.
     */
    private boolean useAlertProgressBar;

    /**
     * A negative value means no bar: bindViewHolder then leaves both progress views as they are.
     */
    private int driveProgress;

    @Override
    public void bindViewHolder(EntryViewHolder holder) {
        super.bindViewHolder(holder);
        // The unused bar is set to GONE so exactly one of the two is visible after binding.
        if (driveProgress >= 0) {
            ProgressBar progressBar;
            if (useAlertProgressBar) {
                progressBar = (ProgressBar) holder.findCachedView(R.id.alert_storage_capacity_progress);
                holder.findCachedView(R.id.storage_capacity_progress).setVisibility(View.GONE);
            } else {
                progressBar = (ProgressBar) holder.findCachedView(R.id.storage_capacity_progress);
                holder.findCachedView(R.id.alert_storage_capacity_progress).setVisibility(View.GONE);
            }
            progressBar.setVisibility(View.VISIBLE);
            progressBar.setProgress(driveProgress);
        }
        // uri is the field inherited from the superclass; matching entries keep their icon's own
        // colours instead of a tint.
        if (UriOps.isMsCloudUri(uri) || "storage-progress-nav".equals(uri.getAuthority())) {
            holder.getImageView(R.id.list_item_icon).clearColorFilter();
        }
        // Compared by Uri equality against a scheme-only URI that is parsed afresh on every bind.
        if (Uri.parse("go_premium://").equals(uri)) {
            holder.findCachedView(R.id.upgrade_storage).setOnClickListener(new ActionClickListener(holder, 0));
        }
    }

    /**
     * Always uses the ic_soldatra icon and the md_nav_item layout; progress is passed to the bar
     * as is.
     */
    public MDDrawerEntry(String fileName, Uri uri, CharSequence title, int progress, boolean useAlertProgressBar) {
        super(fileName, R.drawable.ic_soldatra, uri, title, R.layout.md_nav_item, false);
        driveProgress = progress;
        this.useAlertProgressBar = useAlertProgressBar;
    }

    public MDDrawerEntry(Uri uri, int layoutResId) {
        super(null, -1, uri, null, layoutResId, false);
        // -1 keeps bindViewHolder away from the progress views; useAlertProgressBar stays false.
        driveProgress = -1;
    }

    public static final class DrawerEntryCompanion {
    }
}
