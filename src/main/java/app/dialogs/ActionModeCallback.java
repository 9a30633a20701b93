/*
 * Text-selection action-mode callback that shows a short copied-to-clipboard toast when the copy
 * item is tapped, and otherwise leaves the menu and its actions to the system.
 */
package app.dialogs;

import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;

import com.fenlerel.android.BaseApplication;
import com.fenlerel.soldatra.R;

import kotlin.jvm.internal.Intrinsics;
public final class ActionModeCallback implements ActionMode.Callback {

    @Override
    public final boolean onActionItemClicked(ActionMode actionMode, MenuItem menuItem) {
        Intrinsics.checkNotNullParameter(menuItem, "item");
        if (menuItem.getItemId() == android.R.id.copy) {
            BaseApplication.showShortToast(R.string.copied_to_clipboard);
        }
        // Returning false marks the click as not handled, so the default copy still runs after the
        // toast.
        return false;
    }

    @Override
    public final boolean onCreateActionMode(ActionMode actionMode, Menu menu) {
        // Returning true lets the action mode start.
        return true;
    }

    @Override
    public final void onDestroyActionMode(ActionMode actionMode) {
    }

    @Override
    public final boolean onPrepareActionMode(ActionMode actionMode, Menu menu) {
        // Returning false reports that the menu was not changed.
        return false;
    }
}
