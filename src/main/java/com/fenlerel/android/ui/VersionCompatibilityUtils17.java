/*
 * Reads a view's layout direction directly from the view. It works out the display density scale
 * from the application configuration's dpi, and falls back to the parent's result on any failure.
 */
package com.fenlerel.android.ui;

import com.fenlerel.android.BaseApplication;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.view.View;


public class VersionCompatibilityUtils17 extends VersionCompatibilityUtils16 {
    @Override
    public int getViewLayoutDirection(View view) {
        return view.getLayoutDirection();
    }

    @Override
    public double getDensityScale() {
        try {
            Resources appRes = BaseApplication.get().getResources();
            Configuration config = appRes.getConfiguration();
            // Divides by the 160 dpi baseline, so 320 dpi gives 2.0 and 240 dpi gives 1.5.
            return ((double) config.densityDpi) / 160;
        } catch (Throwable t) {
            return super.getDensityScale();
        }
    }
}
