/*
 * Manages photos of the signed-in user and of groups. It resolves a default picture from the
 * theme, caches it by resource id, and returns it inside a wrapper that ProfileBitmapCallback
 * fills with the loaded profile picture. showChangeDialog stores the target, profile or group plus
 * groupId, in fields. The dialog then starts picking or taking a photo, and onActivityResult
 * decodes the returned image and gives it to uploadPhoto. uploadPhoto sends it as Base64 JPEG to
 * the profile or group endpoint. Removal uses dedicated callbacks. The context throughout is the
 * ConnectManager's login activity.
 */
package com.fenlerel.connect.client.connect;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import app.prefs.ApiCallback;
import app.prefs.ResultToken;

import com.fenlerel.android.BaseApplication;
import com.fenlerel.android.ui.ViewUtils;
import com.fenlerel.connect.BroadcastHelper;
import com.fenlerel.connect.common.beans.GroupProfile;
import com.fenlerel.connect.common.beans.UserProfile;
import com.fenlerel.connect.common.io.ApiException;
import com.fenlerel.debug.DebugFlags;
import com.fenlerel.login.LoginSession;
import com.fenlerel.soldatra.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.HashMap;

import app.cloud.api.CloudCallTask;
import app.cloud.api.GroupsApi;

import app.connect.login.GroupPhotoRemoveCallback;
import app.connect.login.PhotoPermissionCallback;
import app.connect.login.RemoveProfilePhotoCallback;
import connectcore.ConnectUser;

import app.network.NetworkUtils;

import app.core.BasePermissionCallback;

import app.remote.ApiResult;
import app.remote.ResultCallback;

import app.cloud.api.AppHost;
import android.app.Activity;
import android.graphics.BitmapFactory;
import java.io.InputStream;

import app.connect.WrapperDrawable;
import app.connect.ThemeUtils;
import app.connect.BitmapLoader;

import photo.cache.ContactPhotoLoader;

public final class ConnectUserPhotos {

    /**
     * Raw map from resolved resource id to Drawable; this class only adds entries.
     */
    public HashMap drawableCache = new HashMap<>();
    /**
     * Set by showChangeDialog and read by onActivityResult; null there means a profile photo.
     */
    public ChangeImageType changeImageType;
    /**
     * 0 selects the profile in the remove handler, and a value above 0 shows the dialog title.
     */
    public long groupId;
    /**
     * Deleted after a successful upload when non-null.
     */
    public File tempFile;
    /**
     * Source image for REQUEST_TAKE_PHOTO results, since camera captures are read from this Uri
     * rather than from the returned intent.
     */
    public Uri photoUri;

    public final ConnectManager connectClient;

    /**
     * onActivityResult accepts only these two codes, so they must match the codes used to start
     * the pick or capture.
     */
    public static final int REQUEST_PICK_PHOTO = 5433;
    public static final int REQUEST_TAKE_PHOTO = 5434;

    static {
        new Point(400, 400);
    }

    public ConnectUserPhotos(ConnectManager connectManager) {
        this.connectClient = connectManager;
    }

    public final Context getContext() {
        return connectClient.getLoginActivity();
    }

    public final Drawable getPhotoDrawable(int defaultDrawableAttrId) {
        try {
            // The attribute is resolved against the current theme first, so the cache key is the
            // concrete resource id, not the attribute.
            int resId = ThemeUtils.resolveAttributeId(this.getContext(), defaultDrawableAttrId);
            Drawable photoDrawable = (Drawable) this.drawableCache.get(resId);
            if (photoDrawable == null) {
                try {
                    // On NotFoundException nothing is cached and the drawable stays null, so the
                    // next call tries again.
                    photoDrawable = app.util2.DialogUtils.getDrawable(null, resId);
                    this.drawableCache.put(resId, photoDrawable);
                } catch (Resources.NotFoundException nfe) {
                    if (DebugFlags.CONNECT_UI_LOGS.on) {
                        nfe.printStackTrace();
                    }
                }
            }
            // With a non-empty profile picture URL the wrapper is returned at once showing the
            // default, and ProfileBitmapCallback swaps in a circular bitmap when loading succeeds.
            if (this.getProfileHolder() != null) {
                String profilePic = getProfileHolder().getProfile().getProfilePic();
                if (profilePic != null && !profilePic.isEmpty()) {
                    WrapperDrawable wrapperDrawable = new WrapperDrawable(photoDrawable);
                    BitmapLoader.loadBitmap(profilePic, new ProfileBitmapCallback(wrapperDrawable, photoDrawable));
                    photoDrawable = wrapperDrawable;
                }
            }
            return photoDrawable;
        } catch (Throwable t) {
            if (DebugFlags.CONNECT_UI_LOGS.on) {
                t.printStackTrace();
            }
        }
        return null;
    }

    public final ConnectUser getProfileHolder() {
        return connectClient.getUser();
    }

    public final void uploadPhoto(Bitmap photo, final ChangeImageType changeImageType) {
        // Offline, only a toast appears; online with a null bitmap, nothing happens at all.
        boolean online = NetworkUtils.isNetworkOnline();
        if (online) {
            if (photo != null) {
                // Captured before the upload so that, after success, cached entries for the old
                // URL can be dropped.
                final String oldPicUrl = getProfileHolder().getProfile().getProfilePic();
                ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                // JPEG at quality 100, then Base64 with the DEFAULT flag, which wraps the output
                // into lines.
                photo.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStream);
                byte[] byteArray = byteArrayOutputStream.toByteArray();
                String encodedImage = Base64.encodeToString(byteArray, Base64.DEFAULT);
                if (changeImageType == ChangeImageType.PROFILE_IMAGE) {
                    ConnectUser user = connectClient.getUser();
                    user.<UserProfile>makeCall(user.getApi().saveProfilePicture(encodedImage, "image/jpeg")).dispatch(new ResultCallback<UserProfile>() {
                        @Override
                        public final void onResult(ApiResult<UserProfile> result) {
                            // A null error means success.
                            if ((result.error == null)) {
                                if (oldPicUrl != null) {
                                    // Dropping the old URL from the error cache and the contact
                                    // photo loader keeps them from serving the replaced picture.
                                    BitmapLoader.errorCache.remove(oldPicUrl);
                                    ContactPhotoLoader.getInstance().invalidate(oldPicUrl);
                                }
                                // The temp file is deleted only after the token profile has been
                                // updated with the server's returned profile.
                                connectClient.updateTokenProfile(result.value, () -> {
                                    if (tempFile != null) {
                                        tempFile.delete();
                                    }
                                });
                            } else
                                Toast.makeText(getContext(), getContext().getString(R.string.could_not_update_photo_short), Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public final boolean isReady() {
                            return false;
                        }

                    });

                } else if (changeImageType == ChangeImageType.GROUP_IMAGE) {
                    ((LoginSession) connectClient.loginProvider).sendChangePhotoBroadcast(false);
                    // The change-photo broadcast with false has just been sent; onError sends it
                    // again with true.
                    GroupsApi groupsApi = ((AppHost) BaseApplication.getLoginInstance()).getServiceProvider();
                    ResultToken task = groupsApi.toTask(groupsApi.groupsService().saveGroupPicture(groupId, encodedImage, "image/jpeg"));
                    ((CloudCallTask) task).enqueue(new ApiCallback() {

                        @Override
                        public final void onSuccess(Object result) {
                            GroupProfile profile = (GroupProfile) result;
                            String photoUrl = profile.getPhotoUrl();
                            // Sent straight through the shared manager, so the action is this
                            // literal string and not a package-prefixed BroadcastHelper action.
                            Intent intent = new Intent("broadcast_reset_loader");
                            intent.putExtra("extraGroupImageURL", photoUrl);
                            BroadcastHelper.localBroadcastManager.sendBroadcast(intent);

                            Toast.makeText(getContext(), R.string.toast_message_after_group_photo_change, Toast.LENGTH_SHORT).show();
                            if (tempFile != null) {
                                tempFile.delete();
                            }
                        }

                        @Override
                        public final void onError(ApiException t) {
                            // Every group upload error shows the no-network message, whatever the
                            // cause.
                            Toast.makeText(getContext(), R.string.error_no_network_short, Toast.LENGTH_SHORT).show();
                            ((LoginSession) connectClient.loginProvider).sendChangePhotoBroadcast(true);
                        }
                    });
                }
            }
        } else {
            Toast.makeText(getContext(), R.string.error_no_network_short, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * A picture picked (REQUEST_PICK_PHOTO) or taken (REQUEST_TAKE_PHOTO) for the profile or the
     * group of the last showChangeDialog is uploaded.
     */
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled results and unrelated request codes are ignored.
        if (resultCode != Activity.RESULT_OK || (requestCode != REQUEST_PICK_PHOTO && requestCode != REQUEST_TAKE_PHOTO)) {
            return;
        }
        // A picked image comes from the returned intent's data, and a taken photo comes from
        // photoUri stored earlier.
        Uri uri = requestCode == REQUEST_PICK_PHOTO ? (data != null ? data.getData() : null) : photoUri;
        Context context = getContext();
        if (uri == null || context == null) {
            return;
        }
        Bitmap bitmap = null;
        // try-with-resources closes the stream; any failure to open or decode leaves bitmap null
        // and leads to the toast below.
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            bitmap = BitmapFactory.decodeStream(in);
        } catch (Throwable t) {
            if (DebugFlags.CONNECT_UI_LOGS.on) {
                t.printStackTrace();
            }
        }
        if (bitmap == null) {
            Toast.makeText(context, context.getString(R.string.could_not_update_photo_short), Toast.LENGTH_SHORT).show();
            return;
        }
        // Falls back to a profile upload when no dialog has set the type.
        uploadPhoto(bitmap, changeImageType != null ? changeImageType : ChangeImageType.PROFILE_IMAGE);
    }

    public enum ChangeImageType {
        GROUP_IMAGE, PROFILE_IMAGE;
    }

    /**
     * Stores the type and groupId first, because the later activity result and the remove click
     * read them from the fields.
     */
    public final void showChangeDialog(final ChangeImageType changeImageType, final long groupId, final boolean remove_photo_disabled) { //when remove_photo_disabled is set to true the remove button is hidden
        this.changeImageType = changeImageType;
        this.groupId = groupId;
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        Context context = getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.connect_dialog_change_photo, null);
        // Devices without a camera get no take-photo option.
        if (!getContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
            final View photoTake = view.findViewById(R.id.photo_take);
            photoTake.setVisibility(View.GONE);
        }
        builder.setView(view);
        final AlertDialog dialog = builder.create();

        // The title is shown only for groups, that is when groupId is above 0.
        if (groupId > 0) {
            final TextView title = (TextView) view.findViewById(com.facebook.R.id.title);
            title.setText(R.string.change_photo_title);
            title.setTypeface(null, Typeface.BOLD);

        } else
            ViewUtils.hideGone(view.findViewById(com.facebook.R.id.title));

        ((TextView) view.findViewById(R.id.photo_select)).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // A chooser for openable images; its result goes to the login activity under
                // REQUEST_PICK_PHOTO.
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("image/*");
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                intent = Intent.createChooser(intent, getContext().getString(R.string.select_picture_label));
                connectClient.getLoginActivity().startActivityForResult(intent, REQUEST_PICK_PHOTO);
                dialog.dismiss();
            }
        });
        ((TextView) view.findViewById(R.id.photo_take)).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                BasePermissionCallback callback = new PhotoPermissionCallback(ConnectUserPhotos.this);
                // Below Android 11 the storage permission is requested, with CAMERA added when
                // hasCameraPermission is true; from Android 11 on, storage is not requested, and
                // when hasCameraPermission is false the callback is told directly that permission
                // was granted.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
                    String permissions[] = BaseApplication.hasCameraPermission() ? new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA} :
                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};
                    connectClient.getLoginActivity().requestPermissions(callback, permissions);
                } else {
                    if (!BaseApplication.hasCameraPermission())
                        callback.onPermissionResult(true);
                    else {
                        String permissions[] = new String[]{Manifest.permission.CAMERA};
                        connectClient.getLoginActivity().requestPermissions(callback, permissions);
                    }
                }

                dialog.dismiss();
            }
        });

        View remove = (TextView) view.findViewById(R.id.photo_remove);

        remove.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                // groupId 0 removes the profile picture; any other value sends the change-photo
                // broadcast with false and then removes that group's picture.
                if (ConnectUserPhotos.this.groupId == 0) {
                    final String oldPicUrl = getProfileHolder().getProfile().getProfilePic();
                    ConnectUser user = connectClient.getUser();
                    user.<UserProfile>makeCall(user.getApi().removeProfilePicture()).dispatch(new RemoveProfilePhotoCallback(ConnectUserPhotos.this, oldPicUrl));
                } else {
                    ((LoginSession) connectClient.loginProvider).sendChangePhotoBroadcast(false);
                    GroupsApi groupsApi = ((AppHost) BaseApplication.getLoginInstance()).getServiceProvider();

                    ResultToken task = groupsApi.toTask(
                            groupsApi.groupsService().removeGroupPicture(ConnectUserPhotos.this.groupId));

                    GroupPhotoRemoveCallback callback = new GroupPhotoRemoveCallback(ConnectUserPhotos.this);
                    ((CloudCallTask) task).enqueue(callback);
                }
                dialog.dismiss();
            }
        });

        // Grouped as flag || (no picture && groupId == 0): a group always keeps the remove option
        // unless the flag is set, while a profile with an empty picture URL loses it.
        if (remove_photo_disabled == true || (TextUtils.isEmpty(getProfileHolder().getProfile().getProfilePic())) && groupId == 0) {
            ViewUtils.hideGone(remove);
        }
        app.util2.DialogUtils.showDialog(dialog);
    }

}
