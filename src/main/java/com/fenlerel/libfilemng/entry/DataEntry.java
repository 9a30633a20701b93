/*
 * Presents a URI as a read-only file that is not a directory. Its content is the URI's authority
 * encoded as UTF-8, and its name is the last path segment. Deleting always throws IOException and
 * the timestamp is always 0. It reports itself as versioned but not shareable.
 */
package com.fenlerel.libfilemng.entry;

import android.net.Uri;

import androidx.annotation.NonNull;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

public class DataEntry extends BaseEntry {
    private Uri uri;

    public DataEntry(Uri uri) {
        super();
        this.uri = uri;
    }

    @Override
    public final boolean isDirectory() {
        return false;
    }

    @Override
    public final boolean isDeletable() {
        return false;
    }

    @Override
    public final String getFileName() {
        return uri.getLastPathSegment();
    }

    @Override
    public final boolean isVersioned() {
        return true;
    }

    @Override
    public final boolean isShareable() {
        return false;
    }

    @Override
    public final void performDelete() throws IOException {
        throw new IOException();
    }

    @Override
    public final long getTimestamp() {
        return 0;
    }

    @Override
    public final InputStream openRawInputStream() throws IOException {
        // An authority of "abc" gives a 3-byte stream; a URI with no authority makes getBytes
        // throw NullPointerException.
        return new ByteArrayInputStream(uri.getAuthority().getBytes("UTF-8"));
    }

    @Override
    public final @NonNull Uri getUri() {
        return uri;
    }
}
