/*
 * Fades a view and straightens the rounded corners of a shape drawable as an app bar collapses,
 * driving both from one value computed on each offset change.
 */
package com.fenlerel.android.ui;

import android.view.View;

import com.google.android.material.appbar.AppBarLayout;

import com.google.android.material.shape.MaterialShapeDrawable;

public final class AppBarAlphaListener implements AppBarLayout.OnOffsetChangedListener {
    public final MaterialShapeDrawable titleHelper;
    public final View view;

    public AppBarAlphaListener(MaterialShapeDrawable collapsingToolbarHelper, View view) {
        this.titleHelper = collapsingToolbarHelper;
        this.view = view;
    }

    @Override
    public final void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        // verticalOffset runs from 0 when expanded to minus the scroll range when collapsed, so
        // alpha stays 1 over the first half of the collapse and then falls to 0; with a range of
        // 200 and an offset of -150, (200 - 150) / 100 gives 0.5.
        float alpha = Math.min(1.0f, ((float) appBarLayout.getTotalScrollRange() + verticalOffset) / (appBarLayout.getTotalScrollRange() / 2.0f));
        // The background's rounded corners straighten as the bar collapses.
        this.titleHelper.setInterpolation(alpha);
        this.view.setAlpha(alpha);
    }
}
