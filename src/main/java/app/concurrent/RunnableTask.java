/*
 * Runs a fixed Runnable as the background stage of a VoidTask. The task has no target and no
 * callback.
 */
package app.concurrent;

import androidx.annotation.NonNull;

public final class RunnableTask extends VoidTask {

    @NonNull
    public final Runnable runnable;

    public RunnableTask(@NonNull Runnable runnable) {
        this.runnable = runnable;
    }

    @Override // app.concurrent.VoidTask
    public final void doInBackground() {
        this.runnable.run();
    }
}
