/*
 * Handles the server's answer to removing a group picture. On success it sends a local broadcast
 * with a null image URL and shows a confirming toast. On failure it shows a network-error toast
 * and asks the login session to send its change-photo broadcast with true. Each toast needs a
 * context from photos and is skipped without one.
 */
package app.connect.login;

import android.content.Intent;
import android.widget.Toast;

import com.fenlerel.connect.BroadcastHelper;
import com.fenlerel.connect.client.connect.ConnectUserPhotos;
import com.fenlerel.connect.common.io.ApiException;
import com.fenlerel.login.LoginSession;
import com.fenlerel.soldatra.R;

import app.prefs.ApiCallback;

/**
 * After the server removed a group's picture: the chat screens are told to reload it.
 */
public final class GroupPhotoRemoveCallback implements ApiCallback<Object> {
    public final ConnectUserPhotos photos;

    public GroupPhotoRemoveCallback(ConnectUserPhotos photos) {
        this.photos = photos;
    }

    @Override
    public void onSuccess(Object result) {
        Intent intent = new Intent("broadcast_reset_loader");
        // The extra is put as a null String, so receivers of the reset read no group image URL.
        intent.putExtra("extraGroupImageURL", (String) null);
        BroadcastHelper.localBroadcastManager.sendBroadcast(intent);
        // With no context only the toast is left out; the broadcast has already gone out.
        if (photos.getContext() != null) {
            Toast.makeText(photos.getContext(), R.string.toast_message_after_group_photo_change, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onError(ApiException e) {
        if (photos.getContext() != null) {
            Toast.makeText(photos.getContext(), R.string.error_no_network_short, Toast.LENGTH_SHORT).show();
        }
        ((LoginSession) photos.connectClient.loginProvider).sendChangePhotoBroadcast(true);
    }
}
