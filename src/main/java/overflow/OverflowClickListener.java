package overflow;

import android.view.View;

import com.fenlerel.android.ui.fab.FabController;
import com.fenlerel.android.ui.fab.MSFloatingActionsMenu;

/**
 * The view behind an expanded FAB menu: a press on it collapses the menu.
 */
public final class OverflowClickListener implements View.OnClickListener {
    public final FabController fab;

    public OverflowClickListener(FabController fab) {
        this.fab = fab;
    }

    @Override
    public void onClick(View v) {
        MSFloatingActionsMenu menu = fab.menu;
        if (menu != null && menu.expanded) {
            menu.collapse(false);
        }
    }
}
