/*
 * Supplies the showcase anchor as the centre of a view in window coordinates, asking the
 * AnchorViewProvider for the view on every call. It returns null when there is no provider, no
 * view, or the view is detached from its window.
 */
package com.fenlerel.showcase;

import android.graphics.Point;
import android.view.View;

import androidx.annotation.Nullable;

import showcase.ui.ShowcaseAnchorListener;

public final class ViewCenterPointProvider implements ShowcaseAnchorListener {
    public AnchorViewProvider anchorProvider;

    public ViewCenterPointProvider(AnchorViewProvider anchorProvider) {
        this.anchorProvider = anchorProvider;
    }

    @Nullable
    @Override
    public Point getAnchor() {
        View anchorView = anchorProvider != null
                ? anchorProvider.getView()
                : null;

        if (anchorView != null && !anchorView.isAttachedToWindow()) {
            anchorView = null;
        }

        if (anchorView == null)
            return null;

        int[] location = new int[2];
        anchorView.getLocationInWindow(location);
        // Integer division truncates: a view at (10, 20) sized 101 by 40 gives (60, 40).
        return new Point(location[0] + anchorView.getWidth() / 2, location[1] + anchorView.getHeight() / 2);
    }

    @Override
    public void onShow() {

    }

    @Override
    public void onHide() {

    }

    public interface AnchorViewProvider {
        @Nullable
        View getView();
    }
}
