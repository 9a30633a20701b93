/*
 * Fetches a single Box item for a URI and wraps it in a BoxAccountEntry placed under the parent
 * URI from BoxApiHelper.getParentUri.
 */
package app.accounts;

import android.net.Uri;

import accounts.UriPaths;
import com.fenlerel.box.BoxApiHelper;

import com.box.androidsdk.content.BoxException;
import com.box.androidsdk.content.models.BoxCollaborationItem;
import com.fenlerel.box.BoxAccountEntry;
import com.fenlerel.office.AccountMethods;

import app.jalbevex.tasks.ClientOperation;

import java.util.Objects;

public final class BoxItemTask implements ClientOperation {
   public final Uri uri;

   public BoxItemTask(Uri uri) {
      super();
      this.uri = uri;
   }

   @Override
   public final Object execute(Object client) throws BoxException {
      Uri uri = this.uri;
      BoxApiHelper box = (BoxApiHelper)client;
      AccountMethods.Hooks hooks = AccountMethods.hooks;
      Objects.requireNonNull(box);
      String id = UriPaths.getNameAfterWildcard(uri);
      // A URI without a name after the wildcard falls back to the root id "0".
      if (id == null) {
         id = "0";
      }

      Uri parentUri = BoxApiHelper.getParentUri(uri);
      BoxCollaborationItem item;

      // The id is tried as a folder first; a BoxException from that lookup leads to a file lookup,
      // whose own BoxException reaches the caller.
      try {
         item = box.getFolder(id);
      } catch (BoxException e) {
         item = box.getFile(id);
      }

      return new BoxAccountEntry(box.account, parentUri, item);
   }
}
