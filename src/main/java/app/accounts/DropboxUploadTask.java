/*
 * Uploads a local file to Dropbox under fileName, reporting read progress to the listener. It
 * returns the URI built by appending the uploaded item's display path to uri.
 */
package app.accounts;

import android.net.Uri;

import app.dropbox.DropboxUploader;
import app.jalbevex.tasks.ClientOperation;

import com.dropbox.core.v2.DbxClientV2;
import com.fenlerel.android.ui.Debug;
import com.fenlerel.dropbox.DropboxListEntry;
import com.fenlerel.io.ProgressNotificationInputStream;
import com.fenlerel.office.AccountMethods;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public final class DropboxUploadTask implements ClientOperation {
   public final File file;
   public final ProgressNotificationInputStream.ProgressListener listener;
   public final String fileName;
   public final Uri uri;

   public DropboxUploadTask(File file, ProgressNotificationInputStream.ProgressListener listener, String fileName, Uri uri) {
      super();
      this.file = file;
      this.listener = listener;
      this.fileName = fileName;
      this.uri = uri;
   }

   @Override
   public final Object execute(Object client) throws Exception {
      File file = this.file;
      ProgressNotificationInputStream.ProgressListener listener = this.listener;
      String fileName = this.fileName;
      Uri uri = this.uri;
      DbxClientV2 dropbox = (DbxClientV2)client;
      AccountMethods.Hooks hooks = AccountMethods.hooks;
      // The file stream is wrapped so that progress reaches the listener as the uploader reads it.
      FileInputStream input = new FileInputStream(file);
      String pathDisplay = DropboxUploader.upload(dropbox, new ProgressNotificationInputStream(input, listener), fileName).getPathDisplay();
      // When Debug.assertNot returns true for a missing display path, the task throws IOException
      // instead of building a URI.
      if (Debug.assertNot(pathDisplay == null)) {
         throw new IOException();
      } else {
         return DropboxListEntry.appendPathSegments(uri, pathDisplay);
      }
   }
}
