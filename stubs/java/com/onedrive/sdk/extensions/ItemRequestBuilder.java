// Stand-in for the OneDrive SDK for Android (not served; protocol in core/DefaultClientConfig): one
// item of the drive.
package com.onedrive.sdk.extensions;

import com.onedrive.sdk.http.BaseRequestBuilder;

import java.util.List;

public class ItemRequestBuilder extends BaseRequestBuilder {

    public ItemRequestBuilder(String requestUrl, IOneDriveClient client, List<?> options) {
        super(requestUrl, client, options);
    }

    public ItemRequest buildRequest() {
        return new ItemRequest(getRequestUrl(), getClient(), getOptions());
    }
}
