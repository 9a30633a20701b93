package com.fenlerel.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.text.TextUtils;
import android.util.Base64;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fenlerel.android.BaseApplication;
import com.fenlerel.libfilemng.UriOps;

import java.io.FileNotFoundException;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ConcurrentHashMap;

import app.filemanager.ErrorCallback;
import app.provider.BlockingTask;
import app.provider.FileDescriptorOpener;
import app.util2.MimeTypes;
import filesource.FileEntry;

/**
 * Hands the app's entries (account, ftp, smb, storage, assets and local files) to other apps as
 * content uris of the authority "<package>.RemoteFiles". A uri names its target in its first path
 * segment (the target uri, URL-safe Base64) and ends with a numeric id, so that the app's own
 * column lookups (UriOps.getColumnUri: "_data", REAL_URI) can query it; a "copy" parameter names a
 * local copy that is served instead of the target. Reads and writes go through
 * FileDescriptorOpener.
 */
public final class EntryUriProvider extends ContentProvider {

    public static final String AUTHORITY = BaseApplication.get().getPackageName() + ".RemoteFiles";

    /**
     * The column whose value is the target uri.
     */
    public static final String REAL_URI = "com.fenlerel.provider.EntryUriProvider.REAL_URI";

    public static final String COPY_PARAM = "copy";

    /**
     * The uri of the file that the app last handed to another app to open.
     */
    @Nullable
    public static volatile Uri lastOpenedUri;

    /**
     * Entries looked up for reading, by target uri.
     */
    public final ConcurrentHashMap<Uri, FileEntry> entries = new ConcurrentHashMap<>();

    public static Uri getEntryUri(@NonNull Uri target) {
        return buildUri(target, AUTHORITY, null);
    }

    public static Uri buildUri(@NonNull Uri target, @NonNull String authority, @Nullable String copyFromPath) {
        String targetString = target.toString();
        String encoded = Base64.encodeToString(targetString.getBytes(StandardCharsets.UTF_8),
                Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
        Uri.Builder builder = new Uri.Builder().scheme("content").authority(authority)
                .appendPath(encoded).appendPath(String.valueOf(targetString.hashCode() & 0x7fffffff));
        if (copyFromPath != null) {
            builder.appendQueryParameter(COPY_PARAM, copyFromPath);
        }
        return builder.build();
    }

    /**
     * The target uri that a provider uri names, or null when it names none.
     */
    @Nullable
    public static Uri getRealUri(@NonNull Uri uri) {
        if (uri.getPathSegments().isEmpty()) {
            return null;
        }
        try {
            byte[] bytes = Base64.decode(uri.getPathSegments().get(0), Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
            return Uri.parse(new String(bytes, StandardCharsets.UTF_8));
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /**
     * The uri whose content a provider uri serves: its local copy when it has one, else its target.
     */
    @Nullable
    public static Uri getTargetUri(@NonNull Uri uri) {
        String copy = uri.getQueryParameter(COPY_PARAM);
        if (!TextUtils.isEmpty(copy)) {
            return Uri.fromFile(new java.io.File(copy));
        }
        return getRealUri(uri);
    }

    /**
     * The entry behind a provider uri, or null. With useCache set, the entry looked up for an
     * earlier read of the same target is reused; a lookup for writing (forWrite) or with reload
     * set looks the target up again and drops the kept entry, whose size and date are about to
     * change or have changed.
     */
    @Nullable
    public FileEntry getEntry(@NonNull Uri uri, @Nullable ErrorCallback errorCallback, boolean useCache,
                              boolean forWrite, boolean reload) {
        Uri target = getTargetUri(uri);
        if (target == null) {
            return null;
        }
        if (forWrite || reload) {
            entries.remove(target);
        } else if (useCache) {
            FileEntry kept = entries.get(target);
            if (kept != null) {
                return kept;
            }
        }
        FileEntry entry = UriOps.getEntry(target, errorCallback);
        if (entry != null) {
            // its offline state, as the folder listings mark it (a write to a file kept offline
            // goes to its local copy and waits as a pending upload)
            UriOps.accountApi.setAvailableOfflineFiles(java.util.Collections.singletonList(entry));
        }
        if (entry != null && useCache && !forWrite) {
            entries.put(target, entry);
        }
        return entry;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Nullable
    @Override
    public Cursor query(@NonNull Uri uri, @Nullable String[] projection, @Nullable String selection,
                        @Nullable String[] selectionArgs, @Nullable String sortOrder) {
        Uri target = getTargetUri(uri);
        if (target == null) {
            return null;
        }
        String[] columns = projection != null ? projection : new String[]{
                OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE, MediaStore.MediaColumns.MIME_TYPE,
                MediaStore.MediaColumns.DATE_MODIFIED};
        FileEntry entry = null;
        boolean looked = false;
        Object[] row = new Object[columns.length];
        for (int i = 0; i < columns.length; i++) {
            String column = columns[i];
            if (REAL_URI.equals(column)) {
                Uri real = getRealUri(uri);
                row[i] = real != null ? real.toString() : null;
            } else if (MediaStore.MediaColumns.DATA.equals(column)) {
                // Only a local file has a path that other apps can read.
                row[i] = "file".equals(target.getScheme()) ? target.getPath() : null;
            } else if ("_id".equals(column)) {
                row[i] = uri.getLastPathSegment();
            } else {
                if (!looked) {
                    entry = lookUp(uri);
                    looked = true;
                }
                if (OpenableColumns.DISPLAY_NAME.equals(column)) {
                    row[i] = entry != null ? entry.getName() : UriOps.getFileName(target);
                } else if (OpenableColumns.SIZE.equals(column)) {
                    row[i] = entry != null ? Long.valueOf(entry.getSize()) : null;
                } else if (MediaStore.MediaColumns.MIME_TYPE.equals(column)) {
                    row[i] = getType(uri);
                } else if (MediaStore.MediaColumns.DATE_MODIFIED.equals(column)) {
                    // in seconds, as the media store keeps it
                    row[i] = entry != null ? Long.valueOf(entry.getTimestamp() / 1000) : null;
                }
            }
        }
        MatrixCursor cursor = new MatrixCursor(columns, 1);
        cursor.addRow(row);
        return cursor;
    }

    /**
     * Looks the entry up off the calling thread (a cloud entry needs the network).
     */
    @Nullable
    public final FileEntry lookUp(@NonNull Uri uri) {
        try {
            return BlockingTask.runAndWait(() -> getEntry(uri, null, true, false, false));
        } catch (Throwable t) {
            return null;
        }
    }

    @Nullable
    @Override
    public String getType(@NonNull Uri uri) {
        Uri target = getTargetUri(uri);
        if (target == null) {
            return null;
        }
        FileEntry entry = entries.get(target);
        if (entry != null && entry.getMimeType() != null) {
            return entry.getMimeType();
        }
        return MimeTypes.getMimeTypeForUrl(target.toString());
    }

    /**
     * Opens the entry in mode "r" or "w" through FileDescriptorOpener, off the calling thread.
     */
    @Nullable
    @Override
    public ParcelFileDescriptor openFile(@NonNull Uri uri, @NonNull String mode) throws FileNotFoundException {
        try {
            return (ParcelFileDescriptor) BlockingTask.runAndWait(new FileDescriptorOpener(this, uri, mode, null));
        } catch (FileNotFoundException e) {
            throw e;
        } catch (Throwable t) {
            FileNotFoundException e = new FileNotFoundException(uri.toString());
            e.initCause(t);
            throw e;
        }
    }

    @Override
    public Uri insert(@NonNull Uri uri, @Nullable ContentValues values) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int delete(@NonNull Uri uri, @Nullable String selection, @Nullable String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int update(@NonNull Uri uri, @Nullable ContentValues values, @Nullable String selection,
                      @Nullable String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }
}
