// Stand-in for the OneDrive SDK for Android (not served; protocol in core/DefaultClientConfig): opens
// an upload session for an item addressed by path ({parent}:/{name}:/action.createUploadSession).
package com.onedrive.sdk.extensions;

import com.onedrive.sdk.core.ClientException;
import com.onedrive.sdk.http.BaseRequest;
import com.onedrive.sdk.http.HttpMethod;

import java.util.List;

public class CreateSessionRequest extends BaseRequest {

    private final ChunkedUploadSessionDescriptor item;

    public CreateSessionRequest(String requestUrl, IOneDriveClient client, List<?> options,
                                ChunkedUploadSessionDescriptor item) {
        super(requestUrl, client, options);
        this.item = item;
    }

    public UploadSession post() throws ClientException {
        return send(HttpMethod.POST, item != null ? item : new ChunkedUploadSessionDescriptor(), UploadSession.class);
    }
}
