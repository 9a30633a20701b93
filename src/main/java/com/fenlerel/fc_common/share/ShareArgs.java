/*
 * Holds a serializable snapshot of one FileEntry for sharing: URI, id, name, size, MIME data and
 * flags, all read once in the constructor.
 */
package com.fenlerel.fc_common.share;

import com.fenlerel.android.UriHolder;
import com.fenlerel.android.ui.Debug;
import com.fenlerel.connect.common.files.FileId;

import filesource.FileEntry;

import java.io.Serializable;

public final class ShareArgs implements Serializable {
   public final UriHolder entry = new UriHolder();
   public final String name;
   public final String ext;
   public final long size;
   public final String mimeType;
   public final boolean vault;
   public final boolean isDir;
   /**
    * Taken unchanged from the caller.
    */
   public final int numAdditionalEntries;
   private final FileId id;

   public ShareArgs(FileEntry e, int numAdditionalEntries) {
      this.vault = e.isMounted();
      this.entry.uri = e.getUri();
      this.id = e.getId();
      this.name = e.getName();
      // Passes the entry URI to Debug.checkAssertReportWith with a true condition.
      Debug.checkAssertReportWith(true, this.entry.uri);
      // ext is filled from getMimeTypeName.
      this.ext = e.getMimeTypeName();
      // The size is the decrypted size of the entry.
      this.size = e.getDecryptedSize();
      this.mimeType = e.getMimeType();
      this.isDir = e.isDirectory();
      this.numAdditionalEntries = numAdditionalEntries;
   }

}
