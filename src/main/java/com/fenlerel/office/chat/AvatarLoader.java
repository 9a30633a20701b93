package com.fenlerel.office.chat;

import android.graphics.Bitmap;

import androidx.annotation.Nullable;

import app.cache.ImageCache;
import photo.cache.ContactPhotoLoader;

/**
 * Loads the photos of people and chats into AvatarViews.
 */
public final class AvatarLoader {

    /**
     * Loads the photo at the url into the view (through the contact photo cache); without a url,
     * or when it can't be loaded, the view shows the initials of its contact name.
     */
    public static void loadAvatar(final AvatarView view, @Nullable String photoUrl) {
        view.setAvatarBitmap(null);
        view.setTag(photoUrl);
        if (photoUrl == null) {
            return;
        }
        ContactPhotoLoader.getInstance().loadPhotoByUri(photoUrl, new ContactPhotoLoader.PhotoCallback() {
            @Override
            public void onResult(Bitmap bitmap) {
                // The view may have been bound to another person meanwhile.
                if (photoUrl.equals(view.getTag())) {
                    view.setAvatarBitmap(bitmap);
                }
            }
        }, ImageCache.ImageSize.NONE);
    }

    private AvatarLoader() {
    }
}
