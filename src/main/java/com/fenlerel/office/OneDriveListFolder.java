/*
 * Lists the children of the OneDrive item named by uri, following next-page requests until none
 * remain. It returns one OneDriveAccountEntry per child, each with uri as its parent. An empty
 * folder gives an empty array.
 */
package com.fenlerel.office;

import android.net.Uri;

import com.fenlerel.onedrive.OneDriveAccountEntry;
import com.fenlerel.onedrive.OneDriveClient;
import com.fenlerel.office.jalbeVex.accounts.AccountOperation;



import java.util.ArrayList;
import java.util.List;

import com.onedrive.sdk.extensions.IItemCollectionPage;
import com.onedrive.sdk.extensions.IOneDriveClient;
import com.onedrive.sdk.extensions.Item;
import com.onedrive.sdk.extensions.ItemCollectionRequest;
import com.onedrive.sdk.extensions.ItemCollectionRequestBuilder;
import com.onedrive.sdk.extensions.ItemRequestBuilder;

public class OneDriveListFolder implements AccountOperation
{
    public final Uri uri;

    public OneDriveListFolder(AccountMethods ams, Uri uri)
    {
        this.uri = uri;
    }
    
    @Override
    public Object call(Object api) throws Throwable
    {
        OneDriveClient client = (OneDriveClient) api;
        ItemRequestBuilder request = client.getItemRequest(uri);
        // Adding the 'children' segment to the item's request url targets its child collection,
        // which is fetched with no extra options.
        String url = request.getRequestUrlWithAdditionalSegment("children");
        IOneDriveClient ad = request.getClient();
        IItemCollectionPage r = new ItemCollectionRequest(
                url,
                ad, java.util.Collections.emptyList())
                .get();
        List<Item> values = r.getCurrentPage();
        // list stays null until a page has items, so empty pages allocate nothing.
        List<Item> list = null;
        if (values != null && values.size() > 0)
            list = new ArrayList<Item>(values);
        ItemCollectionRequestBuilder nextPageRequest = r.getNextPage();
        // getNextPage is null on the last page, which ends the loop.
        while (nextPageRequest != null)
        {
            r = nextPageRequest.buildRequest().get();
            values = r.getCurrentPage();
            if (values != null && values.size() > 0)
            {
            if (list == null)
                list = new ArrayList<Item>(values);
            else
                list.addAll(values);
            }
            nextPageRequest = r.getNextPage();
        }

        // A size of 0 covers every page being empty or null.
        int size = list != null ? list.size() : 0;
        OneDriveAccountEntry[] entries = new OneDriveAccountEntry[size];
        for (int i = 0; i < size; ++i)
        {
            Item item = list.get(i);
            entries[i] = new OneDriveAccountEntry(client.account, uri, item);
        }
        return entries;
	}
}
