/*
 * Passes each menu callback on to the controller's menuListener when one is set and skips it when
 * the field is null. The field is read on every call, so a listener set or replaced after
 * construction takes effect at once. When an item is selected, the delegate first tries to
 * collapse the menu immediately and records the item on the controller, and only then forwards the
 * event, so the listener sees the stored item.
 */
package com.fenlerel.android.ui.fab;

import android.view.MenuItem;

import androidx.appcompat.view.menu.MenuBuilder;

public final class MenuCallbackDelegate implements MSFloatingActionsMenu.MenuActionListener {
    public final FloatingActionController controller;

    public MenuCallbackDelegate(FloatingActionController floatingActionController) {
        this.controller = floatingActionController;
    }

    @Override // com.fenlerel.android.ui.fab.MSFloatingActionsMenu.MenuActionListener
    public final void onMenuInflating(MenuBuilder menuBuilder) {
        MSFloatingActionsMenu.MenuActionListener menuActionListener = this.controller.menuListener;
        if (menuActionListener != null) {
            menuActionListener.onMenuInflating(menuBuilder);
        }
    }

    @Override // com.fenlerel.android.ui.fab.MSFloatingActionsMenu.MenuActionListener
    public final void onMenuItemSelected(MenuItem menuItem) {
        FloatingActionController floatingActionController = this.controller;
        // The result is ignored, so the selection goes ahead even when collapsing is disabled or
        // the menu was not eligible.
        floatingActionController.collapseIfEnabled(true);
        // The item is stored even when no listener is set.
        floatingActionController.selectedItem = menuItem;
        MSFloatingActionsMenu.MenuActionListener menuActionListener = floatingActionController.menuListener;
        if (menuActionListener != null) {
            menuActionListener.onMenuItemSelected(menuItem);
        }
    }

    @Override // com.fenlerel.android.ui.fab.MSFloatingActionsMenu.MenuActionListener
    public final void onMenuInflated(MenuBuilder menuBuilder) {
        MSFloatingActionsMenu.MenuActionListener menuActionListener = this.controller.menuListener;
        if (menuActionListener != null) {
            menuActionListener.onMenuInflated(menuBuilder);
        }
    }

    @Override // com.fenlerel.android.ui.fab.MSFloatingActionsMenu.MenuActionListener
    public final void onMenuUpdated(MenuBuilder menuBuilder) {
        MSFloatingActionsMenu.MenuActionListener menuActionListener = this.controller.menuListener;
        if (menuActionListener != null) {
            menuActionListener.onMenuUpdated(menuBuilder);
        }
    }
}
