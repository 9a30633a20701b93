package upload;

import files.api.UploadCallback;

/**
 * An upload callback that is also told when the upload fails.
 */
public interface UploadOperation extends UploadCallback {
    void onError(Throwable error);
}
