/*
 * Reports an anchor view's on-screen centre to a showcase and keeps the showcase in step with
 * layout changes. The AnchorProvider is asked for the view afresh at start, at finish and on each
 * getOffset call, so each acts on whatever view it returns at that moment. Start attaches a
 * ShowcaseLayoutListener to the anchor's view tree and finish detaches it, so repositioning
 * happens only between those calls.
 */
package com.fenlerel.showcase;

import app.lambda.ShowcaseCallback;

import android.graphics.Point;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.Nullable;

public final class ShowcaseAnchorTracker implements ShowcaseCallback {

    public ShowcaseAnchorTracker.AnchorProvider anchorProvider;
    public ShowcaseLayoutListener layoutListener;

    // Recycled rectangle instance for visibility testing.
    public Rect visibleRect;

    @Override
    public final void onShowcaseStart(ShowcaseView showcaseView) {
        View anchor = anchorProvider != null ? anchorProvider.getAnchorView() : null;
        if (anchor == null) {
            return;
        }

        layoutListener = new ShowcaseLayoutListener(showcaseView);
        anchor.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
    }

    @Override
    public final void onFinish() {
        View anchor = anchorProvider != null ? anchorProvider.getAnchorView() : null;
        if (anchor == null) {
            return;
        }
        if (layoutListener != null)
            anchor.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
    }

    @Override
    public final @Nullable Point getOffset() {
        View anchor = anchorProvider != null ? anchorProvider.getAnchorView() : null;

        Point offset = null;

        if (anchor != null && anchor.isAttachedToWindow() && anchor.isShown()) {
            if (anchor.getGlobalVisibleRect(visibleRect)) {
                // The centre is the visible rectangle's top-left plus half the view's full size:
                // left 100, top 200, width 50, height 40 gives (125, 220). A detached, hidden or
                // fully clipped anchor yields null, and visibleRect must be assigned before this
                // runs.
                offset = new Point(visibleRect.left + anchor.getWidth() / 2,
                        visibleRect.top + anchor.getHeight() / 2);
            }
        }

        return offset;
    }

    public interface AnchorProvider {
        @Nullable View getAnchorView();
    }
}
