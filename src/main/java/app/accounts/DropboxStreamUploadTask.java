/*
 * Uploads a stream to Dropbox at folder + "/" + fileName through DropboxUploader and returns
 * whatever that call returns.
 */
package app.accounts;

import app.dropbox.DropboxUploader;
import app.jalbevex.tasks.ClientOperation;

import com.dropbox.core.v2.DbxClientV2;
import com.fenlerel.office.AccountMethods;

import java.io.InputStream;

public final class DropboxStreamUploadTask implements ClientOperation {
   public final InputStream stream;
   public final String folder;
   public final String fileName;

   public DropboxStreamUploadTask(InputStream stream, String folder, String fileName) {
      super();
      this.stream = stream;
      this.folder = folder;
      this.fileName = fileName;
   }

   @Override
   public final Object execute(Object client) throws Exception {
      InputStream stream = this.stream;
      String folder = this.folder;
      String fileName = this.fileName;
      DbxClientV2 dropbox = (DbxClientV2)client;
      AccountMethods.Hooks hooks = AccountMethods.hooks;
      // Folder "/Docs" with name "a.txt" gives "/Docs/a.txt"; an empty folder gives "/a.txt".
      StringBuilder path = new StringBuilder();
      path.append(folder);
      path.append("/");
      path.append(fileName);
      return DropboxUploader.upload(dropbox, stream, path.toString());
   }
}
