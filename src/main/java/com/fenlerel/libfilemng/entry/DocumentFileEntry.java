/*
 * Wraps a Storage Access Framework document as a list entry, keeping its state in a CachedDocument
 * built either from a DocumentsContract cursor row or from a DocumentFile. Timestamp and size come
 * first from cached values, then from the cursor row, then from a DocumentFile lookup whose result
 * is cached. Renaming replaces the CachedDocument with one built from the renamed DocumentFile and
 * notifies both the old and the new URI. Deleting recurses through directories and then notifies.
 * canWrite decides both isDeletable and isShareable, so BaseLockableEntry loads directories only
 * when they are writable.
 */
package com.fenlerel.libfilemng.entry;

import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.net.Uri;
import android.os.OperationCanceledException;
import android.os.ParcelFileDescriptor;
import android.provider.DocumentsContract;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.documentfile.provider.DocumentFile;

import com.fenlerel.android.BaseApplication;
import com.fenlerel.android.ui.Debug;
import com.fenlerel.libfilemng.UriOps;
import com.fenlerel.soldatra.R;
import com.fenlerel.office.exceptions.Message;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Objects;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;

import app.docs.CachedDocument;
import app.docs.DocumentRow;
import app.storage.uri.StorageUriUtils;
import app.util.FileUtils2;
import app.util.IoUtils;

public class DocumentFileEntry extends BaseLockableEntry {

  private CachedDocument doc;

  @Nullable
  private Uri fileUri;

    @RequiresApi(api = 21)
    public DocumentFileEntry(Cursor c, Uri rootUri, Uri documentUri) {
        // Fields are copied from the cursor's current row; a missing flags column gives flags 0.
        String authority = rootUri.getAuthority();
        DocumentRow row = new DocumentRow();
        row.authority = authority;
        row.documentId = DocumentRow.getString(c, "document_id");
        row.mimeType = DocumentRow.getString(c, "mime_type");

        row.documentId = DocumentRow.getString(c, "document_id");
        row.mimeType = DocumentRow.getString(c, "mime_type");
        row.displayName = DocumentRow.getString(c, "_display_name");

        row.lastModified = DocumentRow.getLong(c, "last_modified");

        int i = c.getColumnIndex("flags");
        row.flags = i != -1 ? c.getInt(i) : 0;
        row.size = DocumentRow.getLong(c, "_size");
        DocumentsContract.buildDocumentUri(row.authority, row.documentId);

        // No DocumentFile is given here, so timestamp and size are answered from the row until a
        // DocumentFile is needed.
        this.doc = new CachedDocument(documentUri, null, row);
    }

  public DocumentFileEntry(Uri uri, @Nullable Uri fileUri) {
    this(uri);
    // fileUri is used only by moveEntry, to build the renamed URI.
    this.fileUri = fileUri;
  }

  public DocumentFileEntry(DocumentFile df) {
    this.doc = new CachedDocument(StorageUriUtils.getStorageUri(df), df, null);
  }

  public DocumentFileEntry(DocumentFile df, Uri uri) {
    this.doc = new CachedDocument(uri, df, null);
  }

  public DocumentFileEntry(Uri uri) {
    // The passed URI is used only to find the DocumentFile; the entry keeps the storage URI worked
    // out from it.
    DocumentFile df = StorageUriUtils.getDocumentFile(uri, null);
    this.doc = new CachedDocument(StorageUriUtils.getStorageUri(df), df, null);
  }

  /**
   * Directories report isDirectory, so with BaseLockableEntry they load only when writable.
   */
  @Override
  public final boolean isDirectory() {
    return doc.isDirectory();
  }

  @Override
  public final Uri getUri() {
    return doc.getUri();
  }

  public final DocumentFile getDocumentFile() {
    return doc.getDocumentFile();
  }

  @Override
  public final boolean isDeletable() {
    return doc.canWrite();
  }

  @Override
  public final InputStream openRawInputStream() throws FileNotFoundException {
    // Directories return a null stream; files are opened through the DocumentFile's content URI.
    return isDirectory() ? null : BaseApplication.get().getContentResolver().openInputStream(doc.getDocumentFile().getUri());
  }

  @Override
  public final String getFileName() {
    return doc.getName();
  }

  @Override
  public final boolean isVersioned() {
    return true;
  }

  @Override
  public final long getTimestamp() {
    // Row values are returned without being cached; only the DocumentFile fallback writes
    // doc.lastModified.
    Long cached = doc.lastModified;
    if (cached != null) {
      return cached;
    }
    DocumentRow row = doc.row;
    if (row != null) {
      return row.lastModified;
    }
    return doc.lastModified = doc.getDocumentFile().lastModified();
  }

  @Override
  public final long getSize() {
    Long cached = doc.size;
    if (cached != null) {
      return cached;
    }
    DocumentRow row = doc.row;
    if (row != null) {
      return row.size;
    }
    // directories have no length
    if (!doc.isDirectory()) {
      // Directories return 0 without touching the cache, so each call for a directory repeats the
      // earlier checks.
      return doc.size = doc.getDocumentFile().length();
    }
    return 0;
  }

  @Override
  public final void setLastModified(long time) {
    // Negative times are ignored. Only documents that map to a local Java path are changed, and
    // any failure is silently dropped.
    if (time < 0) {
      return;
    }
    String path = StorageUriUtils.toJavaLocalPath(doc.getUri());
    if (path == null) {
      return;
    }
    try {
      new File(path).setLastModified(time);
    } catch (Throwable t) {
      // ignored
    }
  }

  @Override
  public final void performDelete() {
    try {
      // A SecurityException stops the deletion silently and skips the notification.
      deleteRecursively(doc.getDocumentFile());
      UriOps.notifyStorageEntry(doc.getUri());
    } catch (SecurityException se) {
    }
  }

  /**
   * Works depth first, deleting children before their directory. Child results are ignored, so the
   * return value is only the result of the top-level delete.
   */
  public static boolean deleteRecursively(DocumentFile dir) {
    if (dir.isDirectory()) {
      for (DocumentFile df : dir.listFiles()) {
        deleteRecursively(df);
      }
    }
    return dir.delete();
  }


  @Override
  public final boolean isShareable() {
    return doc.canWrite();
  }

  @Override
  public final void renameInSource(String newName) throws Exception {
    Debug.checkAssert(isShareable());

    String before = getFileName();
    String after = newName;

    if (before.equals(after)) {
      return;
    }

    final Uri uriBefore = getUri();

    boolean renamed = false;
    DocumentFile documentFile = doc.getDocumentFile();

    // A rename that changes only letter case goes through a temporary name with a random number,
    // so a reported success reflects a real change.
    if (before.equalsIgnoreCase(after)) {
      // in case we changed ONLY giraffe to Giraffe, we will get back
      // non-null renamed String, even if renaming failed
      // in order to avoid this, we first change the name to something unique
      final String uniqueName = before + "_" + Math.abs((new Random()).nextInt()) + FileUtils2.getDotExtension(before);

      // we rename twice, to avoid ending in contradicting state
      if (documentFile.renameTo(uniqueName)) {
        renamed = documentFile.renameTo(after);
      }
    } else {
      renamed = documentFile.renameTo(after);
    }

    // When renameTo reports failure, the parent is scanned for exactly one case-insensitive match
    // of the new name, and a single match counts as success. Two or more matches leave it a
    // failure.
    if (!renamed) {
      DocumentFile parent = UriOps.getTreeSubdirFile(documentFile);
      DocumentFile ret = null;
      for (DocumentFile df : parent.listFiles()) {
        if (after.equalsIgnoreCase(df.getName())) {
          if (ret != null) {
            ret = null;
            break;
          }
          ret = df;
        }
      }
      if (ret != null) {
        documentFile = ret;
        renamed = true;
      }
    }

    if (!renamed) {
      Context app = BaseApplication.get();
      throw new Message(app.getString(R.string.cannot_rename_to, newName), true);
    }

    // Building a fresh CachedDocument drops the cached name, size and timestamp of the old
    // document.
    doc = new CachedDocument(StorageUriUtils.getStorageUri(documentFile), documentFile, null);
    UriOps.notifyStorageEntry(uriBefore);
    UriOps.notifyStorageEntry(getUri());
  }

  @Override
  public final boolean isVisible() {
    // Only non-directories are visible.
    return !doc.isDirectory();
  }

  @Override
  public final void moveEntry(Uri oldUri, Uri newUri, String newName) {
    if (fileUri != null) {
      ConcurrentHashMap<String, Uri> uriCache = UriOps.uriCache;

      // here we should rename, NOT move
      Uri.Builder builder = fileUri.buildUpon().path("");
      for (int i = 0; i < fileUri.getPathSegments().size() - 1; i++) {
        builder.appendPath(fileUri.getPathSegments().get(i));
      }
      builder.appendPath(newName);
      Uri newFileUri = builder.build();

      UriOps.notifyMoved(fileUri, newFileUri, getMimeTypeName());
    } else {
      UriOps.notifyMoved(oldUri, newUri, getMimeTypeName());
    }
  }

  @Override
  public final Bitmap loadThumbnail(int width, int height) {
    ContentResolver cr = BaseApplication.get().getContentResolver();
    Point thumbSize = new Point(width, height);
    ContentProviderClient cpc = null;
    Bitmap res = null;
    try {
      // The provider client is released in finally. The thumbnail itself is fetched through the
      // resolver, and any failure leaves the result null.
      cpc = StorageUriUtils.getProviderClient(getUri().getAuthority());
      res = DocumentsContract.getDocumentThumbnail(cr, doc.getDocumentFile().getUri(), thumbSize, null);
    } catch (Exception ex) {
      if (!(ex instanceof OperationCanceledException)) {
        Objects.toString(getUri());
      }
    } finally {
      IoUtils.closeProvider(cpc);
    }
    return res;
  }

  @Override
  public final Uri getContentUri() {
    // Returns the URI stored in the CachedDocument without going through doc.getUri().
    return doc.uri;
  }

  /**
   * Opens the file read-only, whatever mode is requested.
   */
  @Override
  @Nullable
  public final ParcelFileDescriptor openFileDescriptor(@Nullable String mode, boolean keepOpen) throws IOException {
    return BaseApplication.get().getContentResolver().openFileDescriptor(StorageUriUtils.getStorageFileUri(getUri()), "r");
  }
}
