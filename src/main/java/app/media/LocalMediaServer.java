/*
 * Serves local and content uris through a loopback HTTP server so they can be opened by URL. The
 * constructor probes upward from the shared static port for one it can bind, then starts the
 * embedded server there. toLocalUri builds URLs against that same static port, so it should run
 * after the constructor has settled it. Each request path carries the original uri,
 * Base64-encoded, in its first segment and a file name in its last. serve decodes that with
 * decodeLocalUri, opens the stream and size, and answers with the whole body or a single byte
 * range.
 */
package app.media;

import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.OpenableColumns;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fenlerel.android.BaseApplication;
import com.fenlerel.android.ui.Debug;
import com.fenlerel.android.ui.DeviceUtils;
import com.fenlerel.android.ui.VersionCompatibilityUtils;
import com.fenlerel.libfilemng.UriOps;
import com.fenlerel.office.Component;

import fi.iki.elonen.NanoHTTPD;

import filesource.FileEntry;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;

import app.util2.MimeTypes;

public final class LocalMediaServer {

    /**
     * Starting point for the free-port search; the constructor may raise it, and toLocalUri reads
     * the updated value.
     */
    public static int port = 51154;

    public static LocalMediaServer instance;


    public LocalMediaServer() {
        // Find a free port, starting from the default one
        ServerSocket testingSocket = null;
        // Each bind failure bumps the port and retries, so if 51154 and 51155 are taken the server
        // ends up on 51156.
        do {
            try {
                testingSocket = new ServerSocket();
                testingSocket.bind(new InetSocketAddress(port));
            } catch (IOException ex) {
                port++;
                testingSocket = null;
            }
        } while (testingSocket == null);
        // The probe socket is closed so the server can bind the same port right after.
        try {
            testingSocket.close();
        } catch (IOException e) {
            Log.w("a", "Failed to close testing socket.");
        }
        StreamServer server = null;
        try {
            server = new StreamServer(port);
            server.start();
        } catch (IOException ioe) {
            ioe.printStackTrace();
        }
    }

    public static Uri toLocalUri(Uri original, @Nullable String overrideName) {
        Uri.Builder builder = new Uri.Builder().scheme("http")
                .encodedAuthority("127.0.0.1:" + port);
        // The original uri travels as one path segment, in web-safe Base64.
        builder.appendPath(Base64.encodeToString(original.toString().getBytes(),
                Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING));
        if (overrideName != null) {
            builder.appendPath(overrideName);
        } else {
            builder.appendPath(UriOps.getFileName(original));
        }
        return builder.build();
    }

    @Nullable
    public static Uri decodeLocalUri(String path) {
        Uri result = null;
        // Paths that do not start with a slash yield null.
        if (path.startsWith("/")) {
            int ind = path.lastIndexOf('/');
            if (ind == -1) {
                return null;
            }
            // Takes the text between the leading slash and the last slash, which is the Base64
            // segment written by toLocalUri.
            String second = path.substring(1, ind);
            // Malformed Base64 throws IllegalArgumentException, which is mapped to a null result.
            try {
                byte[] decode = Base64.decode(second, Base64.URL_SAFE);
                String urlStr = new String(decode);
                result = Uri.parse(urlStr);
            } catch (IllegalArgumentException e) {
                // ignore
                result = null;
            }
        }
        return result;
    }

    @Deprecated
    public static boolean isMediaUri(@NonNull Uri uri, @NonNull String mimeType, @NonNull String extension) {
        // Uris that resolve to ones accepted by UriOps.isMsCloudUri are never treated as media on
        // API 26 and later.
        if (UriOps.isMsCloudUri(UriOps.resolveUriOrSelf(uri, true, true)) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return false;
        }

        // File and storage uris return false. Content uris that map to a local file also return
        // false, unless the device is in TV mode without local file access.
        if ("file".equals(uri.getScheme()) ||
                "storage".equals(uri.getScheme())) {
            return false;
        }

        if ("content".equals(uri.getScheme())) {
            if (UriOps.getFileFromContent(uri) != null
                    && (!DeviceUtils.isTvMode() || VersionCompatibilityUtils.hasLocalFileAccess()))
                return false;
        }

        // Files handled by an office component are not treated as media
        if (Component.getByExtension(extension) != null)
            return false;

        // The given mime type decides first. If it names neither video nor audio, the type mapped
        // from the extension is tried, so a generic mime can still count as media.
        if (Debug.checkAssert(!TextUtils.isEmpty(mimeType)) && (mimeType.contains("video") || mimeType.contains("audio")))
            return true;
        else {
            String mime2 = MimeTypes.getMimeTypeOrDefault(extension);
            if (mime2.contains("video") || mime2.contains("audio"))
                return true;
        }

        return false;
    }

    public final class StreamServer extends NanoHTTPD {

        public StreamServer(int port) {
            super("127.0.0.1", port);
        }

        @Override
        public final Response serve(IHTTPSession session) {

            // NOT_FOUND is the status used for each error response below.
            Response.Status status = Response.Status.NOT_FOUND;

            InputStream inputStream = null;
            String mimeType;
            Response response = null;
            Uri resolvedUri = null;
            try {

                resolvedUri = decodeLocalUri(session.getUri());
                long fileSize = 0;
                // Non-content uris go through a file entry for stream, type and size. Content uris
                // use the content resolver and read the size from the OpenableColumns.SIZE column
                // of the first row.
                if (!resolvedUri.getScheme().equals("content")) {
                    final FileEntry entry = UriOps.getEntry(resolvedUri, new ErrorHandler(resolvedUri));
                    inputStream = entry.openStream();
                    mimeType = entry.getMimeType();
                    fileSize = entry.getSize();
                } else {
                    inputStream = UriOps.openInputStream3(resolvedUri);
                    mimeType = BaseApplication.get().getContentResolver().getType(resolvedUri);
                    try (Cursor cursor = BaseApplication.get().getContentResolver()
                            .query(resolvedUri, null, null, null, null)) {
                        cursor.moveToFirst();
                        fileSize = cursor.getLong(cursor.getColumnIndex(OpenableColumns.SIZE));
                    } catch (Exception e) {
                        // If the size query fails, the request ends with a not-found text
                        // response.
                        return NanoHTTPD.newFixedLengthResponse(status, NanoHTTPD.MIME_PLAINTEXT, "Could not open file");
                    }
                }

                final String range = session.getHeaders().get("range");

                long start = 0;
                long end = -1;

                // Only the form bytes=START-END is parsed: bytes=100-199 gives start 100 and end
                // 199, and bytes=100- leaves end at -1. In the suffix form bytes=-500 the dash is
                // at index 0, so start stays 0 and end stays -1.
                if (range != null) {
                    if (range.startsWith("bytes=")) {
                        String rangeValue = range.substring("bytes=".length());
                        int dash = rangeValue.indexOf('-');

                        if (dash > 0) {
                            try {
                                start = Long.parseLong(rangeValue.substring(0, dash));
                                try {
                                    end = Long.parseLong(rangeValue.substring(dash + 1));
                                } catch (NumberFormatException nfe) {
                                    // end stays at -1
                                }
                            } catch (NumberFormatException ne) {
                                // start stays at 0
                            }
                        }
                    }
                }

                // Any Range header, even one that did not parse, is answered as partial content.
                if ((range != null) && (start >= 0)) {

                    // A start beyond the size gets 416. A start equal to the size passes and
                    // yields an empty body, since end becomes size minus one.
                    if (start > fileSize) {
                        response = NanoHTTPD.newFixedLengthResponse(Response.Status.RANGE_NOT_SATISFIABLE, NanoHTTPD.MIME_PLAINTEXT, "");
                        response.addHeader("Content-Range", "bytes 0-0/" + fileSize);
                    } else {

                        // An open end means the rest of the file; size 1000 and start 100 give end
                        // 999 and 900 bytes.
                        if (end < 0)
                            end = fileSize - 1;
                        long contentSize = end - start + 1;
                        if (contentSize < 0)
                            contentSize = 0;

                        // skip may return fewer bytes than asked, so it is repeated. The attempt
                        // counter caps the loop at start iterations in case skip keeps returning
                        // 0.
                        int attempt = 0;
                        for (long bytesSkipped = 0; bytesSkipped < start
                                && attempt < start; ) {
                            long x = inputStream.skip(start - bytesSkipped);
                            bytesSkipped += x;
                            attempt++;
                        }

                        response = NanoHTTPD.newFixedLengthResponse(
                                Response.Status.PARTIAL_CONTENT, mimeType,
                                inputStream, contentSize);
                        // The header mirrors the parsed values, for example bytes 100-199/1000.
                        response.addHeader("Content-Range", "bytes " + start + "-"
                                + end + "/" + fileSize);

                    }
                } else {
                    // Without a Range header the whole stream is sent with status 200 and the full
                    // size as its length.
                    response = NanoHTTPD.newFixedLengthResponse(Response.Status.OK, mimeType,
                            inputStream, fileSize);
                }

            } catch (FileNotFoundException e) {
                // A missing file gets a not-found text response and a log entry.
                response = NanoHTTPD.newFixedLengthResponse(status, NanoHTTPD.MIME_PLAINTEXT, "File not found");
                Log.e("a", "File not found", e);
            } catch (Throwable t) {
                // Any other failure is only logged, leaving response unset.
                Log.e("a", "Problem while forming response ", t);
            }

            return response;
        }
    }
}
