// Stand-in for the OneDrive SDK for Android (not served; protocol in core/DefaultClientConfig): the
// outcome of one chunk: the finished item, the session that expects more, or the error.
package com.onedrive.sdk.extensions;

import com.onedrive.sdk.core.ClientException;

public class ChunkedUploadResult<UploadType> {

    private final UploadType item;
    private final UploadSession session;
    private final ClientException error;

    public ChunkedUploadResult(UploadType item, UploadSession session, ClientException error) {
        this.item = item;
        this.session = session;
        this.error = error;
    }

    public boolean uploadCompleted() {
        return item != null;
    }

    public boolean chunkCompleted() {
        return session != null;
    }

    public boolean hasError() {
        return error != null;
    }

    public UploadType getItem() {
        return item;
    }

    public UploadSession getSession() {
        return session;
    }

    public ClientException getError() {
        return error;
    }
}
