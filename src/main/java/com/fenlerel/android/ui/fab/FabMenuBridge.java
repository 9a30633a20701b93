package com.fenlerel.android.ui.fab;

import com.getbase.floatingactionbutton.FloatingActionsMenu;

/**
 * Implements FloatingActionsMenu.f_2 and holds the layout controller.
 */
public final class FabMenuBridge implements FloatingActionsMenu.f_2 {
    public final FabLayoutController layoutController;

    public FabMenuBridge(FabLayoutController fabLayoutController) {
        this.layoutController = fabLayoutController;
    }
}
