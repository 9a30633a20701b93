/*
 * Forwards item appearance changes to a popup toolbar. updateMenuItemView asks canHandle, which
 * accepts only text and image views. When an item's enablement or icon has changed, onItemAction
 * sets the item's current icon on that view through the toolbar.
 */
package com.fenlerel.android.ui.qualabex;

import android.view.MenuItem;
import android.view.View;

import menu.BaseMenuItem;

public final class PopupToolbarListener
        implements QualaBexView.ItemActionListener {

    public final PopupMenuMSTwoRowsToolbar toolbar;

    @Override
    public final boolean canHandle(View v) {
        return QualaBexView.isTextOrImageView(v);
    }

    @Override
    public final void onItemAction(View v, MenuItem item) {
        if (item instanceof BaseMenuItem) {
            BaseMenuItem ami = (BaseMenuItem) item;
        }
        toolbar.setItemIcon(v, item.getIcon());
    }

    public PopupToolbarListener(PopupMenuMSTwoRowsToolbar toolbar) {
        this.toolbar = toolbar;
    }


}
