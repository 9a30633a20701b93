/*
 * Keeps the controller it was built with and implements the menu's f interface; the body shown
 * adds no behaviour.
 */
package com.fenlerel.android.ui.fab;

import com.getbase.floatingactionbutton.FloatingActionsMenu;

public final class FabMenuStateListener implements FloatingActionsMenu.f {
    public final FloatingActionController controller;

    public FabMenuStateListener(FloatingActionController floatingActionController) {
        this.controller = floatingActionController;
    }
}
