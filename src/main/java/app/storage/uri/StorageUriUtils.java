/*
 * Converts between "storage" URIs and document-tree content URIs. A storage URI holds the tree
 * part, then the U+E000 character, then a path relative to the tree. normalizeStorageUri strips
 * that suffix and getStorageSubpath returns it. getStorageFileUri and getDocumentFile rebuild a
 * document target from the tree id (path segment 1 after normalizing) plus the subpath through
 * UriOps. buildStorageUri goes the other way, from a content document URI back to the storage
 * form.
 */
package app.storage.uri;

import android.annotation.SuppressLint;
import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.net.Uri;
import android.os.RemoteException;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.documentfile.provider.DocumentFile;

import app.filebrowser.actions.ContentUriUtils;
import app.util.IoUtils;

import com.fenlerel.android.BaseApplication;
import com.fenlerel.libfilemng.UriOps;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Objects;

public final class StorageUriUtils {
    public static final boolean enabled;

    @SuppressLint("NewApi")
    public static ContentProviderClient getProviderClient(String authority) throws RemoteException {
        // An unstable client is used, and a null result becomes a RemoteException. The caller owns
        // the returned client and must close it.
        ContentProviderClient client = BaseApplication.get().getContentResolver().acquireUnstableContentProviderClient(authority);
        if (client == null) {
            throw new RemoteException("Failed to acquire provider for " + authority);
        }

        return client;
    }

    public static DocumentFile getDocumentFile(@NonNull Uri storageUri, @Nullable String relativePath) {
        Objects.toString(storageUri);

        Uri treeUri = normalizeStorageUri(storageUri);
        String relativeFilePath = getStorageSubpath(storageUri);
        if (relativePath != null) {
            // With an empty subpath the joined path starts with "/".
            relativeFilePath = relativeFilePath + "/" + relativePath;
        }
        DocumentFile file;
        file = UriOps.createTreeDocumentFile(treeUri.getPathSegments().get(1), relativeFilePath);

        Objects.toString(file != null ? file.getUri() : file);

        return file;
    }

    public static Uri getStorageUri(DocumentFile file) {
        if(file == null) {
            return null;
        }

        DocumentFile treeDocumentFile = UriOps.getTreeSubdirFile(file);
        // A storage URI is returned only when a tree directory file exists and has a content uri;
        // otherwise the file's own uri is returned. buildStorageUri can still return null here.
        if(treeDocumentFile != null) {
            Uri srcUri = treeDocumentFile.getUri();
            if(srcUri != null && srcUri.getScheme() != null && srcUri.getScheme().equals(ContentResolver.SCHEME_CONTENT)) {
                return buildStorageUri(srcUri);
            }
        }

        return file.getUri();
    }

    public static String getStorageSubpath(Uri uri) {
        Objects.toString(uri);

        if(uri != null && uri.getScheme().equals("storage")) {
            String schemeSpecificPart = uri.getEncodedSchemeSpecificPart();
            int idx = schemeSpecificPart.lastIndexOf("\ue000");
            // A separator at index 0 or none at all gives "", as do null and non-storage uris.
            if(idx > 0 && schemeSpecificPart.length() > idx) {
                return schemeSpecificPart.substring(idx + 1);
            }
        }

        return "";
    }

    public static Uri normalizeStorageUri(Uri uri) {
        Objects.toString(uri);

        if(uri != null) {
            if(uri.getScheme().equals("storage")) {
                String schemeSpecificPart = uri.getEncodedSchemeSpecificPart();
                int idx = schemeSpecificPart.lastIndexOf("\ue000");
                // Keeps everything before the last separator. Without a separator the uri is
                // rebuilt unchanged.
                String path = "storage:" + (idx > 0 ? schemeSpecificPart.substring(0, idx) : schemeSpecificPart);
                uri = Uri.parse(path);

                Objects.toString(uri);
            }
        }

        return uri;
    }

    @Nullable
    public static String getStoragePath(Uri storageUri) {
        String folderPath = UriOps.getFilePathForDocument(getStorageFileUri(normalizeStorageUri(storageUri)));
        if (TextUtils.isEmpty(folderPath))
            return null;

        // The subpath is appended after "/", so a tree root yields its folder path with a trailing
        // slash.
        folderPath = folderPath + "/";

        return folderPath + getStorageSubpath(storageUri);
    }

    /**
     * The java.io path of a file or storage uri; null for other schemes and for a storage tree
     * whose root has no file path.
     */
    @Nullable
    public static String toJavaLocalPath(Uri uri) {
        if ("file".equals(uri.getScheme()))
            return uri.getPath();
        if ("storage".equals(uri.getScheme()))
            return getStoragePath(uri);
        return null;
    }

    public static Uri getStorageFileUri(Uri storageUri) {
        Uri normalizedUri = normalizeStorageUri(storageUri);
        final String relativePath = getStorageSubpath(storageUri);

        return UriOps.buildDocumentTreeUri(normalizedUri.getPathSegments().get(1), relativePath);
    }

    public static Uri buildStorageUri(Uri docUri) {
        Uri.Builder sb = new Uri.Builder().scheme("storage").encodedAuthority(docUri.getEncodedAuthority());
        String[] docUriSegments = docUri.getEncodedPath().split("/");
        // Only paths shaped /tree/<treeId>/document/<docId> are accepted; any other shape gives
        // null.
        if(docUriSegments.length != 5 || !"tree".equals(docUriSegments[1]) || !"document".equals(docUriSegments[3])) {
            return null;
        }

        sb.appendEncodedPath("tree").appendEncodedPath(docUriSegments[2]);

        // The document id is assumed to begin with the tree id, and the rest is the relative path.
        // Example: tree "T" with document "T%2Fa%2Fb" leaves "%2Fa%2Fb", which decodes to "/a/b"
        // and, after the leading slash is removed, becomes "a/b".
        String relativePath = Uri.decode(docUriSegments[4].substring(docUriSegments[2].length()));
        if(relativePath.length() > 0 && relativePath.charAt(0) == '/') {
            relativePath = relativePath.substring(1);
        }

        sb.appendEncodedPath("\ue000" + relativePath);

        return sb.build();
    }

    /**
     * Returns true only when the whole copy finished. An IllegalArgumentException gives false, and
     * an IOException propagates. The output stream is closed in every case, but the input stream
     * is left for the caller to close.
     */
    public static boolean copyToDocument(DocumentFile fileOut, InputStream streamIn) throws IOException {
        boolean ok = false;
        OutputStream streamOut = null;
        try {
            streamOut = ContentUriUtils.openOutputStreamForWrite(fileOut.getUri());
            IoUtils.copy(streamIn, streamOut);
            ok = true;
        }
        catch (IllegalArgumentException ex) {
        }
        finally {
            IoUtils.closeQuietly(streamOut);
        }

        return ok;
    }

    static {
        // Set to true unconditionally when the class loads.
        enabled = true;
    }
}
