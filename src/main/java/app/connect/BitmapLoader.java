/*
 * Loads a bitmap for a URL through ContactPhotoLoader and passes it to a BitmapCallback, recording
 * failed URLs in the shared errorCache so later requests for them fail at once without a new load.
 * Connection errors are not recorded, so those URLs are tried again on the next request.
 */
package app.connect;

import android.graphics.Bitmap;

import app.cache.ImageCache;

import com.android.volley.NoConnectionError;

import java.util.concurrent.ConcurrentHashMap;

import photo.cache.ContactPhotoLoader;

public class BitmapLoader {
    /**
     * Maps a URL to the exception from its last failed load; nothing in this class removes
     * entries, so a URL stays failed until the map is cleared.
     */
    public static ConcurrentHashMap errorCache = new ConcurrentHashMap();

    public static synchronized void loadBitmap(final String url, final BitmapCallback callback) {
        // no address (an app without a fallback icon) is an error like a failed one
        if (url == null || (Exception) errorCache.get(url) != null) {
            callback.onError();
        } else {
            try {
                ContactPhotoLoader.getInstance().loadPhotoByUri(url, new ContactPhotoLoader.PhotoCallback() {
                    @Override
                    public void onResult(Bitmap bitmap) {
                        if (bitmap != null) {
                            callback.onBitmapLoaded(bitmap);
                        }

                    }

                    @Override
                    public void onError(Exception e) {
                        if (!(e instanceof NoConnectionError)) {
                            BitmapLoader.errorCache.put(url, e);
                        }

                        callback.onError();
                    }
                }, ImageCache.ImageSize.NONE);
            } catch (Exception e) {
                callback.onError();
            }

        }
    }

    public interface BitmapCallback {
        void onBitmapLoaded(Bitmap bitmap);

        void onError();
    }
}
