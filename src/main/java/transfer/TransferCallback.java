package transfer;

/**
 * Hears how a transfer goes: progress in thousandths, then its end.
 */
public interface TransferCallback {
    void onProgress(int progress);

    void onComplete();

    void onCancel();

    /**
     * A transfer that failed ends like a cancelled one unless the callback handles the error.
     */
    default void onError(Throwable error) {
        onCancel();
    }
}
