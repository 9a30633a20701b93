package toolbar;

import androidx.annotation.Nullable;

import java.util.Collection;

import menu.BaseMenu;

/**
 * Methods to update toolbar visibility and state
 */
public interface ToolbarMenuController {
    /**
     * The menu callback to be notified about click and menu prepare events
     * @param callback the callback instance.
     */
    void setListener(MenuCallback callback);

    /**
     * Populates the toolbar with items from the given menu.
     * @param menuModel the menu model describing items to display
     * @param onDone the callback invoked when the update is completed.
     * @param hiddenItemIds ids of hidden items.
     */
    int addItems(BaseMenu menuModel, @Nullable Runnable onDone, Collection<Integer> hiddenItemIds);

    /**
     * Provides a list of ids for the hidden items.
     * @param hiddenItems ids of hidden items
     */
    void setHiddenIds(Collection<? extends Integer> hiddenItems);

    /**
     * Refresh the toolbar state
     */
    void refresh();

    /**
     * Setup the enabled state for each displayed item.
     * @param enabled the state to setup
     */
    void setAllItemsEnabled(boolean enabled);

    /**
     * Setup the focusable state for each displayed item.
     * @param focusable the state to setup
     */
    void setAllItemsFocusable(boolean focusable);

}
