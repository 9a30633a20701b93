/*
 * Binds a native ad entry's content into a FrameLayout on run: it adds a tagged placeholder when
 * the layout is empty, swaps in a fallback view or the loaded ad view, then stops the shown ad's
 * children from taking focus. The ad_placeholder tag is what lets a later run tell a placeholder
 * from a real ad.
 */
package app.entries;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.fenlerel.android.ads.AdLogic;
import com.fenlerel.libfilemng.entry.NativeAdListEntry;
import com.fenlerel.soldatra.R;

public final class NativeAdViewBinder implements Runnable {
    public final NativeAdListEntry entry;
    public final FrameLayout layout;
    public final View view;
    public final AdLogic.NativeAdPosition position;

    public NativeAdViewBinder(NativeAdListEntry entry, FrameLayout layout, View view, AdLogic.NativeAdPosition position) {
        this.entry = entry;
        this.layout = layout;
        this.view = view;
        this.position = position;
    }

    @Override
    public final void run() {
        // Nothing is added or changed when the entry has no ad container.
        boolean isWithoutAds = NativeAdListEntry.getAdHolder(entry) == null;
        if (isWithoutAds) {
            return;
        }

        boolean isPlaceholder = false;
        // An empty layout gets a placeholder added to view (cast to FrameLayout); with exactly one
        // child its tag decides, and two or more children count as no placeholder.
        if (layout.getChildCount() < 1) {
            FrameLayout parent = (FrameLayout)this.view;
            AdLogic logic = NativeAdListEntry.getAdHolder(entry).getAdLogic();
            this.view.getContext();
            View placeholderView = logic.createPlaceholderView();
            placeholderView.setTag(R.id.ad_placeholder, true);
            parent.addView(placeholderView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            isPlaceholder = true;
        } else if (layout.getChildCount() == 1) {
            View childView = layout.getChildAt(0);
            isPlaceholder = Boolean.TRUE.equals(childView.getTag(R.id.ad_placeholder));
        }

        // The secondary flag picks the fallback holder over the primary one; with no holder
        // nothing is replaced and focus is left alone.
        AdLogic.AdViewHolder holder = NativeAdListEntry.isUseSecondary(entry)
                ? NativeAdListEntry.getAdHolder(entry).getFallbackAdView()
                : NativeAdListEntry.getAdHolder(entry).getAdView();
        if (holder == null) {
            return;
        }

        View replacementView = null;
        // A fallback view wins over a loaded ad, and a loaded ad replaces only a placeholder, so
        // an ad already bound stays in place.
        if (holder.shouldShowFallback()) {
            AdLogic logic = NativeAdListEntry.getAdHolder(entry).getAdLogic();
            this.view.getContext();
            replacementView = logic.createFallbackView();
        } else if (holder.isLoaded() && isPlaceholder) {
            replacementView = NativeAdListEntry.getAdHolder(entry).getView();
        }

        if (replacementView != null) {
            layout.removeAllViews();
            layout.addView(replacementView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }

        // If the layout is still empty, getChildAt returns null and the instanceof check skips the
        // focus change.
        View adView = layout.getChildAt(0);
        if (adView instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) adView;
            viewGroup.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
            viewGroup.setFocusable(false);
        }

    }
}
