package actions;

import android.content.Context;

import menu.ItemCachingMenu;

/**
 * The menu that the action bars, the pop-up toolbars and the context bottom sheets inflate their
 * menu resources into.
 */
public class ActionMenu extends ItemCachingMenu {
    public ActionMenu(Context context) {
        super(context);
    }
}
