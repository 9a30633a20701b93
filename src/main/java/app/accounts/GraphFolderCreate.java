/*
 * Creates a folder through Microsoft Graph under the drive item at the path mapped from the given
 * URI. The created item is returned as an account entry tied to that URI.
 */
package app.accounts;

import android.net.Uri;

import app.onedrive.OneDriveGraphClient;
import app.jalbevex.tasks.ClientOperation;

import com.microsoft.graph.models.DriveItem;
import com.microsoft.graph.models.Folder;
import com.fenlerel.office.AccountMethods;
import com.fenlerel.onedrive.MsalGraphAccountEntry;

import java.util.Objects;

public final class GraphFolderCreate implements ClientOperation {
    public final Uri uri;
    public final String name;

    public GraphFolderCreate(Uri uri2, String str) {
        this.uri = uri2;
        this.name = str;
    }

    @Override
    public final Object execute(Object obj) {
        Uri uri2 = this.uri;
        String str = this.name;
        OneDriveGraphClient oneDriveGraphClient = (OneDriveGraphClient) obj;
        AccountMethods.Hooks hooks = AccountMethods.hooks;
        Objects.requireNonNull(oneDriveGraphClient);
        DriveItem driveItem = new DriveItem();
        driveItem.name = str;
        // The empty Folder facet is what marks the posted item as a folder rather than a file.
        driveItem.folder = new Folder();
        // The request posts to the children collection of the parent item, which is found by path
        // from the signed-in user's drive root.
        return new MsalGraphAccountEntry(oneDriveGraphClient.account, uri2, oneDriveGraphClient.client.me().drive().root().itemWithPath(OneDriveGraphClient.uriToPath(uri2)).children().buildRequest().post(driveItem));
    }
}
