/*
 * Reacts to the permission request for taking a photo. It does nothing if any permission was
 * refused or no login activity is available. Otherwise it creates a cache file, stores it and its
 * FileProvider URI in photos for onActivityResult to read, and starts the camera with that URI as
 * output.
 */
package app.connect.login;

import android.content.Intent;
import android.provider.MediaStore;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.fenlerel.connect.client.connect.ConnectUserPhotos;
import com.fenlerel.login.LoginActivity;
import com.fenlerel.soldatra.R;

import java.io.File;

import app.core.BasePermissionCallback;

/**
 * Once the camera (and, before Android 11, storage) may be used, the camera is started to take a
 * photo into a file of the app's cache; the photo comes back through
 * ConnectUserPhotos.onActivityResult.
 */
public final class PhotoPermissionCallback extends BasePermissionCallback {
    public final ConnectUserPhotos photos;

    public PhotoPermissionCallback(ConnectUserPhotos photos) {
        this.photos = photos;
    }

    @Override
    public void handlePermissionResult(boolean allGranted) {
        LoginActivity activity = photos.connectClient.getLoginActivity();
        if (!allGranted || activity == null) {
            return;
        }
        try {
            // The millisecond timestamp keeps the names of successive captures apart.
            File file = new File(activity.getCacheDir(), "connect_photo_" + System.currentTimeMillis() + ".jpg");
            // Stored before the camera starts, so the result handler knows which file to read.
            photos.tempFile = file;
            // The authority is the package name plus ".fileprovider"; if no provider has that
            // authority, getUriForFile throws and the toast below is shown.
            photos.photoUri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", file);
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, photos.photoUri);
            // Without write permission on the URI, the camera app could not store the photo into
            // the file.
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            activity.startActivityForResult(intent, ConnectUserPhotos.REQUEST_TAKE_PHOTO);
        } catch (Throwable t) {
            Toast.makeText(activity, R.string.could_not_update_photo_short, Toast.LENGTH_SHORT).show();
        }
    }
}
