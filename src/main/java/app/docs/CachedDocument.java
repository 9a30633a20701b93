/*
 * Wraps a document Uri with whichever of a DocumentFile or a provider DocumentRow is available,
 * and answers name, Uri, directory and write checks from them, preferring the row and falling back
 * to the DocumentFile. The boxed fields act as lazy caches that some getters fill. getUri depends
 * on getName, and getDocumentFile depends on getUri, so a name must be obtainable before either is
 * used.
 */
package app.docs;

import android.net.Uri;
import android.provider.DocumentsContract;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.documentfile.provider.DocumentFile;

import app.storage.uri.StorageUriUtils;

import com.fenlerel.android.BaseApplication;
import com.fenlerel.android.ui.Debug;
import com.fenlerel.libfilemng.UriOps;
import com.fenlerel.soldatra.R;

import java.io.File;

public final class CachedDocument {
    public Uri uri;
    public DocumentFile documentFile;
    public DocumentRow row;
    /**
     * Null means not yet computed; canWrite and isDirectory store a value here only on the
     * DocumentFile path, while row-based answers are recomputed on each call.
     */
    public Boolean directory;
    public Boolean writable;
    public String displayName;
    public Long lastModified;
    public Long size;

    public CachedDocument(@NonNull Uri uri, DocumentFile d, DocumentRow row) {
        // If the assertion helper reports the both-null case, a placeholder row titled with the
        // localized error string is built, so the getters read the row instead of a null
        // DocumentFile.
        if (Debug.reportAssertNotWith(d == null && row == null, uri)) {
            row = new DocumentRow();
            row.authority = "com.android.externalstorage.documents";
            row.documentId = "error";
            row.mimeType = "unknown/unknown";
            row.displayName = BaseApplication.get().getString(R.string.error_dialog_title);
        }
        this.uri = uri;
        this.documentFile = d;
        this.row = row;
    }

    public final boolean canWrite() {
        if (writable != null)
            return writable;
        // Without a row the DocumentFile must be present, and its answer is cached in writable.
        if (row == null) {
            return writable = documentFile.canWrite();
        }
        if (TextUtils.isEmpty(row.mimeType)) {
            return false;
        }
        // Any one provider flag grants write access: delete support, create support on a
        // directory, or write support; a row with an empty MIME type is read-only whatever its
        // flags.
        if ((row.flags & DocumentsContract.Document.FLAG_SUPPORTS_DELETE)
                != 0) {
            return true;
        }
        if (DocumentsContract.Document.MIME_TYPE_DIR.equals(row.mimeType)
                && (row.flags & DocumentsContract.Document.FLAG_DIR_SUPPORTS_CREATE)
                != 0) {
            return true;
        }
        return !TextUtils.isEmpty(row.mimeType) &&
                (row.flags & DocumentsContract.Document.FLAG_SUPPORTS_WRITE)
                        != 0;
    }

    public final DocumentFile getDocumentFile() {
        return documentFile != null ? documentFile :
                (documentFile = StorageUriUtils.getDocumentFile(getUri(), null));

    }

    public final String getName() {
        if (displayName != null) {
            return displayName;
        }
        if (row != null) {
            return row.displayName;
        }
        return displayName = UriOps.getDocumentBaseName(documentFile.getUri());
    }

    public final Uri getUri() {
        Uri result = uri;
        String name = getName();
        // The storage subpath and name are appended to the normalized tree Uri behind a fixed
        // prefix character; for example, subpath "a/b" and name "c.txt" give prefix + "a/b/c.txt",
        // and an empty subpath gives prefix + "c.txt".
        if (result != null && name != null) {
            Uri treeUri = StorageUriUtils.normalizeStorageUri(result);
            String path = StorageUriUtils.getStorageSubpath(result);
            result = Uri.withAppendedPath(treeUri,
                    "\ue000" + path + (!TextUtils.isEmpty(path) ? File.separator : "") + name);
        }
        return result;
    }

    public final boolean isDirectory() {
        if (directory != null)
            return directory;
        if (row != null) {
            return DocumentsContract.Document.MIME_TYPE_DIR.equals(row.mimeType);
        } else {
            return directory = documentFile.isDirectory();
        }
    }
}
