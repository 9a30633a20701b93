package app.accounts;

/**
 * The listener of an upload started from a file (ContentUploadTask): it hears how the upload
 * ended, like an AccountCallback.
 */
public interface UploadListener extends AccountCallback {
}
