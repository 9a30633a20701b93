/*
 * Shows the drawer's entries through EntryAdapter and tracks whether the two-pane panel is closed.
 * The constructor reads the layout's open state, a slide marks the panel open and redraws every
 * row, and a finished close marks it closed.
 */
package app.drawer;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.slidingpanelayout.widget.SlidingPaneLayout;

import app.browser.vault.EntryAdapter;

import com.fenlerel.android.ui.TwoPaneMaterialLayout;

/**
 * Entry adapter adjusted for NavigationDrawer/left panel/sidebar
 */
public final class NavDrawerAdapter extends EntryAdapter implements SlidingPaneLayout.PanelSlideListener {

    /**
     * @param c Drawer controller instance
     */
    public NavDrawerAdapter(@NonNull DrawerController c) {
        super(c.activity, c, null);

        // Needs controller.drawerHelper already set; NavDrawerHelper assigns it before building
        // this adapter.
        TwoPaneMaterialLayout tpml = c.drawerHelper.getTwoPaneLayout();
        if (tpml != null) {
            closed = !tpml.isOpen();
        }
    }

    /** True if drawer is not opened (false if fading/unfading though...) */
    public boolean closed = false;

    @Override
    public final void onPanelSlide(View panel, float slideOffset) {
        if (closed) {
            closed = false;
        }
        notifyDataSetChanged();
    }

    @Override
    public final void onPanelOpened(View panel) {
    }

    @Override
    public final void onPanelClosed(View panel) {
        closed = true;
    }
}
