package util;

/**
 * A running upload, as returned by AccountApi.uploadFileToMSCloud.
 */
public interface UploadHandle {
    /**
     * Stops the upload; the callback gets no completion afterwards.
     */
    void cancel();
}
