package com.fenlerel.android.ui.fab;

import android.view.View;

import com.getbase.floatingactionbutton.FloatingActionsMenu;

/**
 * Follows the FAB menu's expand and collapse. A FAB without an expandable menu (or without items) is a plain button:
 * its press collapses the menu again at once and goes to the controller's listener. Otherwise the
 * overflow view fades in behind the expanded menu and out again when it collapses.
 */
public final class FabMenuUpdateListener implements FloatingActionsMenu.OnFloatingActionsMenuUpdateListener {
    public final FabController layoutController;

    public FabMenuUpdateListener(FabController fabLayoutController) {
        this.layoutController = fabLayoutController;
    }

    @Override
    public void onMenuExpanded() {
        FabController c = layoutController;
        MSFloatingActionsMenu menu = c.menu;
        if (menu == null) {
            return;
        }
        // A FAB without menu items (menu id 0) has nothing to expand either.
        if (!menu.expandable || menu.menu == null) {
            menu.collapse(true);
            if (c.listener != null) {
                c.listener.onFabClicked();
            }
            return;
        }
        View overflow = c.overflowButton;
        if (overflow != null) {
            c.hideAnimator.cancel();
            c.hiddenView = null;
            overflow.setVisibility(View.VISIBLE);
            c.showAnimator.start();
        }
    }

    @Override
    public void onMenuCollapsed() {
        FabController c = layoutController;
        View overflow = c.overflowButton;
        if (overflow != null && overflow.getVisibility() == View.VISIBLE) {
            c.showAnimator.cancel();
            c.hiddenView = overflow;
            c.hideAnimator.start();
        }
    }
}
