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
 * is how clicks and syncs map back to items.
 */
public class MSFloatingActionsMenu extends FloatingActionsMenu {
    public MenuListener listener;
    public MenuBuilder menu;
    public int menuResId;
    public View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override // android.view.View.OnClickListener
        public final void onClick(View v) {
            // Clicks are dropped with no listener, while the view is disabled (as during a nested
            // scroll), for ids not in the menu, or while g is false.
            if (MSFloatingActionsMenu.this.listener != null && MSFloatingActionsMenu.this.isEnabled()) {
                MenuItem item = MSFloatingActionsMenu.this.menu.findItem(v.getId());
                if (item != null && MSFloatingActionsMenu.this.g) {
                    MSFloatingActionsMenu.this.listener.onMenuItemClick2(item);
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
        this.menuResId = 0;
        // A menuResId of 0 means no menu, and rebuildMenu then leaves menu null.
        TypedArray custStyles = context.obtainStyledAttributes(attrs, PurchaseUtils.menuAttrs);
        this.menuResId = custStyles.getResourceId(0, 0);
        custStyles.recycle();
        TypedArray fabStyles = context.obtainStyledAttributes(attrs, PurchaseUtils.fabAttrs, 0, 0);
        // Colors fall back to platform colors when the attribute is absent. Size defaults to 0 and
        // the stroke to visible.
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

    public final void rebuildMenu() {
        View v;
        // Walks children from d0 - 1 downwards so removals don't shift indexes still to visit.
        // Each removed button takes its label with it and lowers d0.
        if (this.menu != null && this.d0 > 0) {
            int i = this.d0;
            while (true) {
                i--;
                if (i < 0) {
                    break;
                }
                if ((getChildAt(i) instanceof MenuButton) && (v = getChildAt(i)) != null && (v instanceof MenuButton)) {
                    MenuButton b2 = (MenuButton) v;
                    removeView(b2.getLabelView());
                    removeView(b2);
                    this.d0--;
                }
            }
            this.menu.clear();
        }
        // Cleared before the early return, so a zero resource id leaves no menu at all.
        this.menu = null;
        if (this.menuResId == 0) {
            return;
        }
        Context context = getContext();
        SupportMenuInflater menuInflater = new SupportMenuInflater(context);
        MenuBuilder menuBuilder = new MenuBuilder(context);
        menuInflater.inflate(this.menuResId, menuBuilder);
        MenuListener menuListener = this.listener;
        if (menuListener != null) {
            // onMenuPrepare sees the inflated menu before any button exists, so its changes shape
            // the buttons.
            menuListener.onMenuPrepare(menuBuilder);
        }
        this.menu = menuBuilder;
        int numButtons = this.menu.size();
        for (int i2 = 0; i2 < numButtons; i2++) {
            MenuItem mi = this.menu.getItem(i2);
            MenuButton fab = new MenuButton(context, null);
            fab.setId(mi.getItemId());
            fab.setTitle(mi.getTitle());
            fab.setSize(this.buttonSize);
            fab.setColorNormal(this.colorNormal);
            fab.setColorPressed(this.colorPressed);
            fab.setColorDisabled(this.colorDisabled);
            fab.setStrokeVisible(this.strokeVisible);
            fab.setIconDrawable(mi.getIcon());
            // Hidden items still get a button, kept gone, so syncMenuItems can show it later.
            fab.setVisibility(mi.isVisible() ? 0 : 8);
            fab.setEnabled(mi.isEnabled());
            // Each button is inserted at d0 - 1, then d0 grows by one.
            addView(fab, this.d0 - 1);
            this.d0++;
            if (this.b0 != 0) {
                b();
            }
            fab.setOnClickListener(this.itemClickListener);
        }
        MenuListener menuListener2 = this.listener;
        if (menuListener2 != null) {
            // onMenuReady runs only once every button exists.
            menuListener2.onMenuReady(this.menu);
        }
    }

    public final void syncMenuItems() {
        if (this.menu == null) {
            return;
        }
        // onMenuSyncing runs first so the listener can update items. After that, only properties
        // that differ are pushed to the buttons.
        MenuListener menuListener = this.listener;
        if (menuListener != null) {
            menuListener.onMenuSyncing(this.menu);
        }
        int numItems = this.menu.size();
        for (int i = 0; i < numItems; i++) {
            MenuItem mi = this.menu.getItem(i);
            // Buttons are found by item id. Items without a matching MenuButton are skipped.
            View v = findViewById(mi.getItemId());
            if (v instanceof MenuButton) {
                MenuButton menuButton = (MenuButton) v;
                CharSequence title = mi.getTitle();
                if (!title.equals(menuButton.getTitle())) {
                    menuButton.setTitle(title);
                }
                if (menuButton.isEnabled() != mi.isEnabled()) {
                    menuButton.setEnabled(mi.isEnabled());
                    // Focusability follows the enabled state, so disabled buttons cannot take
                    // focus.
                    menuButton.setFocusable(mi.isEnabled());
                }
                boolean miVisible = mi.isVisible();
                boolean buttonVisible = menuButton.getVisibility() == 0;
                if (buttonVisible != miVisible) {
                    menuButton.setVisibility(mi.isVisible() ? 0 : 8);
                }
            }
        }
    }

    @Override // com.getbase.floatingactionbutton.FloatingActionsMenu
    public final void onFinishInflate() {
        super.onFinishInflate();
        rebuildMenu();
    }

    public void setListener(MenuListener listener) {
        this.listener = listener;
        // A listener set after the menu is built gets onMenuReady at once, but onMenuPrepare is
        // not replayed.
        if (listener != null && this.menu != null) {
            listener.onMenuReady(this.menu);
        }
    }

    @Override // com.getbase.floatingactionbutton.FloatingActionsMenu
    public final void c() {
        if (this.menu == null) {
            return;
        }
        int numItems = this.menu.size();
        for (int i = 0; i < numItems; i++) {
            // Items are enabled before syncing so the buttons match them.
            this.menu.getItem(i).setEnabled(true);
        }
        syncMenuItems();
        if (!this.g) {
            this.g = true;
            setEnabled(false);
            this.j0 = true;
            requestLayout();
        }
    }

    @Override // com.getbase.floatingactionbutton.FloatingActionsMenu
    public final void a(boolean b) {
        if (this.menu == null) {
            return;
        }
        int numItems = this.menu.size();
        for (int i = 0; i < numItems; i++) {
            // Items are disabled and synced before super.a runs.
            this.menu.getItem(i).setEnabled(false);
        }
        syncMenuItems();
        super.a(b);
    }

    public int getMenuId() {
        return this.menuResId;
    }

    public interface MenuListener {
        void onMenuItemClick2(MenuItem menuItem);

        void onMenuPrepare(Menu menu);

        void onMenuReady(Menu menu);

        void onMenuSyncing(Menu menu);
    }
}
