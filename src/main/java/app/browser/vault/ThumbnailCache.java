package app.browser.vault;

import android.graphics.Bitmap;
import android.util.LruCache;

import com.fenlerel.android.ui.Debug;

/**
* Memory cache of thumbnails, sized in kilobytes. When an entry is removed,
* the matching bitmap is also dropped from the thumbnail manager's map.
*/
public final class ThumbnailCache extends LruCache<String, Object> {
    public final ThumbnailManager manager;

    public ThumbnailCache(final ThumbnailManager manager, final int maxSize) {
        super(maxSize);
        this.manager = manager;
    }

    @Override
    public final void entryRemoved(final boolean evicted, final String key, final Object oldValue, final Object newValue) {
        // The part of the key before the first "\0" is the cachedBitmaps key. Without one, or with
        // one at position 0, the whole key is used.
        String alphaKey = key;
        final int pos = alphaKey.indexOf("\0");
        if (Debug.checkAssert(pos > 0)) {
            alphaKey = alphaKey.substring(0, pos);
        }
        // The two-argument remove drops the entry only if it still holds this same value, so a
        // newer bitmap under that key survives.
        if (manager.cachedBitmaps.remove(alphaKey, oldValue)) {
            ThumbnailManager.log("fb-evict", null, -1, alphaKey);
        }
    }

    @Override
    public final int sizeOf(final String key, final Object value) {
        // Sizes are in KB to match the budget. Failure markers cost nothing, so they never push
        // real thumbnails out.
        if (value == ThumbnailManager.EMPTY_MARKER) {
            return 0;
        }

        final Bitmap bitmap = (Bitmap) value;
        return bitmap.getByteCount() / 1024;
    }
}
