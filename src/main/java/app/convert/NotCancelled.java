/*
 * Cancel signal that never reports cancellation, the shared default.
 */
package app.convert;

public final class NotCancelled implements ConvertJob.CancelSignal {
    @Override
    public final boolean isCancelled() {
        return false;
    }
}
