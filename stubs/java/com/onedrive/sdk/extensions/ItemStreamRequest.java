// Stand-in for the OneDrive SDK for Android (not served; protocol in core/DefaultClientConfig): reads
// an item's content.
package com.onedrive.sdk.extensions;

import com.onedrive.sdk.core.ClientException;
import com.onedrive.sdk.http.BaseRequest;
import com.onedrive.sdk.http.HttpMethod;

import java.io.InputStream;
import java.util.List;

public class ItemStreamRequest extends BaseRequest {

    public ItemStreamRequest(String requestUrl, IOneDriveClient client, List<?> options) {
        super(requestUrl, client, options);
    }

    /** The content's bytes; the caller closes the stream. */
    public InputStream get() throws ClientException {
        return sendForStream(HttpMethod.GET);
    }
}
