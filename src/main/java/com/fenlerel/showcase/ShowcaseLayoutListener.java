/*
 * Passes every global layout pass of the anchor's view tree on to the showcase, which recomputes
 * its target position; with a null showcase the callback does nothing.
 */
package com.fenlerel.showcase;

import android.view.ViewTreeObserver;

public final class ShowcaseLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

    public final ShowcaseView showcaseView;

    public ShowcaseLayoutListener(ShowcaseView showcaseView) {
        this.showcaseView = showcaseView;
    }

    @Override
    public final void onGlobalLayout() {
        if (showcaseView != null) {
            showcaseView.updateTargetPosition();
        }
    }
}
