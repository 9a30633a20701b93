/*
 * Turns a menu resource into floating action buttons and keeps those buttons in step with the menu
 * items. rebuild inflates the resource read from the layout attributes and lets the listener
 * adjust the menu. It then creates one button per item, using the styling read in the constructor,
 * and reports the menu ready; it first runs when inflation finishes. expand and collapse enable or
 * disable all items and push that state to the buttons through syncMenuItems. Button clicks reach
 * the listener only while the menu is expanded.
 */
package com.fenlerel.android.ui.fab;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.annotation.ColorRes;
import androidx.appcompat.view.SupportMenuInflater;
import androidx.appcompat.view.menu.MenuBuilder;

import com.getbase.floatingactionbutton.FloatingActionsMenu;

import buttons.MenuButton;
import app.entries.PurchaseUtils;

/**
 * Floating actions menu built from a menu resource. Each MenuButton carries its item's id, which
 * is how clicks and syncs map back to items. A menu that is not expandable acts as a plain button
 * (see FabMenuUpdateListener).
 */
public class MSFloatingActionsMenu extends FloatingActionsMenu {
    /**
     * May be null, in which case every callback is skipped. Setting it through setListener
     * delivers an already built menu at once.
     */
    public MenuListener listener;
    /**
     * Null until rebuild runs with a non-zero menuId, and reset to null at the start of each
     * rebuild.
     */
    public MenuBuilder menu;
    public int menuId;
    public boolean expandable = true;
    /** Whether the menu is expanded. */
    public boolean expanded;
    public View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override // android.view.View.OnClickListener
        public final void onClick(View v) {
            // Clicks are dropped with no listener, while the view is disabled (as during a nested
            // scroll), for ids not in the menu, or while the menu is collapsed.
            if (MSFloatingActionsMenu.this.listener != null && MSFloatingActionsMenu.this.isEnabled()) {
                MenuItem item = MSFloatingActionsMenu.this.menu.findItem(v.getId());
                if (item != null && MSFloatingActionsMenu.this.expanded) {
                    MSFloatingActionsMenu.this.listener.onFabMenuItemClick(item);
                }
            }
        }
    };
    public int colorNormal;
    public int colorPressed;
    public int colorDisabled;
    public int buttonSize;
    public boolean strokeVisible;

    public MSFloatingActionsMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.menuId = 0;
        // A menuId of 0 means no menu, and rebuild then leaves menu null.
        TypedArray custStyles = context.obtainStyledAttributes(attrs, PurchaseUtils.menuAttrs);
        this.menuId = custStyles.getResourceId(0, 0);
        custStyles.recycle();
        TypedArray fabStyles = context.obtainStyledAttributes(attrs, PurchaseUtils.fabAttrs, 0, 0);
        // Colors, size and stroke come from fixed indexes of PurchaseUtils.fabAttrs, with system
        // colors as defaults. They are copied onto buttons only when rebuild creates them, so
        // later changes do not affect existing buttons until the next rebuild.
        this.colorNormal = fabStyles.getColor(9, resolveColor(android.R.color.holo_blue_dark));
        this.colorPressed = fabStyles.getColor(10, resolveColor(android.R.color.holo_blue_light));
        this.colorDisabled = fabStyles.getColor(8, resolveColor(android.R.color.darker_gray));
        this.buttonSize = fabStyles.getInt(13, 0);
        this.strokeVisible = fabStyles.getBoolean(14, true);
        fabStyles.recycle();
    }

    public final int resolveColor(@ColorRes int resourceId) {
        return getResources().getColor(resourceId);
    }

    public final void rebuild() {
        View v;
        // Walks children downwards so removals don't shift indexes still to visit. removeButton
        // takes each button's label with it.
        if (this.menu != null) {
            for (int i = getChildCount() - 1; i >= 0; i--) {
                if ((v = getChildAt(i)) instanceof MenuButton) {
                    removeButton((MenuButton) v);
                }
            }
            this.menu.clear();
        }
        // When menuId is 0 the old buttons are gone and menu stays null, so every later step on
        // items in sync, expand and collapse is skipped.
        this.menu = null;
        if (this.menuId == 0) {
            return;
        }
        Context context = getContext();
        SupportMenuInflater menuInflater = new SupportMenuInflater(context);
        MenuBuilder menuBuilder = new MenuBuilder(context);
        menuInflater.inflate(this.menuId, menuBuilder);
        MenuListener menuListener = this.listener;
        // The listener sees the inflated items before any button exists, so items it hides,
        // disables or retitles here are built that way.
        if (menuListener != null) {
            menuListener.onMenuPrepare(menuBuilder);
        }
        this.menu = menuBuilder;
        int numButtons = this.menu.size();
        for (int i2 = 0; i2 < numButtons; i2++) {
            MenuItem mi = this.menu.getItem(i2);
            MenuButton fab = new MenuButton(context, null);
            // The button's view id is the item id. With duplicate item ids, findItem and
            // findViewById return only the first match.
            fab.setId(mi.getItemId());
            fab.setTitle(mi.getTitle());
            fab.setSize(this.buttonSize);
            fab.setColorNormal(this.colorNormal);
            fab.setColorPressed(this.colorPressed);
            fab.setColorDisabled(this.colorDisabled);
            fab.setStrokeVisible(this.strokeVisible);
            fab.setIconDrawable(mi.getIcon());
            // 0 and 8 are View.VISIBLE and View.GONE, so hidden items take no space.
            fab.setVisibility(mi.isVisible() ? 0 : 8);
            fab.setEnabled(mi.isEnabled());
            // addButton puts the button before the main button and gives it its label.
            addButton(fab);
            fab.setOnClickListener(this.itemClickListener);
        }
        // onMenuReady comes last, after every button has been added and wired.
        MenuListener menuListener2 = this.listener;
        if (menuListener2 != null) {
            menuListener2.onMenuReady(this.menu);
        }
    }

    /**
     * Copies each item's title, enabled state and visibility onto its button, changing a property
     * only when it differs. onMenuSyncing runs first, so the listener can change items before they
     * are copied.
     */
    public final void syncMenuItems() {
        if (this.menu == null) {
            return;
        }
        MenuListener menuListener = this.listener;
        if (menuListener != null) {
            menuListener.onMenuSyncing(this.menu);
        }
        int numItems = this.menu.size();
        for (int i = 0; i < numItems; i++) {
            MenuItem mi = this.menu.getItem(i);
            View v = findViewById(mi.getItemId());
            // Items with no matching MenuButton among this view's descendants are skipped.
            if (v instanceof MenuButton) {
                MenuButton menuButton = (MenuButton) v;
                CharSequence title = mi.getTitle();
                // A null title counts as equal only to a null button title.
                if (title == null ? menuButton.getTitle() != null : !title.equals(menuButton.getTitle())) {
                    menuButton.setTitle(title);
                }
                if (menuButton.isEnabled() != mi.isEnabled()) {
                    menuButton.setEnabled(mi.isEnabled());
                    // Focusability follows the enabled state only when that state changes; a
                    // button that already matches keeps its focusability.
                    menuButton.setFocusable(mi.isEnabled());
                }
                boolean miVisible = mi.isVisible();
                // Only VISIBLE counts as visible. An INVISIBLE button with a visible item becomes
                // VISIBLE, while an INVISIBLE button with a hidden item is left as it is.
                boolean buttonVisible = menuButton.getVisibility() == View.VISIBLE;
                if (buttonVisible != miVisible) {
                    menuButton.setVisibility(mi.isVisible() ? 0 : 8);
                }
            }
        }
    }

    @Override // com.getbase.floatingactionbutton.FloatingActionsMenu
    public final void onFinishInflate() {
        super.onFinishInflate();
        // The first build runs as soon as inflation ends. A listener set afterwards misses
        // onMenuPrepare for this build.
        rebuild();
    }

    public void setListener(MenuListener listener) {
        this.listener = listener;
        // With a menu already built, the new listener gets onMenuReady at once; a null listener or
        // a null menu skips this.
        if (listener != null && this.menu != null) {
            listener.onMenuReady(this.menu);
        }
    }

    @Override // com.getbase.floatingactionbutton.FloatingActionsMenu
    public final void expand() {
        if (this.menu != null) {
            int numItems = this.menu.size();
            for (int i = 0; i < numItems; i++) {
                // Every item is enabled and synced before the base class expands, so the buttons
                // are enabled as they appear.
                this.menu.getItem(i).setEnabled(true);
            }
            syncMenuItems();
        }
        // expanded is set before the base expansion starts, so item clicks are accepted from then
        // on.
        this.expanded = true;
        super.expand();
    }

    @Override // com.getbase.floatingactionbutton.FloatingActionsMenu
    public final void collapse() {
        collapse(false);
    }

    @Override // com.getbase.floatingactionbutton.FloatingActionsMenu
    public final void collapseImmediately() {
        collapse(true);
    }

    /**
     * Items are disabled and synced before the menu collapses.
     */
    public final void collapse(boolean immediately) {
        if (this.menu != null) {
            int numItems = this.menu.size();
            for (int i = 0; i < numItems; i++) {
                this.menu.getItem(i).setEnabled(false);
            }
            syncMenuItems();
        }
        // Set to false before the base collapse, so clicks during the collapse animation are
        // ignored.
        this.expanded = false;
        if (immediately) {
            super.collapseImmediately();
        } else {
            super.collapse();
        }
    }

    /**
     * Shows the FAB with its current menu.
     */
    public final void showMenu() {
        setVisibility(View.VISIBLE);
    }

    public int getMenuId() {
        return this.menuId;
    }

    /**
     * During rebuild, onMenuPrepare receives the inflated menu before any button exists, and
     * onMenuReady follows once the buttons are in place. onMenuSyncing starts each sync, and
     * onFabMenuItemClick receives clicks on buttons while the menu is expanded.
     */
    public interface MenuListener {
        void onFabMenuItemClick(MenuItem menuItem);

        void onMenuPrepare(Menu menu);

        void onMenuReady(Menu menu);

        void onMenuSyncing(Menu menu);
    }
}
