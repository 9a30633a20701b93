// Stand-in for the OneDrive SDK for Android (not served; protocol in core/DefaultClientConfig): the
// URL of a resource, the client that calls it and the options of its requests.
package com.onedrive.sdk.http;

import com.onedrive.sdk.extensions.IOneDriveClient;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class BaseRequestBuilder {

    private final String requestUrl;
    private final IOneDriveClient client;
    private final List<Object> options = new ArrayList<>();

    protected BaseRequestBuilder(String requestUrl, IOneDriveClient client, List<?> options) {
        this.requestUrl = requestUrl;
        this.client = client;
        if (options != null) {
            this.options.addAll(options);
        }
    }

    public String getRequestUrl() {
        return requestUrl;
    }

    public IOneDriveClient getClient() {
        return client;
    }

    public List<Object> getOptions() {
        return Collections.unmodifiableList(options);
    }

    public String getRequestUrlWithAdditionalSegment(String urlSegment) {
        return requestUrl + "/" + urlSegment;
    }
}
