/*
 * Grid-mode cell that hosts a native ad inside a FrameLayout. On each bind it inserts a tagged
 * placeholder when the frame is empty, then replaces the frame's content with the ready ad view,
 * or with the fallback view if only the placeholder is present. The AdContainer supplies the
 * placeholder, the ad view holders and the views; _useSecondary picks which holder is consulted
 * and whether horizontal margins are applied.
 */
package com.fenlerel.libfilemng.entry;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.browser.vault.EntryViewHolder;
import app.util2.DimensionUtils;

import com.fenlerel.android.ads.AdContainer;
import com.fenlerel.android.ads.AdHelper;
import com.fenlerel.android.ads.AdLogic;
import com.fenlerel.android.ui.Debug;
import com.fenlerel.libfilemng.fragment.base.DirViewMode;
import com.fenlerel.soldatra.R;

public class NativeAdGridEntry extends SubheaderListGridEntry {

    @Nullable
    private final AdContainer _adHolder;
    private final boolean _useSecondary;

    private final AdLogic.NativeAdPosition _adPositionListView, _adPositionGridView;

    public NativeAdGridEntry(AdLogic.NativeAdPosition adPositionListView, AdLogic.NativeAdPosition adPositionGridView, @Nullable AdContainer adHolder,
            boolean useSecondary) {
        super(null, R.layout.ad_native_list);
        _adHolder = adHolder;

        _adPositionListView = adPositionListView;
        _adPositionGridView = adPositionGridView;
        _useSecondary = useSecondary;
        setGridLayoutResId(R.layout.ad_native_list);
    }

    @Override
    public final void bindViewHolder(@NonNull EntryViewHolder h) {
        // Binding stops unless the adapter is in grid mode and the item view is a FrameLayout;
        // nothing is added until the container reports a loaded ad.
        if (!Debug.checkAssert(h.adapter.viewMode == DirViewMode.Grid))
            return;
        final View itemLayoutView = h.itemView;
        if (!Debug.checkAssert(itemLayoutView instanceof FrameLayout))
            return;
        FrameLayout adWrap = (FrameLayout) itemLayoutView;

        if (_adHolder == null || !_adHolder.isLoaded())
            return;

        boolean adViewHolderEmpty = adWrap.getChildCount() < 1;
        int verticalSpace = DimensionUtils.dpToPx(6);
        // Margins are 6 dp vertically; horizontally they are also 6 dp with _useSecondary and 0
        // without it.
        int horizontalSpace = _useSecondary ? verticalSpace : 0;

        // for the first load we add a placeholder
        if (adViewHolderEmpty) {
            int fh = ViewGroup.LayoutParams.MATCH_PARENT;
            int fw = ViewGroup.LayoutParams.WRAP_CONTENT;
            // The placeholder is tagged with R.id.ad_placeholder so a later bind can tell it apart
            // from a real ad view.
            View view = _adHolder.getAdLogic().getPlaceholderView();
            view.setTag(R.id.ad_placeholder, true);
            adWrap.addView(view, new ViewGroup.LayoutParams(fh, fw));
            AdHelper.applyMargins(view, adWrap, horizontalSpace, verticalSpace);
        } else if (adWrap.getChildCount() == 1)
            adViewHolderEmpty = Boolean.TRUE.equals(adWrap.getChildAt(0).getTag(R.id.ad_placeholder));

        View adView = null;
        // With _useSecondary the primary ad holder is read, otherwise the fallback holder; a null
        // holder leaves whatever the frame already contains.
        AdLogic.AdViewHolder viewHolder = _useSecondary ? _adHolder.getAdView() : _adHolder.getFallbackAdView();
        if (viewHolder == null)
            return;

        // A ready holder replaces the frame content; a fallback view is inserted only while the
        // frame holds nothing but the placeholder, so an ad already shown is not swapped back.
        if(viewHolder.isReady()) {
            adView = _adHolder.getAdLogic().getAdView();
        }
        else if (viewHolder.isFallback() && adViewHolderEmpty) {
            // for the first load we add the fallback view
            adView = _adHolder.getView();
        }

        if (adView != null) {
            adWrap.removeAllViews();
            int fh = ViewGroup.LayoutParams.MATCH_PARENT;
            int fw = ViewGroup.LayoutParams.WRAP_CONTENT;
            adWrap.addView(adView, new ViewGroup.LayoutParams(fh, fw));
            AdHelper.applyMargins(adView, adWrap, horizontalSpace, verticalSpace);
        }

        // Whatever now sits first in the frame is made non-focusable and blocks its descendants
        // from taking focus.
        View pendingView = adWrap.getChildAt(0);
        if (pendingView instanceof ViewGroup) {
            ((ViewGroup) pendingView).setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
            ((ViewGroup) pendingView).setFocusable(false);
        }
    }
}
