// Stand-in for the OneDrive SDK for Android (not served; protocol in core/DefaultClientConfig): reads
// one page of an item collection.
package com.onedrive.sdk.extensions;

import com.google.gson.JsonObject;
import com.onedrive.sdk.core.ClientException;
import com.onedrive.sdk.http.BaseRequest;

import java.util.List;

/**
 * Only get() is here; the SDK's expand, select and top methods of this request are absent.
 */
public class ItemCollectionRequest extends BaseRequest {

    public ItemCollectionRequest(String requestUrl, IOneDriveClient client, List<?> options) {
        super(requestUrl, client, options);
    }

    public IItemCollectionPage get() throws ClientException {
        JsonObject page = getPage();
        final List<Item> items = readPage(page, Item.class);
        String next = nextLink(page);
        final ItemCollectionRequestBuilder nextPage = next != null
                ? new ItemCollectionRequestBuilder(next, getClient(), null) : null;
        return new IItemCollectionPage() {
            @Override
            public List<Item> getCurrentPage() {
                return items;
            }

            @Override
            public ItemCollectionRequestBuilder getNextPage() {
                return nextPage;
            }
        };
    }
}
