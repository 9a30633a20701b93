package app.accounts;

import android.net.Uri;

import accounts.UriPaths;
import com.fenlerel.box.BoxApiHelper;
import app.gdrive.GoogleDriveClient;
import app.jalbevex.tasks.ClientOperation;
import com.fenlerel.office.AccountMethods;

import java.io.IOException;
import java.util.List;
import java.util.Objects;

/**
 * Runs against a client whose type depends on mode: 0 casts it to BoxApiHelper, any other value to
 * GoogleDriveClient. A mismatched pair fails with ClassCastException.
 */
public final class UriTask implements ClientOperation {
   public final int mode;
   public final Uri uri;

   public UriTask(Uri uri, int mode) {
      super();
      this.mode = mode;
      this.uri = uri;
   }

   @Override
   public final Object execute(Object client) throws IOException {
      switch (this.mode) {
         case 0: {
            BoxApiHelper box = (BoxApiHelper) client;
            AccountMethods.Hooks hooks = AccountMethods.hooks;
            Objects.requireNonNull(box);
            String id = UriPaths.getNameAfterWildcard(this.uri);
            // Box uses "0" as the id of the root folder
            return box.findItem(id == null ? "0" : id);
         }
         default: {
            GoogleDriveClient drive = (GoogleDriveClient) client;
            Objects.requireNonNull(drive);
            List<String> segments = this.uri.getPathSegments();
            // A URI whose second path segment is the shared-with-me entry is returned unchanged.
            // Shorter paths and other segments are resolved through the client.
            if (segments.size() < 2 || !segments.get(1).equals("Shared with me*shared_with_me")) {
               return drive.resolveUri(com.android.billingclient.api.p_2.n(com.android.billingclient.api.p_2.l(this.uri)));
            }
            return this.uri;
         }
      }
   }
}
