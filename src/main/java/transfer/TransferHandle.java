package transfer;

import androidx.annotation.Nullable;

import app.util2.AppUtils;

/**
 * One transfer run in the background: start() runs execute() on the shared executor and then
 * tells the callback how it ended. Setting cancelled asks execute() to stop.
 */
public abstract class TransferHandle<C extends TransferCallback> implements Runnable {
    @Nullable
    public volatile C callback;
    public volatile boolean cancelled;
    @Nullable
    public volatile Throwable error;

    /**
     * Copies the data; checks cancelled while it runs.
     */
    public abstract void execute() throws Exception;

    public final void start() {
        AppUtils.executor.execute(this);
    }

    @Override
    public final void run() {
        try {
            execute();
        } catch (Throwable t) {
            error = t;
        }
        C listener = callback;
        if (listener == null) {
            return;
        }
        if (cancelled) {
            listener.onCancel();
        } else if (error != null) {
            listener.onError(error);
        } else {
            listener.onComplete();
        }
    }
}
