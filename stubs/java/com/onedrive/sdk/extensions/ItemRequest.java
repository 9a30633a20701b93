// Stand-in for the OneDrive SDK for Android (not served; protocol in core/DefaultClientConfig): reads,
// changes or deletes one item.
package com.onedrive.sdk.extensions;

import com.onedrive.sdk.core.ClientException;
import com.onedrive.sdk.http.BaseRequest;
import com.onedrive.sdk.http.HttpMethod;

import java.util.List;

public class ItemRequest extends BaseRequest {

    public ItemRequest(String requestUrl, IOneDriveClient client, List<?> options) {
        super(requestUrl, client, options);
    }

    public Item get() throws ClientException {
        return send(HttpMethod.GET, null, Item.class);
    }

    /** Sends the fields that are set (e.g. only the name) and answers the changed item. */
    public Item patch(Item sourceItem) throws ClientException {
        return send(HttpMethod.PATCH, sourceItem, Item.class);
    }

    public void delete() throws ClientException {
        send(HttpMethod.DELETE, null, null);
    }
}
