/*
 * Passes item icon updates to the small-actions container. updateMenuItemView asks canHandle,
 * which accepts only text and image views. On an enablement or icon change, onItemAction sets the
 * item's current icon on that view through the container.
 */
package com.fenlerel.android.ui.qualabex;

import android.view.MenuItem;
import android.view.View;

import menu.BaseMenuItem;

public final class SmallActionsListener
        implements QualaBexView.ItemActionListener {

    public final MSTwoRowsOverflowSmallActionsContainer container;

    @Override
    public final boolean canHandle(View v) {
        return QualaBexView.isTextOrImageView(v);
    }

    @Override
    public final void onItemAction(View v, MenuItem item) {
        if (item instanceof BaseMenuItem) {
            BaseMenuItem ami = (BaseMenuItem) item;
        }
        container.setItemIcon(v, item.getIcon());
    }

    public SmallActionsListener(MSTwoRowsOverflowSmallActionsContainer container) {
        this.container = container;
    }


}
