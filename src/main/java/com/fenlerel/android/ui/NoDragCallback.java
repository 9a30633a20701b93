package com.fenlerel.android.ui;

import androidx.annotation.NonNull;
import com.google.android.material.appbar.AppBarLayout;

/**
 * Keeps the app bar from being dragged. AppBarBehaviorAttacher installs it for read-only or
 * invisible entries.
 */
public final class NoDragCallback extends AppBarLayout.Behavior.DragCallback {

    @Override
    public boolean canDrag(@NonNull AppBarLayout appBarLayout) {
        return false;
    }
}
