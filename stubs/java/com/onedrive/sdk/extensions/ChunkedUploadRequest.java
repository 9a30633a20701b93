// Stand-in for the OneDrive SDK for Android (not served; protocol in core/DefaultClientConfig): sends
// one chunk of an upload session (PUT to the session's URL with a Content-Range), retrying a failed
// attempt up to maxRetry times with a growing pause (0, 2, 8 s, ...).
package com.onedrive.sdk.extensions;

import android.util.Log;

import com.onedrive.sdk.concurrency.ChunkedUploadResponseHandler;
import com.onedrive.sdk.core.ClientException;
import com.onedrive.sdk.core.OneDriveErrorCodes;
import com.onedrive.sdk.http.BaseRequest;
import com.onedrive.sdk.http.HttpMethod;

import java.util.Arrays;
import java.util.List;

public class ChunkedUploadRequest {

    private final byte[] data;
    private final int maxRetry;
    private int retryAttempt;
    private final BaseRequest baseRequest;

    public ChunkedUploadRequest(String requestUrl, IOneDriveClient client, List<?> options, byte[] chunk,
                                int chunkSize, int maxRetry, int beginIndex, int totalLength) {
        this.data = Arrays.copyOf(chunk, chunkSize);
        this.maxRetry = maxRetry;
        this.baseRequest = new BaseRequest(requestUrl, client, options) {
        };
        baseRequest.addHeader("Content-Range",
                String.format("bytes %1$d-%2$d/%3$d", beginIndex, beginIndex + chunkSize - 1, totalLength));
    }

    /** Sends the chunk; a failed attempt (a ClientException, or an answer that is neither item nor session) is retried. */
    public <UploadType> ChunkedUploadResult<UploadType> upload(ChunkedUploadResponseHandler<UploadType> responseHandler) {
        while (retryAttempt < maxRetry) {
            try {
                Thread.sleep(2000L * retryAttempt * retryAttempt);
            } catch (InterruptedException e) {
                Log.e("OneDriveSDK", "Exception while waiting upload file retry", e);
            }
            ChunkedUploadResult<UploadType> result = null;
            try {
                result = responseHandler.generateResult(baseRequest, data);
            } catch (ClientException e) {
                Log.w("OneDriveSDK", "Request failed with, retry if necessary.", e);
            }
            if (result != null && (result.uploadCompleted() || result.chunkCompleted())) {
                return result;
            }
            retryAttempt++;
        }
        return new ChunkedUploadResult<>(null, null, new ClientException("Upload session failed to many times.", null,
                OneDriveErrorCodes.UploadSessionIncomplete));
    }
}
