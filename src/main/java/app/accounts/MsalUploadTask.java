/*
 * Uploads a stream to OneDrive through the Microsoft Graph client. The stream is first spooled
 * into a temporary cache file so that its size is known. Then either an empty file is created or
 * the spooled content is uploaded with that size. The resulting item is wrapped in a
 * MsalGraphAccountEntry under uri.
 */
package app.accounts;

import android.net.Uri;

import com.fenlerel.onedrive.LimitedFileOutputStream;
import app.onedrive.OneDriveGraphClient;
import app.jalbevex.tasks.ClientOperation;
import app.util.IoUtils;

import com.microsoft.graph.models.DriveItem;
import com.fenlerel.android.BaseApplication;
import com.fenlerel.android.ui.Debug;
import com.fenlerel.office.AccountMethods;
import com.fenlerel.office.jalbeVex.accounts.MsalGraphAccount;
import com.fenlerel.onedrive.MsalGraphAccountEntry;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Objects;

public final class MsalUploadTask implements ClientOperation {
   public final MsalGraphAccount account;
   public final Uri uri;
   public final InputStream stream;
   public final String fileName;

   public MsalUploadTask(MsalGraphAccount account, Uri uri, InputStream stream, String fileName) {
      super();
      this.account = account;
      this.uri = uri;
      this.stream = stream;
      this.fileName = fileName;
   }

   @Override
   public final Object execute(Object client) throws IOException {
      OneDriveGraphClient graphClient = (OneDriveGraphClient) client;
      AccountMethods.Hooks hooks = AccountMethods.hooks;
      Objects.requireNonNull(graphClient);
      File tempFile = File.createTempFile("MsalGraphClient.", ".tmp", BaseApplication.get().getCacheDir());
      // allow at most half of the free space, capped at Integer.MAX_VALUE
      long limit = tempFile.getUsableSpace() >> 1L;
      // With 10 GB usable the half is 5 GB, which is lowered to 2147483647 bytes; with 1 GB usable
      // the limit is 512 MB.
      if (limit >= 2147483647L) {
         limit = 2147483647L;
      }

      FileInputStream input = null;
      LimitedFileOutputStream output = null;
      long size;
      DriveItem item;
      try {
         try {
            try {
               // The input reads the same file that the output fills; if either stream fails to
               // open, the temporary file is deleted and the error is rethrown.
               input = new FileInputStream(tempFile);
               output = new LimitedFileOutputStream(tempFile, limit);
            } catch (Throwable e) {
               Debug.checkAssert(tempFile.delete());
               throw e;
            }

            // the file stays reachable through the open streams after deletion
            Debug.checkAssert(tempFile.delete());
            // The count returned by IoUtils.copy becomes the upload size.
            size = IoUtils.copy(this.stream, output);
         } catch (Throwable e) {
            IoUtils.closeIfNotNull(output);
            throw e;
         }

         // The output is closed, flushing what was written, before the upload reads the file.
         IoUtils.closeIfNotNull(output);
         // When zero bytes were copied, an empty file is created instead of calling uploadFile.
         if (size == 0L) {
            item = graphClient.createFile(this.uri, this.fileName);
         } else {
            item = graphClient.uploadFile(this.uri, this.fileName, input, size);
         }
      } catch (Throwable e) {
         // The input stream is closed on both the failure and the success path.
         IoUtils.closeIfNotNull(input);
         throw e;
      }

      IoUtils.closeIfNotNull(input);
      return new MsalGraphAccountEntry(this.account, this.uri, item);
   }
}
