/*
 * Routes every menu callback through the controller. The three menu-lifecycle callbacks go
 * straight to controller.host, while an item press also collapses the menu and records the item in
 * controller.selectedItem.
 */
package com.fenlerel.android.ui.fab;

import android.view.Menu;
import android.view.MenuItem;

/**
 * Forwards the FAB menu's callbacks to the host fragment; an item press first collapses the menu.
 */
public final class FabMenuListener implements MSFloatingActionsMenu.MenuListener {
    public final FabController controller;

    public FabMenuListener(FabController controller) {
        this.controller = controller;
    }


    @Override
    public void onMenuReady(Menu menu) {
        // host is read again on each call, so a host replaced on the controller gets the next
        // callback. With no host, the callback is dropped.
        MSFloatingActionsMenu.MenuListener listener = controller.host;
        if (listener != null) listener.onMenuReady(menu);
    }

    @Override
    public void onMenuSyncing(Menu menu) {
        MSFloatingActionsMenu.MenuListener listener = controller.host;
        if (listener != null) listener.onMenuSyncing(menu);
    }

    @Override
    public void onMenuPrepare(Menu menu) {
        MSFloatingActionsMenu.MenuListener listener = controller.host;
        if (listener != null) listener.onMenuPrepare(menu);
    }

    @Override
    public void onFabMenuItemClick(MenuItem item) {
        FabController controller = this.controller;
        MSFloatingActionsMenu fabMenu = controller.menu;
        // Collapses immediately, and only when the FAB is visible and the menu is expanded.
        if (fabMenu != null && controller.visible && fabMenu.expanded)
            fabMenu.collapse(true);

        // Set even when there is no host, so selectedItem always holds the last pressed item.
        this.controller.selectedItem = item;
        MSFloatingActionsMenu.MenuListener listener = this.controller.host;
        if (listener != null) listener.onFabMenuItemClick(item);
    }

}
