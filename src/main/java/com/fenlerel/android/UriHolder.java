/*
 * Serializable wrapper for one nullable android.net.Uri, written as its string form, or null, and
 * parsed back on read. Equality goes through DialogUtils.uriEquals, and hashCode and toString fall
 * back to 0 and "null" when no URI is held.
 */
package com.fenlerel.android;

import android.net.Uri;

import androidx.annotation.Nullable;

import app.util2.DialogUtils;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class UriHolder implements Serializable {

    @Nullable
    public Uri uri;

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        //noinspection CastToConcreteClass
        String uriStr = (String) in.readObject();
        // A null string restores a null uri instead of calling Uri.parse.
        uri = uriStr == null ? null : Uri.parse(uriStr);
    }
    private void writeObject(ObjectOutputStream out) throws IOException {
        out.writeObject(uri == null ? null : uri.toString());
    }

    /**
     * Leaves uri null.
     */
    public UriHolder() {
    }
    public UriHolder(Uri uri) {
        this.uri = uri;
    }

    @Override
    public final boolean equals(Object o) {
        if (!(o instanceof UriHolder))
            return false;
        //noinspection CastToConcreteClass
        UriHolder other = (UriHolder) o;
        return DialogUtils.uriEquals(uri, other.uri);
    }
    @Override
    public final int hashCode() {
        return uri != null ? uri.hashCode() : 0;
    }

    @Override
    public final String toString() {
        return uri == null ? "null" : uri.toString();
    }

}
