/*
 * Publishes local files as content URIs under the authority "<package>.provider.sendfile" and
 * serves them back from a shared send cache. publishFile copies a file into the cache under a
 * fresh URI. The BaseFileProvider overrides resolve a URI to its cached copy to get its size and
 * stream. The display name and MIME type come only from the URI's last path segment.
 * SendFileCacheProvider.instance is shared with getCachedFile and is created by whichever of the
 * two runs first.
 */
package sendfile;

import android.net.Uri;

import com.fenlerel.android.BaseApplication;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Objects;

import app.provider.BaseFileProvider;
import app.util.FileUtils2;
import app.util2.MimeTypes;

public final class SendFileUris extends BaseFileProvider {
    // Copies the file into the send cache and returns its content URI, or null on any failure.
    public static Uri publishFile(String filePath, String fileName) {
        try {
            if (SendFileCacheProvider.instance == null) {
                SendFileCacheProvider.instance = new SendFileCacheProvider();
            }
            SendFileCacheProvider cache = SendFileCacheProvider.instance;
            // The timestamp segment makes each call produce a new URI, so publishing the same file
            // name twice gives two separate cache keys.
            Uri uri = buildUri(fileName);
            File file = new File(filePath);
            Objects.requireNonNull(cache);
            // If the source file is missing, nothing is copied and cache.get is tried for the new
            // URI instead. Any exception it throws is caught below, and the method returns null.
            if (!file.exists()) {
                cache.get(uri);
            } else {
                // The copy is written to the cache file that toKey gives for this URI, so
                // getCachedFile can later find it by the same URI.
                FileUtils2.copyFile(file, cache.toKey(uri));
            }
            return uri;
        } catch (Throwable ignored) {
            return null;
        }
    }

    /**
     * The copy in the send cache that a published uri names; a uri that was never published has
     * none (FileNotFoundException).
     */
    public static File getCachedFile(Uri uri) throws IOException {
        if (SendFileCacheProvider.instance == null) {
            SendFileCacheProvider.instance = new SendFileCacheProvider();
        }
        return SendFileCacheProvider.instance.get(uri);
    }

    @Override
    public final String getDisplayName(Uri uri) {
        // This is the fileName that was passed to buildUri, because buildUri puts it last.
        return uri.getLastPathSegment();
    }

    @Override
    public final long getFileSize(Uri uri) throws IOException {
        return getCachedFile(uri).length();
    }

    @Override
    public final InputStream openStream(Uri uri) throws IOException {
        return new FileInputStream(getCachedFile(uri));
    }

    @Override
    public final String getType(Uri uri) {
        // The type is guessed from the file name alone. For example, a URI ending in report.pdf is
        // typed from "report.pdf".
        return MimeTypes.getMimeTypeForUrl(uri.getLastPathSegment());
    }

    public static Uri buildUri(String fileName) {
        String packageName = BaseApplication.get().getPackageName();
        String part1 = packageName;
        return Uri.parse("content://" + part1 + ".provider.sendfile/" + System.currentTimeMillis() + "/" + fileName);
    }
}
