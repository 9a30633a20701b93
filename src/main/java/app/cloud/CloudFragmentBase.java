/*
 * Static helpers that strip a "cloud:" wrapper from the last path segment of a lib URI, falling
 * back to the given URI.
 */
package app.cloud;

import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fenlerel.libfilemng.fragment.base.DirectoryLoader;

public abstract class CloudFragmentBase extends DirectoryLoader {

    @Nullable
    public static Uri unwrapCloudUri(@NonNull Uri path) {
        String lastPathSegment = path.getLastPathSegment();
        if (!lastPathSegment.startsWith("cloud:"))
            return null;
        // "cloud:" is six characters, so substring(6) keeps what follows: a last segment
        // "cloud:abc" parses to the URI "abc".
        return Uri.parse(lastPathSegment.substring(6));
    }

    @NonNull
    public static Uri unwrapLibUri(@NonNull Uri path) {
        Uri unwrapped = null;
        // Only lib-scheme URIs with a last segment are unwrapped, so this caller never passes a
        // null segment to unwrapCloudUri.
        if ("lib".equals(path.getScheme()) && path.getLastPathSegment() != null) {
            unwrapped = CloudFragmentBase.unwrapCloudUri(path);
        }
        if (unwrapped == null) {
            unwrapped = path;
        }
        return unwrapped;
    }
}
