package com.fenlerel.office.jalbeVex;

import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fenlerel.android.BaseApplication;
import com.fenlerel.connect.common.files.FileId;
import com.fenlerel.libfilemng.SharedType;

import accounts.CloudUris;

/**
 * Cloud drive uri helpers under the names that the older callers use; the uris are those of
 * CloudUris: account://mscloud/{account}/{name*key}/...
 */
public final class MSCloudCommon {

    /** The "shared with me" folder of the signed-in account. */
    public static final Uri sharedWithMeUri = CloudUris.buildAccountUri(null).buildUpon()
            .appendPath(SharedType.WithMe.path).build();

    private MSCloudCommon() {
    }

    /** The encoded key segment of the uri ("" for the account root). */
    @NonNull
    public static String getFileId(Uri uri) {
        return CloudUris.getKeySegment(uri);
    }

    /** The key segment; with trimToParent, the key segment of the uri's parent folder. */
    @NonNull
    public static String getFileId(Uri uri, boolean trimToParent) {
        if (trimToParent && uri.getPathSegments().size() > 1) {
            Uri.Builder b = new Uri.Builder().scheme(uri.getScheme()).authority(uri.getAuthority());
            for (String s : uri.getPathSegments().subList(0, uri.getPathSegments().size() - 1))
                b.appendPath(s);
            return CloudUris.getKeySegment(b.build());
        }
        return getFileId(uri);
    }

    /** The decoded file key of the uri, or null. */
    @Nullable
    public static String getFileIdKey(Uri uri) {
        return CloudUris.getKey(uri);
    }

    @Nullable
    public static FileId cloudIdFromString(String keySegment, String account) {
        return CloudUris.createFileId(keySegment, account);
    }

    public static String getAccount(Uri uri) {
        return CloudUris.getAccount(uri);
    }

    public static boolean isRecentUri(Uri uri) {
        return CloudUris.isRecentFilesUri(uri);
    }

    public static boolean isSharedUri(Uri uri) {
        return CloudUris.isSharedUri(uri);
    }

    @Nullable
    public static SharedType getSharedType(Uri uri) {
        return CloudUris.getSharedType(uri);
    }

    public static Uri getRootUri() {
        return CloudUris.getRootUri();
    }

    public static Uri getOwnAccountUri() {
        return CloudUris.getRootUri();
    }

    public static Uri getCloudRootUri() {
        return CloudUris.getRootUri();
    }

    public static Uri getAccountRootUri() {
        return CloudUris.buildAccountUri(BaseApplication.getLoginInstance().getAccountId());
    }

    public static Uri getAccountRootUri(@Nullable String account) {
        return CloudUris.buildAccountUri(account);
    }

    public static Uri getBinUri() {
        return CloudUris.getRecycledUri();
    }

    /** The revision that the uri names, or null for the head revision. */
    @Nullable
    public static String getRevision(Uri uri) {
        FileId fid = CloudUris.getFileId(uri);
        return fid instanceof MsCloudFileId ? ((MsCloudFileId) fid).getRevision() : null;
    }

    /** The file name of the uri (the last segment without its key). */
    @NonNull
    public static String getNameFromUri(Uri uri) {
        return CloudUris.getDisplayName(uri);
    }
}
