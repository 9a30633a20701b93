package app.filebrowser.actions;

import android.view.Menu;
import android.view.View;

/**
 * The overflow button of the selection toolbar: it shows the whole menu as a bottom sheet.
 */
public final class OverflowClickListener implements View.OnClickListener {
    public final SelectionActionMode mode;
    public final int menuResId;
    public final Menu baseMenu;

    public OverflowClickListener(SelectionActionMode mode, int menuResId, Menu baseMenu) {
        this.mode = mode;
        this.menuResId = menuResId;
        this.baseMenu = baseMenu;
    }

    @Override
    public void onClick(View v) {
        mode.showBottomSheet(menuResId, baseMenu);
    }
}
