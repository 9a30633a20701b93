/*
 * Works on hierarchical URIs whose segments may carry '*' followed by an encoded key, rebuilding
 * parent URIs and paths from their path segments; downloadBitmap fetches an image over a URL
 * connection.
 */
package accounts;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.fenlerel.android.ui.Debug;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;

public final class UriUtils {

    /**
     * The connection is wrapped by Firebase Performance instrumentation, and only the connect
     * timeout is set, to 1000 ms. The stream is decoded as ARGB_8888, and a null string gives
     * null.
     */
    public static @Nullable Bitmap downloadBitmap(@Nullable String uriStr) throws IOException {
        if(uriStr == null)
            return null;

        URL url = new URL(uriStr);

        URLConnection conn =
                (URLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());

        final int timeOut = 1000;
        conn.setConnectTimeout(timeOut);
        InputStream is = conn.getInputStream();

            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            return BitmapFactory.decodeStream(is, null, options);
    }

    @Nullable
    public static Uri getParentUri(@NonNull Uri uri) {
        // Needs at least two segments and rebuilds the path from the first to the next-to-last,
        // keeping the '*' keys. Example: a/b*K/c*L gives a/b*K, and a single segment gives null.
        List<String> segments = uri.getPathSegments();
        int size = segments.size();
        if(size - 1 < 1)
            return null;

        Uri.Builder builder = uri.buildUpon();
        builder.path(segments.get(0));
        for (int i = 1; i < size - 1; ++i) {
            String segment = segments.get(i);
            builder.appendPath(segment);
        }
        return builder.build();
    }

    @Nullable
    public static String getFileExtension(@NonNull Uri uri) {
        // Looks at the text after the first '*' of the last segment and returns null when there is
        // none. With two or more dots the text after the last dot is returned, otherwise the whole
        // text after '*': x*a.b.c gives c, and x*a.b gives a.b.
        String name = uri.getLastPathSegment();
        int index = name.indexOf('*');
        if(index < 0)
            return null;
        else {
            name = name.substring(index + 1);
            index = name.indexOf('.');
            int lastIndex = name.lastIndexOf('.');
            if(index != lastIndex)
                name = name.substring(lastIndex + 1);
            return name;
        }
    }

    @NonNull
    public static String getParentPath(@NonNull Uri uri) {
        // Joins all segments, the last one included, with each '*' and its key removed, and needs
        // at least one segment. Example: a/b*K/c*L gives a/b/c.
        List<String> list = uri.getPathSegments();
        int size = list.size();
        if(size < 1) {
            Debug.checkAssert(false);
            throw new IllegalArgumentException();
        }
        String parent = list.get(0);
        StringBuilder sb = new StringBuilder(parent);
        for (int i = 1; i < size; ++i) {
            String segment = list.get(i);
            int index = segment.indexOf('*');
            sb.append('/');
            if(index < 0)
                sb.append(segment);
            else
                sb.append(segment, 0, index);
        }
        return sb.toString();
    }
}
