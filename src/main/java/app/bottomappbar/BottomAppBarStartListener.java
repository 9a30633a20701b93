/*
 * An animator listener whose only hook is onAnimationStart, which null-checks the bound
 * BottomAppBar; every other animator event falls through to the no-op adapter defaults.
 */
package app.bottomappbar;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import com.google.android.material.bottomappbar.BottomAppBar;

import java.util.Objects;

public final class BottomAppBarStartListener extends AnimatorListenerAdapter {
    public final BottomAppBar bottomAppBar;

    public BottomAppBarStartListener(BottomAppBar bottomAppBar) {
        this.bottomAppBar = bottomAppBar;
    }

    @Override
    public void onAnimationStart(Animator animation) {
        Objects.requireNonNull(bottomAppBar);
        // Always fails with a NullPointerException.
        throw null;
    }
}
