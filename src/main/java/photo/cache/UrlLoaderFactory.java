/*
 * Builds a UrlPhotoTask when enqueueLoad starts a new load for a URI. The task gets the
 * precomputed cache key, the URL to fetch, the requested size and the loader's shared ImageCache.
 */
package photo.cache;

import app.cache.ImageCache;

public final class UrlLoaderFactory implements ContactPhotoLoader.PhotoTaskFactory {
    public final ContactPhotoLoader loader;
    public final String cacheKey;
    public final String url;
    public final ImageCache.ImageSize size;

    public UrlLoaderFactory(ContactPhotoLoader loader, String cacheKey, String url,
                     ImageCache.ImageSize size) {
        this.loader = loader;
        this.cacheKey = cacheKey;
        this.url = url;
        this.size = size;
    }

    @Override
    public ContactPhotoLoader.PhotoTask create(ContactPhotoLoader.PhotoCallback callback) {
        return new ContactPhotoLoader.UrlPhotoTask(cacheKey, url, callback, loader.cache, size);
    }
}
