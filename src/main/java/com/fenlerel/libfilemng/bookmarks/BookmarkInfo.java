/*
 * Describes one bookmarked file or folder, persisted by Jackson through its fields (getters are
 * ignored) and by Java serialization. The URI is stored as a string and parsed lazily into a
 * cached android Uri, which both forms of serialization leave out. Equality and hashing use only
 * the URI string, so bookmarks with the same URI are equal whatever their other fields hold.
 */
package com.fenlerel.libfilemng.bookmarks;

import android.net.Uri;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.Serializable;

@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY, getterVisibility = JsonAutoDetect.Visibility.NONE, isGetterVisibility = JsonAutoDetect.Visibility.NONE)
public class BookmarkInfo implements Serializable {
    public final String name;
    private String uri;

    /**
     * A cache filled from uri on the first getRealUri call and reused after that. It is excluded
     * from JSON here and from Java serialization by writeObject.
     */
    @JsonIgnore
    private Uri realUri;
    public final String extension;
    public final boolean isDirectory;
    public final long timestamp;
    public final long size;
    public final boolean isShared;
    /**
     * Kept by neither JSON nor Java serialization, so a restored bookmark has position 0.
     */
    @JsonIgnore
    public transient int position;
    public final int isAvailableOffline;

    public final Uri getRealUri() {
        if (realUri == null) {
            realUri = Uri.parse(uri);
        }
        return realUri;
    }

    /**
     * Clears the cache only while defaultWriteObject runs, so the Uri object is never written. The
     * finally block restores it even if writing fails, and a reader rebuilds it lazily from uri.
     */
    private void writeObject(ObjectOutputStream out) throws IOException {
        Uri cached = realUri;
        realUri = null;
        try {
            out.defaultWriteObject();
        } finally {
            realUri = cached;
        }
    }

    /**
     * Used by Jackson to create an empty instance, whose fields are then filled from the JSON.
     */
    @Deprecated // for json serialization
    private BookmarkInfo() {
        this(null, null, null, false, 0, 0, false, 0, 0);
    }

    public BookmarkInfo(String name, String uri, String extension, boolean isDirectory, long timestamp, long size, boolean isShared, int isAvailableOffline, int position){
        this.name = name;
        this.uri = uri;
        this.extension = extension;
        this.isDirectory = isDirectory;
        this.timestamp = timestamp;
        this.size = size;
        this.isShared = isShared;
        this.isAvailableOffline = isAvailableOffline;
        this.position = position;
    }

    @Override
    public final boolean equals(Object o) {
        if(!(o instanceof BookmarkInfo)) return false;
        BookmarkInfo other = (BookmarkInfo) o;
        // Compares only the URI strings, which keeps equals consistent with hashCode.
        return other.uri.equals(this.uri);
    }

    @Override
    public final int hashCode() {
        return uri.hashCode();
    }
}
