package com.fenlerel.office.jalbeVex;

import android.graphics.Bitmap;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fenlerel.libfilemng.UriOps;

import java.io.IOException;
import java.util.List;

import accounts.UriUtils;

/**
 * Helpers for the uris of the OneDrive account files: account://SkyDrive/{account}/{name*id}/...
 * (the account root is the uri with the account segment only).
 */
public final class JalbeVexUtils {

    private JalbeVexUtils() {
    }

    /** The item id of the last segment ("name*id"), or null for the account root. */
    @Nullable
    public static String getItemId(@NonNull Uri uri) {
        List<String> segments = uri.getPathSegments();
        if (segments.size() < 2)
            return null;
        String last = segments.get(segments.size() - 1);
        int star = last.indexOf('*');
        return star < 0 ? null : last.substring(star + 1);
    }

    /** The uri of the folder that holds the item, or null when the uri is the account root. */
    @Nullable
    public static Uri toOneDriveUri(@NonNull Uri uri) {
        return UriUtils.getParentUri(uri);
    }

    /** The item name of the last segment, without its id. */
    @Nullable
    public static String getFileName(@NonNull Uri uri) {
        return UriOps.getFileName(uri);
    }

    /** Downloads the image at the url; a null url gives null. */
    @Nullable
    public static Bitmap loadBitmap(@Nullable String url) throws IOException {
        return UriUtils.downloadBitmap(url);
    }
}
