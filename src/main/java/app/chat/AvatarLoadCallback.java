/*
 * Receives a loaded contact photo and passes the bitmap to the avatar view of the message row this
 * callback was created for.
 */
package app.chat;

import android.graphics.Bitmap;

import photo.cache.ContactPhotoLoader;

public final class AvatarLoadCallback extends ContactPhotoLoader.PhotoCallback {
    public final MessageViewHolder messageHolder;

    public AvatarLoadCallback(MessageViewHolder holder) {
        messageHolder = holder;
    }

    @Override
    public void onResult(Bitmap bitmap) {
        messageHolder.avatar.setAvatarBitmap(bitmap);
    }
}
