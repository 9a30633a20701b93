package accounts;

import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fenlerel.android.ui.Debug;

import java.util.List;

public final class UriPaths {
    /**
     * @return the text after the last '*' in the last path segment, or null if there is none
     */
    public static @Nullable String getNameAfterWildcard(@NonNull Uri uri) {
        // The URI must have a path segment; without one getLastPathSegment returns null and
        // lastIndexOf throws.
        String lastSegment = uri.getLastPathSegment();
        int posEnd = lastSegment.lastIndexOf('*');

        if (posEnd < 0)
            return null;

        // "abc*report.pdf" gives "report.pdf". A trailing '*' gives "".
        return lastSegment.substring(posEnd + 1);
    }

    /**
     * Joins the path segments with '/', cutting every segment after the first one at its first '*'.
     */
    public static @NonNull String joinPathSegments(@NonNull Uri uri) {
        List<String> segments = uri.getPathSegments();
        int segCount = segments.size();

        // An empty path is rejected after a debug assertion.
        if (segCount < 1) {
            Debug.checkAssert(false);
            throw new IllegalArgumentException();
        }

        // The first segment is kept whole, even if it contains '*'.
        String firstSegment = segments.get(0);
        StringBuilder builder = new StringBuilder(firstSegment);

        for (int i = 1; i < segCount; i++) {
            String segment = segments.get(i);
            int wildcardPos = segment.indexOf('*');

            builder.append('/');

            if (wildcardPos < 0) {
                builder.append(segment);
            } else {
                // Example: segments "acct", "dir*x" and "f*y" join to "acct/dir/f".
                builder.append(segment, 0, wildcardPos);
            }
        }

        return builder.toString();
    }
}
