/*
 * Runnable that invalidates the toolbar, its container and the container's first child, then
 * requests layout on them.
 */
package toolbar;

import android.view.View;

import com.fenlerel.android.ui.qualabex.PopupMenuMSTwoRowsToolbar;

public final class ToolbarRefresher implements Runnable {
    public final PopupMenuMSTwoRowsToolbar toolbar;

    @Override
    public void run() {
        toolbar.invalidate();
        View v = toolbar.container;
        if (v != null) {
            v.invalidate();
            View vi = toolbar.container.getChildAt(0);
            if (vi != null) {
                vi.invalidate();
                vi.requestLayout();
            } else {
                toolbar.container.requestLayout();
            }
        }

        // The toolbar's own layout request runs last, even when there is no container.
        this.toolbar.requestLayout();
    }

    public ToolbarRefresher(PopupMenuMSTwoRowsToolbar toolbar) {
        this.toolbar = toolbar;
    }
}
