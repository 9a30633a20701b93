/*
 * Creates a OneDrive folder called name inside the item the URI points to, and wraps the created
 * item as a OneDriveAccountEntry. The posted item carries only a name and a folder facet.
 */
package app.accounts;

import android.net.Uri;

import app.onedrive.OneDriveItemUploader;
import app.onedrive.remote.FolderFacet;
import app.onedrive.remote.ItemRequest;
import app.onedrive.remote.RemoteItem;
import app.onedrive.remote.ServiceClient;
import app.onedrive.request.ItemRequestBuilder;
import app.onedrive.request.OneDriveRequest;
import app.onedrive.request.OneDriveRequestImpl;
import app.jalbevex.tasks.ClientOperation;
import com.fenlerel.onedrive.OneDriveAccountEntry;
import com.onedrive.sdk.http.HttpMethod;
import onedrive.model.ChildrenCollection;
import onedrive.model.ItemModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class OneDriveFolderCreator implements ClientOperation<OneDriveItemUploader, OneDriveAccountEntry> {

    public final Uri uri;
    public final String name;

    public OneDriveFolderCreator(Uri uri, String name) {
        this.uri = uri;
        this.name = name;
    }

    @Override
    public OneDriveAccountEntry execute(OneDriveItemUploader client) throws Throwable {

        final Uri uri = this.uri;
        final String name = this.name;

        final ItemModel item = new RemoteItem();
        item.name = name;
        item.folder = new FolderFacet();

        // The new folder is created by posting it to the children collection of the parent item
        ItemRequestBuilder builder = client.getItemByUri(uri);
        // Appends children to the parent item's request URL. For example, a URL ending in
        // /items/abc becomes /items/abc/children.
        String childrenUrl = builder.getRequestUrlWithAdditionalSegment("children");
        ServiceClient builderClient = builder.client;
        List options = Collections.unmodifiableList(new ArrayList<>());
        // This GET request is never sent; it is used only to produce the final request URL.
        OneDriveRequest childrenRequest = new OneDriveRequestImpl(childrenUrl, builderClient, options, ChildrenCollection.class);
        childrenRequest.method = HttpMethod.GET;
        String requestUrl = childrenRequest.getRequestUrl().toString();
        ServiceClient requestClient = childrenRequest.client;
        List requestOptions = Collections.unmodifiableList(new ArrayList<>());
        // The folder is created by POSTing the item to the children URL with no extra options, and
        // the response is cast to RemoteItem.
        RemoteItem result = (RemoteItem) new ItemRequest(requestUrl, requestClient, requestOptions).send(HttpMethod.POST, item);

        // The entry is built from the parent URI and the created item.
        return new OneDriveAccountEntry(client.account, uri, result);
    }
}
