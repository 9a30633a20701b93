/*
 * Handles the server's reply to removing the profile picture. Without an error, the old URL, when
 * known, is purged from the bitmap error cache and the contact photo loader. The returned profile
 * is then passed to updateTokenProfile. With an error, a short toast is shown if photos has a
 * context.
 */
package app.connect.login;

import android.widget.Toast;

import com.fenlerel.connect.client.connect.ConnectUserPhotos;
import com.fenlerel.connect.common.beans.UserProfile;
import com.fenlerel.soldatra.R;

import app.connect.BitmapLoader;
import app.remote.ApiResult;
import app.remote.ResultCallback;
import photo.cache.ContactPhotoLoader;

/**
 * After the server removed the profile picture: the old picture is dropped from the caches and
 * the new profile is stored in the token.
 */
public final class RemoveProfilePhotoCallback implements ResultCallback<UserProfile> {
    public final ConnectUserPhotos photos;
    public final String oldPicUrl;

    public RemoveProfilePhotoCallback(ConnectUserPhotos photos, String oldPicUrl) {
        this.photos = photos;
        this.oldPicUrl = oldPicUrl;
    }

    @Override
    public void onResult(ApiResult<UserProfile> result) {
        if (result.error == null) {
            // A null old URL only skips the purge; the profile is still updated.
            if (oldPicUrl != null) {
                BitmapLoader.errorCache.remove(oldPicUrl);
                ContactPhotoLoader.getInstance().invalidate(oldPicUrl);
            }
            // result.value is the profile that the server returned with the reply.
            photos.connectClient.updateTokenProfile(result.value, null);
        } else if (photos.getContext() != null) {
            Toast.makeText(photos.getContext(), photos.getContext().getString(R.string.could_not_update_photo_short), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public boolean isReady() {
        return false;
    }
}
