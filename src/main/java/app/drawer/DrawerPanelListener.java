/*
 * Keeps the two-pane layout and the entry rows in step with the sliding panel. Each slide step
 * suspends the shared EntryAdapter state tracker and requests a relayout, and opening or closing
 * the panel posts that tracker to the main handler 100 ms later.
 */
package app.drawer;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.slidingpanelayout.widget.SlidingPaneLayout;

import app.browser.vault.EntryAdapter;

import com.fenlerel.android.BaseApplication;
import com.fenlerel.android.ui.TwoPaneMaterialLayout;

/**
 * Relayouts the two-pane layout while the panel slides and refreshes the entry adapter state afterwards
 */
public final class DrawerPanelListener implements SlidingPaneLayout.PanelSlideListener {
    public final TwoPaneMaterialLayout layout;

    /**
     * @param layout to listen on
     */
    @SuppressWarnings("WeakerAccess")
    public DrawerPanelListener(TwoPaneMaterialLayout layout) {
        this.layout = layout;
    }

    @Override
    public final void onPanelSlide(@NonNull View panel, float slideOffset) {
        EntryAdapter.stateTracker.setSuspended(true);
        layout.requestLayout();
    }

    @Override
    public final void onPanelOpened(@NonNull View panel) {
        // The tracker is a Runnable shared through EntryAdapter; posting it here runs it 100 ms
        // after the panel comes to rest.
        BaseApplication.mainHandler.postDelayed(EntryAdapter.stateTracker, 100);
    }

    @Override
    public final void onPanelClosed(@NonNull View panel) {
        BaseApplication.mainHandler.postDelayed(EntryAdapter.stateTracker, 100);
    }
}
