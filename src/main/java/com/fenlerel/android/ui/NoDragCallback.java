package com.fenlerel.android.ui;

import com.google.android.material.appbar.AppBarLayout;

/**
 * Adds nothing of its own. AppBarBehaviorAttacher installs it for read-only or invisible entries.
 */
public final class NoDragCallback extends AppBarLayout.Behavior.a_2 {

}
