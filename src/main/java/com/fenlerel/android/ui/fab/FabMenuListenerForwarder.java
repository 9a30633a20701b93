package com.fenlerel.android.ui.fab;

import android.view.Menu;
import android.view.MenuItem;

public final class FabMenuListenerForwarder implements MSFloatingActionsMenu.MenuListener {
    public final FabLayoutController controller;

    public FabMenuListenerForwarder(FabLayoutController controller) {
        this.controller = controller;
    }


    @Override
    public void onMenuReady(Menu menu) {
        MSFloatingActionsMenu.MenuListener listener = controller.menuListener;
        if (listener != null) listener.onMenuReady(menu);
    }

    @Override
    public void onMenuSyncing(Menu menu) {
        MSFloatingActionsMenu.MenuListener listener = controller.menuListener;
        if (listener != null) listener.onMenuSyncing(menu);
    }

    @Override
    public void onMenuPrepare(Menu menu) {
        MSFloatingActionsMenu.MenuListener listener = controller.menuListener;
        if (listener != null) listener.onMenuPrepare(menu);
    }

    @Override
    public void onMenuItemClick2(MenuItem item) {
        FabLayoutController controller = this.controller;
        MSFloatingActionsMenu fabMenu = controller.fabMenu;
        if (fabMenu != null && controller.pending && fabMenu.expanded)
            fabMenu.collapse(true);

        this.controller.selectedItem = item;
        MSFloatingActionsMenu.MenuListener listener = this.controller.menuListener;
        if (listener != null) listener.onMenuItemClick2(item);
    }

}
