/*
 * Produces a bitmap for a target box from either a Drawable or a Bitmap. A source at most 0.7 of
 * the target on both sides is returned unscaled; a drawable is first rendered into an ARGB_8888
 * bitmap at its intrinsic size. Larger sources are scaled so their shorter side matches the target
 * and are cropped from the top-left. Scaling failures are reported through Debug and give null.
 */
package app.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fenlerel.android.ui.Debug;

public final class BitmapScaler {

    public static Bitmap scaleBitmap(final int targetW, final int targetH, Bitmap sourceBitmap, @NonNull String apiName, @Nullable String apiState) {
        return scaleDrawableOrBitmap(targetW, targetH, null, sourceBitmap, apiName, apiState);
    }

    public static Bitmap scaleDrawableOrBitmap(final int targetW, final int targetH, Drawable sourceDrawable, Bitmap sourceBitmap, @NonNull String apiName, @Nullable String apiState) {
        if (sourceDrawable == null && sourceBitmap == null)
            return (null);

        final float sW = (sourceDrawable != null ? sourceDrawable.getIntrinsicWidth() : sourceBitmap.getWidth());
        final float sH = (sourceDrawable != null ? sourceDrawable.getIntrinsicHeight() : sourceBitmap.getHeight());

        if (fitsWithin(targetW, targetH, (int) sW, (int) sH)) {
            // the bitmap will fit, just check if we have a drawable that needs to be transformed
            if (sourceBitmap != null) {
                // The caller gets the same instance back, not a copy.
                return (sourceBitmap);
            } else {
                Bitmap b = Bitmap.createBitmap((int) sW, (int) sH, Bitmap.Config.ARGB_8888);
                Canvas c = new Canvas(b);
                sourceDrawable.setBounds(0, 0, (int) sW, (int) sH);
                sourceDrawable.draw(c);
                return b;
            }
        }

        String dbgString = ":(";

        try {
            final float scale;
            final float cropW;
            final float cropH;
            // Example: a 1000x2000 source into 200x300 gives scale 0.2 and cropH min(2000, 1500) =
            // 1500, so the top 1000x1500 becomes 200x300. A landscape 2000x1000 into 300x200
            // mirrors this with cropW 1500.
            if (sW <= sH) {
                // use width as criterion
                scale = (targetW / sW);
                cropH = Math.min(sH, (targetH / scale));
                cropW = sW;
            } else {
                // use height as criterion
                scale = (targetH / sH);
                cropW = (Math.min(sW, (targetW / scale)));
                cropH = sH;
            }

            // Built before any allocation, so a failure in createBitmap is reported with every
            // input and derived value.
            dbgString = " [ who:" + apiName + " uri:" + apiState
                    + " tW:" + targetW + " tH:" + targetH
                    + " sW:" + sW + " sH:" + sH
                    + " cW:" + cropW + " cH:" + cropH + " s:" + scale + "]";

            Matrix matrix = new Matrix();
            matrix.postScale(scale, scale);

            Bitmap bitmap;
            if (sourceDrawable != null) {
                bitmap = Bitmap.createBitmap((int) sW, (int) sH, Bitmap.Config.ARGB_8888);
                Canvas c = new Canvas(bitmap);
                sourceDrawable.setBounds(0, 0, (int) sW, (int) sH);
                sourceDrawable.draw(c);
                // The crop starts at (0,0), and the matrix scales it in the same call with
                // filtering on.
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, (int) cropW, (int) cropH, matrix, true);
            } else {
                bitmap = Bitmap.createBitmap(sourceBitmap, 0, 0, (int) cropW, (int) cropH, matrix, true);
            }

            return bitmap;
        } catch (Throwable bad) {
            // Catches any Throwable, including out-of-memory from the allocations, and reports it
            // before returning null.
            Debug.reportAssertCauseWith(bad, dbgString);
            return null;
        }
    }

    public static boolean fitsWithin(int targetW, int targetH, int scaleW, int scaleH) {
        // fits when both sides are within 0.7 of the target size
        double allowanceMultiplier = 0.7;
        // Example: for a 100x100 target, a 70x70 source fits but a 71x50 one does not.
        return (scaleW <= (targetW * allowanceMultiplier)) && (scaleH <= targetH * allowanceMultiplier);
    }

}
