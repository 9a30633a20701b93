/*
 * Click handler that collapses the floating actions menu of a FabController only when that menu
 * exists, the controller is visible and the menu is expanded.
 */
package app.fab;

import android.view.View;

import com.fenlerel.android.ui.fab.FabController;
import com.fenlerel.android.ui.fab.MSFloatingActionsMenu;

public final class FabCollapseListener implements View.OnClickListener {

    public final FabController fabState;

    public FabCollapseListener(FabController fabState) {
        this.fabState = fabState;
    }

    @Override
    public final void onClick(View view) {
        FabController fs = fabState;
        MSFloatingActionsMenu fab = fs.menu;
        if (fab == null || !fs.visible) {
            return;
        }
        if (fab.expanded) {
            fab.collapse(false);
        }
    }
}
