/*
 * Builds a ContactPhotoTask when enqueueLoad needs a new load for a contact. The value stored as
 * photoUri is handed to the task as its cache key, and the task uses the loader's shared
 * ImageCache.
 */
package photo.cache;

import app.cache.ImageCache;

public final class ContactLoaderFactory implements ContactPhotoLoader.PhotoTaskFactory {
    public final ContactPhotoLoader loader;
    public final String contactId;
    public final String phone;
    public final String photoUri;
    public final ImageCache.ImageSize size;

    public ContactLoaderFactory(ContactPhotoLoader loader, String photoUri, String contactId,
                         String phone, ImageCache.ImageSize size) {
        this.loader = loader;
        this.photoUri = photoUri;
        this.contactId = contactId;
        this.phone = phone;
        this.size = size;
    }

    @Override
    public ContactPhotoLoader.PhotoTask create(ContactPhotoLoader.PhotoCallback callback) {
        return new ContactPhotoLoader.ContactPhotoTask(photoUri, contactId, phone, callback, loader.cache, size);
    }
}
