package com.fenlerel.android.ui;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;

import com.fenlerel.android.AppContextProvider;

public class VersionCompatibilityUtils4 extends VersionCompatibilityUtils3 {

    @Override
    public final BitmapDrawable toBitmapDrawable(Bitmap bm) {
        // Passing Resources sets the drawable's density to the app's display density.
        return new BitmapDrawable(AppContextProvider.get().getResources(), bm);
    }

    @Override
    public final String getManufacturer() {
        // The device manufacturer string from the build properties.
        return Build.MANUFACTURER;
    }
}
