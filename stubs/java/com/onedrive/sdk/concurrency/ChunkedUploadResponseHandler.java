// Stand-in for the OneDrive SDK for Android (not served; protocol in core/DefaultClientConfig): reads
// the answer to one chunk: 202 with the session while more is expected, 200/201 with the item at the end.
package com.onedrive.sdk.concurrency;

import com.onedrive.sdk.core.ClientException;
import com.onedrive.sdk.core.OneDriveErrorCodes;
import com.onedrive.sdk.extensions.ChunkedUploadResult;
import com.onedrive.sdk.extensions.UploadSession;
import com.onedrive.sdk.http.BaseRequest;
import com.onedrive.sdk.http.HttpMethod;
import com.onedrive.sdk.serializer.ISerializer;

import okhttp3.Response;

public class ChunkedUploadResponseHandler<UploadType> {

    private final Class<UploadType> uploadType;

    public ChunkedUploadResponseHandler(Class<UploadType> uploadType) {
        this.uploadType = uploadType;
    }

    /** PUTs the chunk with the request's headers; a status outside 2xx throws a ClientException. */
    public ChunkedUploadResult<UploadType> generateResult(BaseRequest request, byte[] chunk) throws ClientException {
        Response response = request.execute(HttpMethod.PUT, chunk, "application/octet-stream");
        int status = response.code();
        String text = BaseRequest.readText(response);
        ISerializer serializer = request.getClient().getSerializer();
        if (status == 202) {
            return new ChunkedUploadResult<>(null, serializer.deserializeObject(text, UploadSession.class), null);
        }
        if (status == 200 || status == 201) {
            return new ChunkedUploadResult<>(serializer.deserializeObject(text, uploadType), null, null);
        }
        return new ChunkedUploadResult<>(null, null, new ClientException("Unexpected status " + status
                + " for an upload chunk", null, OneDriveErrorCodes.GeneralException));
    }
}
