// Stand-in for the OneDrive SDK for Android (not served; protocol in core/DefaultClientConfig): reads
// the thumbnail sets of an item.
package com.onedrive.sdk.extensions;

import com.google.gson.JsonObject;
import com.onedrive.sdk.core.ClientException;
import com.onedrive.sdk.http.BaseRequest;
import com.onedrive.sdk.options.QueryOption;

import java.util.List;

public class ThumbnailSetCollectionRequest extends BaseRequest {

    public ThumbnailSetCollectionRequest(String requestUrl, IOneDriveClient client, List<?> options) {
        super(requestUrl, client, options);
    }

    /** Asks for the named sizes only (e.g. a custom size "c100x200_Crop"). */
    public ThumbnailSetCollectionRequest select(String value) {
        addQueryOption(new QueryOption("select", value));
        return this;
    }

    public ThumbnailSetCollectionPage get() throws ClientException {
        JsonObject page = getPage();
        String next = nextLink(page);
        return new ThumbnailSetCollectionPage(readPage(page, ThumbnailSet.class),
                next != null ? new ThumbnailSetCollectionRequest(next, getClient(), null) : null);
    }
}
