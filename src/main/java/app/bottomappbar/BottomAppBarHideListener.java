/*
 * An animator listener bound to one BottomAppBar: on start it only null-checks the bar, and on end
 * it null-checks it again and sets the bar's d field to null.
 */
package app.bottomappbar;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import com.google.android.material.bottomappbar.BottomAppBar;

import java.util.Objects;

public final class BottomAppBarHideListener extends AnimatorListenerAdapter {
    public final BottomAppBar bottomAppBar;

    public BottomAppBarHideListener(BottomAppBar bottomAppBar) {
        this.bottomAppBar = bottomAppBar;
    }

    @Override
    public void onAnimationStart(Animator animation) {
        Objects.requireNonNull(bottomAppBar);
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        Objects.requireNonNull(bottomAppBar);
        // Android also calls onAnimationEnd after a cancel, so d is cleared whether or not the
        // animation ran to completion.
        bottomAppBar.d = null;
    }
}
