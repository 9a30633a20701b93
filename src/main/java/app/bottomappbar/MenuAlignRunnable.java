/*
 * A Runnable that captures a bar, its action menu view, an alignment and an animate flag, and when
 * run sets the menu view's X translation to the value the bar's f returns for them. Posting it to
 * the view defers that call until the view's message queue reaches it.
 */
package app.bottomappbar;

import androidx.appcompat.widget.ActionMenuView;

import com.google.android.material.bottomappbar.BottomAppBar;

public final class MenuAlignRunnable implements Runnable {
    public final ActionMenuView actionMenuView;
    public final int alignment;
    public final boolean animate;
    public final BottomAppBar bottomAppBar;

    public MenuAlignRunnable(BottomAppBar bottomAppBar, ActionMenuView actionMenuView, int alignment, boolean animate) {
        this.bottomAppBar = bottomAppBar;
        this.actionMenuView = actionMenuView;
        this.alignment = alignment;
        this.animate = animate;
    }

    @Override
    public void run() {
        this.actionMenuView.setTranslationX(bottomAppBar.f(this.actionMenuView, this.alignment, this.animate));
    }
}
