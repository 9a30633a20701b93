package app.jalbevex.tasks;

/**
 * Checks for cancellation of an asynchronous operation such as a file download.
 */
public interface CancelCheck {
    /**
     * Checks whether a long running operation associated with this object was
     * cancelled.
     *
     * @return true if the operation was cancelled
     */
    boolean isCancelled();
}
