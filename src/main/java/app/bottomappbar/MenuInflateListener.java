/*
 * Animator listener that, when an animation ends uncanceled, first consumes a nonzero menu
 * resource id from the bar's p field by clearing the current menu and inflating that id, then
 * realigns the action menu view with a MenuAlignRunnable.
 */
package app.bottomappbar;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import androidx.appcompat.widget.ActionMenuView;

import com.google.android.material.bottomappbar.BottomAppBar;

import java.util.Objects;

public final class MenuInflateListener extends AnimatorListenerAdapter {
    public final ActionMenuView actionMenuView;
    public final boolean animate;
    public final BottomAppBar bottomAppBar;
    /**
     * Set by onAnimationCancel; since onAnimationEnd also fires after a cancel, this flag is what
     * skips the menu swap and the realignment.
     */
    public boolean canceled;
    public final int translationOffset;

    public MenuInflateListener(BottomAppBar bottomAppBar, ActionMenuView actionMenuView, int translationOffset, boolean animate) {
        this.bottomAppBar = bottomAppBar;
        this.actionMenuView = actionMenuView;
        this.translationOffset = translationOffset;
        this.animate = animate;
    }

    @Override
    public void onAnimationCancel(Animator animation) {
        this.canceled = true;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        if (!this.canceled) {
            boolean shouldShowActionsAfterRemoving = false;
            if (this.bottomAppBar.p != 0) {
                shouldShowActionsAfterRemoving = true;
                int newMenuRes = this.bottomAppBar.p;
                // Zeroed before inflating so the same resource is not inflated again by a later
                // end callback.
                this.bottomAppBar.p = 0;
                this.bottomAppBar.getMenu().clear();
                this.bottomAppBar.inflateMenu(newMenuRes);
            }

            BottomAppBar bottomAppBar = this.bottomAppBar;
            ActionMenuView actionMenuView = this.actionMenuView;
            int offset = this.translationOffset;
            boolean animated = this.animate;
            Objects.requireNonNull(bottomAppBar);
            MenuAlignRunnable menuAlignRunnable = new MenuAlignRunnable(bottomAppBar, actionMenuView, offset, animated);
            if (shouldShowActionsAfterRemoving) {
                // The menu was just reinflated, so the alignment is posted to run on the view's
                // queue afterwards instead of immediately.
                actionMenuView.post(menuAlignRunnable);
            } else {
                menuAlignRunnable.run();
            }
        }

    }
}
