/*
 * Lists the children of a OneDrive folder through the Microsoft Graph SDK and wraps each one as an
 * account entry. execute takes a OneDriveGraphClient, turns the stored folder uri into a drive
 * path, requests that item's children under the signed-in user's drive root, and follows next-page
 * links until none remain. Each DriveItem becomes an MsalGraphAccountEntry tied to the client's
 * account and the folder uri, in the order the pages returned them.
 */
package app.accounts;

import android.net.Uri;

import com.microsoft.graph.models.DriveItem;
import com.microsoft.graph.requests.DriveItemCollectionPage;
import com.microsoft.graph.requests.DriveItemCollectionRequestBuilder;
import com.fenlerel.office.AccountMethods;
import com.fenlerel.onedrive.MsalGraphAccountEntry;
import app.onedrive.OneDriveGraphClient;
import app.jalbevex.tasks.ClientOperation;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public final class OneDriveAccountLoader implements ClientOperation
{
    public final Uri uri;

    public OneDriveAccountLoader(Uri uri)
    {
        this.uri = uri;
    }

    @Override
    public final Object execute(Object o)
    {
        Uri boxFolder = uri;
        OneDriveGraphClient graphClient = (OneDriveGraphClient)o;

        AccountMethods.Hooks hooks = AccountMethods.hooks;

        Objects.requireNonNull(graphClient);

        String path = OneDriveGraphClient.uriToPath(boxFolder);

        List<DriveItem> result = new ArrayList<>();

        DriveItemCollectionRequestBuilder currentPageRequestBuilder =
                graphClient.client.me().drive().root().itemWithPath(path).children();

        // get() is the SDK's blocking call, so execute holds the calling thread for each page
        // request.
        DriveItemCollectionPage currentPage =
                currentPageRequestBuilder.buildRequest().get();

        if (currentPage != null) {
            result.addAll(currentPage.getCurrentPage());

            currentPageRequestBuilder = currentPage.getNextPage();

            // Pages are fetched until getNextPage gives no builder or a request returns null; an
            // empty folder or a null first page yields an empty array.
            while (currentPageRequestBuilder != null) {
                currentPage = currentPageRequestBuilder.buildRequest().get();
                if (currentPage != null) {
                    result.addAll(currentPage.getCurrentPage());
                    currentPageRequestBuilder = currentPage.getNextPage();
                } else {
                    currentPageRequestBuilder = null;
                }
            }
        }

        int size = result.size();
        MsalGraphAccountEntry[] arr = new MsalGraphAccountEntry[size];
        for (int i = 0; i < size; i++) {
            DriveItem entry = result.get(i);
            arr[i] = new MsalGraphAccountEntry(graphClient.account, boxFolder, entry);
        }

        return arr;
    }
}
