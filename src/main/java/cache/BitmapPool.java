/*
 * Declares a pool that hands out and takes back bitmaps by width, height and config, and can be
 * cleared or trimmed by level.
 */
package cache;

import android.graphics.Bitmap;

import androidx.annotation.NonNull;

public interface BitmapPool {
    void clearMemory();

    void trimMemory(int level);

    @NonNull
    Bitmap getDirty(int width, int height, Bitmap.Config config);

    void put(Bitmap bitmap);

    @NonNull
    Bitmap get(int width, int height, Bitmap.Config config);
}
