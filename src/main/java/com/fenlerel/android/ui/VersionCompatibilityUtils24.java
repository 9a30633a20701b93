/*
 * Reports whether a given activity is currently shown in multi-window mode.
 */
package com.fenlerel.android.ui;

import android.annotation.TargetApi;

import androidx.fragment.app.FragmentActivity;

@SuppressWarnings("UnusedDeclaration")
@TargetApi(24)
public class VersionCompatibilityUtils24 extends VersionCompatibilityUtils23 {
    @Override
    public boolean isActivityInMultiWindowMode(FragmentActivity activity) {
        // A null activity counts as not multi-window instead of throwing.
        if (activity == null)
            return false;
        return activity.isInMultiWindowMode();
    }
}
