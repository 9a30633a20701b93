/*
 * An animator listener bound to one BottomAppBar: onAnimationStart only null-checks the bar, and
 * onAnimationEnd null-checks it and sets the bar's e field to null.
 */
package app.bottomappbar;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import com.google.android.material.bottomappbar.BottomAppBar;

import java.util.Objects;

public final class BottomAppBarResetListener extends AnimatorListenerAdapter {
    public final BottomAppBar bottomAppBar;

    public BottomAppBarResetListener(BottomAppBar bottomAppBar) {
        this.bottomAppBar = bottomAppBar;
    }

    @Override
    public void onAnimationStart(Animator animation) {
        Objects.requireNonNull(bottomAppBar);
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        Objects.requireNonNull(bottomAppBar);
        Objects.requireNonNull(bottomAppBar);
        // Android also calls onAnimationEnd after a cancel, so e is cleared whether or not the
        // animation ran to completion.
        bottomAppBar.e = null;
    }
}
