/*
 * Wraps a URI as a lookup key: two keys are equal exactly when their URIs are equal, null
 * included, and hashCode hashes the same URI so it agrees with equals.
 */
package app.imageload;

import android.net.Uri;

import java.util.Objects;

/** A key for URI-referred image data */
public final class UriKey {
    public final Uri uri;

    public UriKey(Uri uri) {
        this.uri = uri;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        UriKey uriLoad = (UriKey) o;
        return Objects.equals(uri, uriLoad.uri);
    }

    @Override
    public final int hashCode() {
        return Objects.hash(uri);
    }
}
