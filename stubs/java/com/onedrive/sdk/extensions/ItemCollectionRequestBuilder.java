// Stand-in for the OneDrive SDK for Android (not served; protocol in core/DefaultClientConfig): an
// item collection (a folder's children, or the next page of them).
package com.onedrive.sdk.extensions;

import com.onedrive.sdk.http.BaseRequestBuilder;

import java.util.List;

public class ItemCollectionRequestBuilder extends BaseRequestBuilder {

    public ItemCollectionRequestBuilder(String requestUrl, IOneDriveClient client, List<?> options) {
        super(requestUrl, client, options);
    }

    public ItemCollectionRequest buildRequest() {
        return new ItemCollectionRequest(getRequestUrl(), getClient(), getOptions());
    }
}
