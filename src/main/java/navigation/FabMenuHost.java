/*
 * Host of the floating actions menu: expansion, enabled state and a ListPosition state.
 */
package navigation;

import com.fenlerel.android.ui.fab.MSFloatingActionsMenu;

public interface FabMenuHost extends MSFloatingActionsMenu.MenuListener {
    boolean isExpanded();

    boolean isFabEnabled();

    ListPosition getFabState();
}
