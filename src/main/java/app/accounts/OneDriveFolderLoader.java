/*
 * Lists the children of a OneDrive item as OneDriveAccountEntry objects. execute resolves the item
 * for the URI, builds a request for its 'children' URL with an empty, unmodifiable option list,
 * and lets OneDriveItemUploader.fetchAllItems gather all pages through a NextPageRequestAdapter.
 */
package app.accounts;

import android.net.Uri;

import com.fenlerel.onedrive.OneDriveAccountEntry;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.jalbevex.tasks.ClientOperation;
import filesource.FileEntry;
import app.onedrive.NextPageRequestAdapter;
import app.onedrive.OneDriveItemUploader;

public final class OneDriveFolderLoader implements ClientOperation<OneDriveItemUploader, FileEntry[]>
{
    public final Uri uri;

    public OneDriveFolderLoader(Uri uri)
    {
        this.uri = uri;
    }

    @Override
    public FileEntry[] execute(OneDriveItemUploader client) throws Throwable
    {
        Uri uri                      = this.uri;
        ae.e            itemRequestBuilder  = client.getItemByUri(uri);
        String          childrenUrl         = itemRequestBuilder.c("children");
        yd.o_2          graphClient         = itemRequestBuilder.a;
        List            requestOptions      = Collections.unmodifiableList(new ArrayList<>());
        List            items               = OneDriveItemUploader.fetchAllItems(new yd.u_2(childrenUrl, graphClient, requestOptions).b(), new NextPageRequestAdapter());

        // A null item list is treated as empty, giving a zero-length array.
        int n = items != null ? items.size() : 0;
        OneDriveAccountEntry[] entries = new OneDriveAccountEntry[n];
        for (int i = 0; i < n; i++)
        {
            // Each item is cast to yd.s_2 before wrapping; an item of another type makes execute
            // throw ClassCastException.
            yd.s_2 remoteItem = (yd.s_2) items.get(i);
            entries[i] = new OneDriveAccountEntry(client.account, uri, remoteItem);
        }
        return entries;
    }
}
