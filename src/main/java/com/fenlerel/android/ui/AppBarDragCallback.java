/*
 * Empty final subclass of AppBarLayout.Behavior.a_2 that adds no members.
 */
package com.fenlerel.android.ui;

import com.google.android.material.appbar.AppBarLayout;

public final class AppBarDragCallback extends AppBarLayout.Behavior.a_2 {
}
