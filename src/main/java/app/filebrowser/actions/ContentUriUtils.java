package app.filebrowser.actions;

import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fenlerel.android.BaseApplication;
import com.fenlerel.android.ui.Debug;

import java.io.FileNotFoundException;
import java.io.OutputStream;
import java.util.List;

public class ContentUriUtils {

    /**
     * Checks if the given uri is a cloud storage uri. I.e. a uri from a cloud storage provider.
     * @param uri Uri
     * @return is the Uri a cloud storage Uri
     */
    public static boolean isCloudStorageUri(@Nullable final Uri uri) {
        if (uri == null) {
            return false;
        }

        // Only these four exact authorities match; any other authority, including null, gives
        // false.
        return "com.box.android.documents".equals(uri.getAuthority()) ||
                "com.dropbox.product.android.dbapp.document_provider.documents".equals(uri.getAuthority()) ||
                "com.google.android.apps.docs.storage".equals(uri.getAuthority()) ||
                "com.microsoft.skydrive.content.StorageAccessProvider".equals(uri.getAuthority());
    }

    /**
     * Checks if the given uri is a content uri whose authority ends with ".RemoteFiles"
     * @param uri Uri
     * @return is the Uri a remote file Uri
     */
    public static boolean isRemoteFilesUri(@Nullable final Uri uri) {
        if (uri == null) {
            return false;
        }

        // Suffix match on the authority; schemes other than content never match.
        return "content".equals(uri.getScheme()) && uri.getAuthority() != null && uri.getAuthority().endsWith(".RemoteFiles");
    }

    /**
     * Check if the given Uri is a content Uri of a "com.android." provider or an
     * external storage document.
     *
     * @param uri Uri
     * @param checkTreeUris if the 'uri's include tree Uris
     * @return is the Uri a system document Uri
     */
    public static boolean isSystemDocumentUri(final Uri uri, boolean checkTreeUris) {
        // uri must be non-null, since getScheme is called on it directly.
        if (!"content".equals(uri.getScheme())) {
            return false;
        }

        // Any other authority starting with com.android. counts, whatever its path.
        if (uri.getAuthority() != null && uri.getAuthority().startsWith("com.android.")
                && !"com.android.externalstorage.documents".equals(uri.getAuthority())) {
            return true;
        }

        if (!"com.android.externalstorage.documents".equals(uri.getAuthority())) {
            return false;
        }

        List<String> segments = uri.getPathSegments();

        if (segments.size() == 2) {
            if (!checkTreeUris) {
                return "document".equals(segments.get(0));
            } else {
                return "tree".equals(segments.get(0)) || "document".equals(segments.get(0));
            }
        } else if (segments.size() == 4) {
            return "tree".equals(segments.get(0)) && "document".equals(segments.get(2));
        }

        return false;
    }

    /**
     * The content resolver opens the uri for overwrite; if the fallback open fails as well, its
     * exception reaches the caller.
     */
    public static OutputStream openOutputStreamForWrite(@NonNull final Uri uri) throws FileNotFoundException {
        // Null or non-content uris are reported through Debug and yield null instead of a stream.
        if (Debug.assertNotWith(uri == null || !"content".equals(uri.getScheme()), uri)) {
            return null;
        }

        OutputStream outputStream;
        try {
            // "wt" truncates existing content; with "w", whether old bytes are cut depends on the
            // provider.
            outputStream = BaseApplication.get().getContentResolver().openOutputStream(uri, "wt");
        } catch (Throwable t) {
            // fall back to plain write mode when "wt" fails
            outputStream = BaseApplication.get().getContentResolver().openOutputStream(uri, "w");
        }
        return outputStream;
    }
}
