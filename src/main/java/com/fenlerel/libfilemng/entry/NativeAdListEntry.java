/*
 * List-mode counterpart of the native ad cell: a disabled, non-directory NoIntentEntry whose
 * binding hands ad placement to a NativeAdViewBinder built from this entry, the FrameLayout item
 * view and the list position. The static accessors expose the container and the secondary flag to
 * code that holds only an entry reference.
 */
package com.fenlerel.libfilemng.entry;

import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.browser.vault.EntryViewHolder;
import app.entries.NativeAdViewBinder;

import com.fenlerel.android.ads.AdContainer;
import com.fenlerel.android.ads.AdLogic;
import com.fenlerel.android.ui.Debug;
import com.fenlerel.libfilemng.fragment.base.DirViewMode;
import com.fenlerel.soldatra.R;

public class NativeAdListEntry extends NoIntentEntry {

    @Nullable
    private final AdContainer _adHolder;
    private final boolean _useSecondary;

    private final AdLogic.NativeAdPosition _adPositionListView, _adPositionGridView;

    public NativeAdListEntry(AdLogic.NativeAdPosition adPositionListView, AdLogic.NativeAdPosition adPositionGridView, @Nullable AdContainer adHolder,
            boolean useSecondary) {
        super(null, 0);
        _adHolder = adHolder;
        // The ad layout serves both as the view type and as the grid layout resource.
        setViewType(R.layout.ad_native_list);
        _adPositionListView = adPositionListView;
        _adPositionGridView = adPositionGridView;
        _useSecondary = useSecondary;
        setGridLayoutResId(R.layout.ad_native_list);
    }

    public static AdContainer getAdHolder(NativeAdListEntry entry) {
        return entry._adHolder;
    }

    public static boolean isUseSecondary(NativeAdListEntry entry) {
        return entry._useSecondary;
    }

    @Override
    public final boolean isEnabledFlag() {
        return false;
    }

    /**
     * Overrides the NoIntentEntry default, which is a directory for every class except
     * NativeAdGridEntry.
     */
    @Override
    public final boolean isDirectory() {
        return false;
    }

    @Override
    public final void bindViewHolder(@NonNull EntryViewHolder h) {
        // Only list mode is handled; the item view must also be a FrameLayout and a container must
        // exist, otherwise the assertion fails and nothing is bound.
        if (!Debug.checkAssert(h.adapter.viewMode == DirViewMode.List))
            return;
        final View itemLayoutView = h.itemView;

        boolean isAdDetached = !(itemLayoutView instanceof FrameLayout) || _adHolder == null;

        if (Debug.checkAssert(!isAdDetached)) {
            FrameLayout adWrap = (FrameLayout) itemLayoutView;
            NativeAdViewBinder noInternetChecker = new NativeAdViewBinder(this, adWrap, itemLayoutView, _adPositionListView);
            // The binder is stored on the item view under R.id.refresh before it runs, so it can
            // be fetched from the view and run again later.
            itemLayoutView.setTag(R.id.refresh, noInternetChecker);
            noInternetChecker.run();
        }
    }
}
