/*
 * Wraps bitmaps in drawables built with the application's resources, so density scaling applies,
 * and reports the device maker from Build.
 */
package com.fenlerel.android.ui;

import com.fenlerel.android.BaseApplication;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;


public class VersionCompatibilityUtils4 extends VersionCompatibilityUtils3 {

    @Override
    public final BitmapDrawable toBitmapDrawable(Bitmap bm) {
        return new BitmapDrawable(BaseApplication.get().getResources(), bm);
    }

    @Override
    public final String getManufacturer() {
        return Build.MANUFACTURER;
    }
}
