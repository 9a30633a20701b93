package com.fenlerel.libfilemng.entry;

import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.system.Os;
import android.system.StructStat;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.documentfile.provider.DocumentFile;

import com.fenlerel.android.BaseApplication;
import com.fenlerel.android.ui.Debug;
import com.fenlerel.connect.common.io.ApiErrorCode;
import com.fenlerel.libfilemng.UriOps;
import com.fenlerel.libfilemng.fragment.base.DirectoryLoader;

import app.filebrowser.actions.ContentUriUtils;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import app.util.FileUtils2;
import app.util.IoUtils;

public class ContentEntry extends BaseEntry {
  /**
   * These MIME types say nothing about the content, so a provider that reports one of them leaves
   * mimeType null and the base class's type is used.
   */
  public static final Set<String>
      genericMimeTypes =
      Collections.unmodifiableSet(new HashSet<>(
          Arrays.asList("unknown/unknown", "application/binary", "application/octet-stream")));

  private final @NonNull Uri _contentUri;
  /**
   * Holds every loaded value; a size or lastModified of 0 means not yet known.
   */
  private @NonNull ContentProps props = new ContentProps();
  private Uri _realUri;
  /**
   * When true, loadMetadata leaves an open read descriptor in props for takeDescriptor to hand
   * out.
   */
  private boolean openPfd;
  /* set when the metadata could not be loaded */
  public boolean bad;

  /**
   * Creates an entry for the given content URI and loads its metadata.
   *
   * @param uri The URI to wrap in an entry.
   */
  public ContentEntry(@NonNull final Uri uri, boolean recent) {
    super();
    Debug.checkAssert("content".equals(uri.getScheme()));
    _contentUri = uri;

    openPfd = false;
    try {
      loadMetadata();
    } catch (IllegalArgumentException | SecurityException | FileNotFoundException e) {
      props.name = "Unknown";
      bad = true;
    } catch (Throwable t) {
      bad = true;
      Debug.assertCause(t);
    }
  }

  /**
   * @return The descriptor opened while loading the metadata, if any; it is handed over only once.
   */
  public final ParcelFileDescriptor takeDescriptor() {
    // Clearing the field passes ownership to the caller, who must close the descriptor; a second
    // call returns null.
    ParcelFileDescriptor ret = props.descriptor;
    props.descriptor = null;

    return ret;
  }

  /**
   * (Re)loads the metadata for this entry from the provider's columns, falling back to statting
   * the file descriptor for missing values.
   *
   * @throws FileNotFoundException - if the URI cannot be queried.
   */
  public final void loadMetadata() throws FileNotFoundException {
    Cursor c = null;
    // Try column-based approach first
    try {
      // A query that throws is handled the same way as a null cursor: both end in
      // FileNotFoundException.
      c = BaseApplication.get().getContentResolver().query(_contentUri, null, null,
          new String[] {}, null);
    } catch (Throwable t) {
      // not important
    }

    if (c == null) {
      throw new FileNotFoundException();
    }

    try {
      // Only the first row is read; an empty cursor leaves every value for the descriptor
      // fallback.
      if (c.moveToFirst()) {
        for (int i = 0; i < c.getColumnCount(); i++) {
          switch (c.getColumnName(i)) {
            case "_display_name":
              // Only the last path segment of the display name is kept, and an empty result
              // becomes null so the descriptor fallback can fill it in.
              props.name =
                  DirectoryLoader.emptyToNull(FileUtils2.getLastPathSegment(c.getString(i)));
              break;
            case "_size":
              props.size = c.getLong(i);
              break;
            case "last_modified":
            case "last_modified_timestamp":
              // Across last_modified, last_modified_timestamp and date_modified, the first
              // positive value in column order wins.
              if (props.lastModified <= 0) {
                props.lastModified = c.getLong(i);
              }
              break;
            case "mime_type":
              String mt = c.getString(i);
              if (!genericMimeTypes.contains(mt)) {
                props.mimeType = mt;
              }
              break;
            case "date_modified":
              if (props.lastModified <= 0) {
                // date_modified is in seconds, so 1000 becomes 1,000,000 milliseconds.
                props.lastModified = c.getLong(i) * 1000; // stored in seconds
              }
              break;
          }
        }
      }
    } finally {
      c.close();
    }
    if (openPfd) {
      props.descriptor = BaseApplication.get().getContentResolver().openFileDescriptor(_contentUri, "r");
    }

    // Retrieve missing attributes via file descriptor, if available.
    if (props.name == null || props.lastModified <= 0) {
      ParcelFileDescriptor descriptor = null;
      try {
        descriptor = BaseApplication.get().getContentResolver().openFileDescriptor(_contentUri, "r");
        StructStat stat = Os.fstat(descriptor.getFileDescriptor());
        if (props.name == null) {
          String path = UriOps.readSymlinkPath(null, descriptor);
          props.name = (path != null ? FileUtils2.getFileName(path) : null);
        }
        // This test is == 0 rather than <= 0, so a negative time from the cursor is kept. st_ctime
        // is in seconds and is scaled to milliseconds.
        if (props.lastModified == 0) {
          props.lastModified = stat.st_ctime * 1000;
        }
        if (props.size == 0) {
          props.size = stat.st_size;
        }
      } catch (Throwable t) {
      } finally {
        IoUtils.closeDescriptor(descriptor);
      }
    }

    if (props.name == null) {
      String authority = _contentUri.getAuthority();
      // Authorities ending in ".RemoteFiles" get the name "Unknown" silently; all others also
      // report an assertion with the URI.
      if (authority == null || !authority.endsWith(".RemoteFiles")) {
        Debug.reportAssertWith(_contentUri.toString());
      }
      props.name = "Unknown";
    }
  }

  @Override
  public final @NonNull Uri getUri() {
    if (_realUri != null) {
      return _realUri;
    }
    // resolve to the real URI if possible
    Uri resolved = UriOps.resolveContentUri(_contentUri, false, true);
    if (resolved != null) {
      _realUri = resolved;
    } else {
      _realUri = _contentUri;
    }

    return _realUri;
  }

  @Override
  public final boolean isDirectory() {
    return false;
  }

  @Override
  public final boolean isDeletable() {
    return false;
  }

  @Override
  public final InputStream openRawInputStream() throws IOException {
    try {
      InputStream openInputStream =
          BaseApplication.get().getContentResolver().openInputStream(_contentUri);
      return openInputStream;
    } catch (FileNotFoundException e) {
      throw e;
    } catch (Throwable t) {
      // Errors whose message contains faeNoReadAccess are rethrown unchanged; all others are
      // reported and wrapped in IOException.
      if (t.getMessage() != null && t.getMessage()
          .contains(ApiErrorCode.faeNoReadAccess.toString())) {
        throw t;
      } else {
        Debug.reportAssertCause(t);
        throw new IOException(t);
      }
    }
  }

  @Override
  public final String getFileName() {
    return props.name;
  }

  @Override
  public final boolean isVersioned() {
    return false;
  }

  @Override
  public final boolean isShareable() {
    return false;
  }

  @Override
  public final void performDelete() {
    try {
      // System document URIs are deleted through DocumentFile and all others through the resolver.
      // Failures are reported, not thrown.
      if (ContentUriUtils.isSystemDocumentUri(_contentUri, false)) {
        DocumentFile.fromSingleUri(BaseApplication.get(), _contentUri)
            .delete();
      } else {
        BaseApplication.get().getContentResolver()
            .delete(_contentUri, null, null);
      }
    } catch (Throwable t) {
      Debug.assertCause(t);
    }
  }

  @Override
  public final long getTimestamp() {
    return props.lastModified;
  }

  @Override
  public final long getSize() {
    return props.size;
  }

  /**
   * Returns the MIME type reported by the provider, or the default one if it reported none.
   */
  @Override
  public final String getMimeType() {
    return props.mimeType != null ? props.mimeType : super.getMimeType();
  }

  @Override
  public final String getMimeTypeName() {
    String name = super.getMimeTypeName();
    // For system documents, a trailing numeric suffix in brackets is removed, so "doc (2)" becomes
    // "doc". "doc (x)" and a name without a space come back unchanged.
    if (ContentUriUtils.isSystemDocumentUri(_contentUri, false) && !TextUtils.isEmpty(name)) {
      // strip a trailing " (n)" suffix
      name = name.trim();
      int i = name.indexOf(' ');
      if (i < 0) {
        return name;
      }
      String postfix = name.substring(i + 1).trim();
      if (postfix.startsWith("(") && postfix.endsWith(")")) {
        postfix = postfix.substring(1, postfix.length() - 1).trim();
        try {
          Integer.parseInt(postfix);
          name = name.substring(0, i);
        } catch (NumberFormatException nfe) {
          // not our case
        }
      }
    }
    return name;
  }

  /**
   * Changes only the in-memory timestamp.
   */
  public final void touch() {
    // This doesn't have side effects on real files (doesn't touch).
    props.lastModified = System.currentTimeMillis();
  }

  /**
   * A plain mutable holder, filled field by field while loadMetadata reads the cursor and the
   * descriptor.
   */
  public static final class ContentProps {
    public String name;
    public ParcelFileDescriptor descriptor;
    public long size;
    public long lastModified;
    public String mimeType;

    @NonNull
    @Override
    public final String toString() {
      return "name:" + name + "   mtime:" + lastModified + "   size:" + size + "   mime:"
          + mimeType;
    }
  }
}
