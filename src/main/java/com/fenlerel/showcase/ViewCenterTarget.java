/*
 * Aims a showcase at the center of a view fetched from a ViewProvider on every getPoint call, so
 * the point follows the view's current position. It returns null when there is no provider or
 * view, or when the view is detached; prepare and release do nothing.
 */
package com.fenlerel.showcase;

import android.graphics.Point;
import android.view.View;

import androidx.annotation.Nullable;

import gd.ShowcaseTarget;

public class ViewCenterTarget implements ShowcaseTarget {
    public ViewProvider viewProvider;

    public ViewCenterTarget(ViewProvider provider) {
        this.viewProvider = provider;
    }

    @Nullable
    @Override
    public Point getPoint() {
        View targetView = viewProvider != null ? viewProvider.getView() : null;
        if (targetView == null || !targetView.isAttachedToWindow())
            return null;

        int[] location = new int[2];
        targetView.getLocationInWindow(location);
        // Integer halves truncate: a view at (40, 100) sized 31 by 21 gives the point (55, 110).
        return new Point(location[0] + targetView.getWidth() / 2, location[1] + targetView.getHeight() / 2);
    }

    @Override
    public void release() {

    }

    @Override
    public void prepare(ShowcaseView showcaseView) {

    }

    public interface ViewProvider {
        View getView();
    }
}
