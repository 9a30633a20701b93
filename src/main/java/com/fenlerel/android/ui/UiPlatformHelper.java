/*
 * Groups platform-dependent UI operations behind one interface, covering support checks,
 * refreshing, theme lookup, foreground and visibility checks, view measuring, scale and density
 * queries, and wrapping bitmaps as drawables.
 */
package com.fenlerel.android.ui;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;

public interface UiPlatformHelper {
    boolean isSupported(String urlString);

    void refresh();

    int getThemeResId(Configuration configuration);

    boolean isInForeground(Activity context);

    void reset();

    int measureView(View view);

    double getScale();

    boolean isViewVisible(View view);

    void setBackgroundAlpha(int alpha);

    BitmapDrawable toDrawable(Bitmap blendResult);

    String getName();

    String getTitle();

    int getDensity();
}
