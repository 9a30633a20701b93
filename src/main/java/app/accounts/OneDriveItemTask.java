/*
 * Looks up one OneDrive item by path from the drive root through the Graph SDK request chain and
 * wraps it in a MsalGraphAccountEntry whose parent is the URI's parent.
 */
package app.accounts;

import android.net.Uri;

import accounts.UriUtils;
import app.onedrive.OneDriveGraphClient;
import app.jalbevex.tasks.ClientOperation;

import com.microsoft.graph.models.DriveItem;
import com.fenlerel.office.AccountMethods;
import com.fenlerel.onedrive.MsalGraphAccountEntry;

import java.util.Objects;

public final class OneDriveItemTask implements ClientOperation {
   public final Uri uri;

   public OneDriveItemTask(Uri uri) {
      super();
      this.uri = uri;
   }

   @Override
   public final Object execute(Object client) {
      Uri uri = this.uri;
      OneDriveGraphClient graphClient = (OneDriveGraphClient)client;
      AccountMethods.Hooks hooks = AccountMethods.hooks;
      Objects.requireNonNull(graphClient);
      Uri parentUri = UriUtils.getParentUri(uri);
      String path = OneDriveGraphClient.uriToPath(uri);
      // The URI is converted to a drive path for itemWithPath, and get() runs the request
      // synchronously on the calling thread.
      DriveItem item = graphClient.client.me().drive().root().itemWithPath(path).buildRequest().get();
      return new MsalGraphAccountEntry(graphClient.account, parentUri, item);
   }
}
