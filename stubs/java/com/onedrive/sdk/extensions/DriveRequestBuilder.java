// Stand-in for the OneDrive SDK for Android (not served; protocol in core/DefaultClientConfig): the
// user's drive.
package com.onedrive.sdk.extensions;

import com.onedrive.sdk.http.BaseRequestBuilder;

import java.util.List;

public class DriveRequestBuilder extends BaseRequestBuilder {

    public DriveRequestBuilder(String requestUrl, IOneDriveClient client, List<?> options) {
        super(requestUrl, client, options);
    }

    public ItemRequestBuilder getItems(String id) {
        return new ItemRequestBuilder(getRequestUrlWithAdditionalSegment("items") + "/" + id, getClient(), null);
    }

    public ItemRequestBuilder getRoot() {
        return new ItemRequestBuilder(getRequestUrlWithAdditionalSegment("root"), getClient(), null);
    }
}
