package app.util2;

import android.util.TypedValue;

import com.fenlerel.android.BaseApplication;

/**
 * Density-independent pixels to pixels, with the application's display metrics.
 */
public final class DimensionUtils {

    /** Rounded to the nearest pixel. */
    public static int dpToPx(float dp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                BaseApplication.get().getResources().getDisplayMetrics()));
    }

    public static int dpToPixels(float dp) {
        return dpToPx(dp);
    }

    public static int toPixels(float dp) {
        return dpToPx(dp);
    }
}
