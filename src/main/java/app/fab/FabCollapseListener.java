package app.fab;

import android.view.View;

import com.fenlerel.android.ui.fab.FabLayoutController;
import com.fenlerel.android.ui.fab.MSFloatingActionsMenu;

public final class FabCollapseListener implements View.OnClickListener {

    public final FabLayoutController fabState;

    public FabCollapseListener(FabLayoutController fabState) {
        this.fabState = fabState;
    }

    @Override
    public final void onClick(View view) {
        FabLayoutController fs = fabState;
        MSFloatingActionsMenu fab = fs.fabMenu;
        // Ignores clicks when there is no menu or the controller is not pending. Only an expanded
        // menu is collapsed.
        if (fab == null || !fs.pending) {
            return;
        }
        if (fab.expanded) {
            fab.collapse(false);
        }
    }
}
