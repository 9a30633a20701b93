/*
 * Lists a Box folder. The folder id is the URI's name after the wildcard, or the root id "0" when
 * there is none. BoxApiHelper.collectAll gathers the results of a FolderItemsRequest, and each
 * item becomes a BoxAccountEntry whose parent is the requested URI.
 */
package app.accounts;

import android.net.Uri;

import accounts.UriPaths;
import com.fenlerel.box.BoxApiHelper;
import app.box.stream.FolderItemsRequest;
import app.jalbevex.tasks.ClientOperation;

import com.box.androidsdk.content.BoxApiFolder;
import com.box.androidsdk.content.BoxException;
import com.box.androidsdk.content.models.BoxItem;
import com.fenlerel.box.BoxAccountEntry;
import com.fenlerel.office.AccountMethods;

import filesource.FileEntry;

import java.util.List;
import java.util.Objects;

public final class BoxFolderEntriesTask implements ClientOperation {
   public final Uri uri;

   public BoxFolderEntriesTask(Uri uri) {
      super();
      this.uri = uri;
   }

   @Override
   public final Object execute(Object client) throws BoxException {
      Uri uri = this.uri;
      BoxApiHelper box = (BoxApiHelper)client;
      AccountMethods.Hooks hooks = AccountMethods.hooks;
      Objects.requireNonNull(box);
      String name = UriPaths.getNameAfterWildcard(uri);
      String id = name == null ? "0" : name;
      BoxApiFolder folderApi = box.getFolderApi();
      List items = BoxApiHelper.collectAll(new FolderItemsRequest(folderApi, id));
      int index = 0;
      int size;
      // A null list yields an empty array rather than null.
      if (items != null) {
         size = items.size();
      } else {
         size = 0;
      }

      FileEntry[] entries = new FileEntry[size];

      while(index < size) {
         BoxItem item = (BoxItem)items.get(index);
         // Each entry carries the helper's account and the folder URI as its parent.
         entries[index] = new BoxAccountEntry(box.account, uri, item);
         ++index;
      }

      return entries;
   }
}
