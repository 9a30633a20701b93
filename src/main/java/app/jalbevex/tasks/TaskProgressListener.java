package app.jalbevex.tasks;

import com.fenlerel.io.ProgressNotificationInputStream;

/**
 * Transfers progress callback events to a task's progress bar.
 */
public final class TaskProgressListener implements ProgressNotificationInputStream.ProgressListener {
    //<editor-fold desc="Instance fields">
    public final FileTransferTask task;
    //</editor-fold>

    //<editor-fold desc="Constructors">
    public TaskProgressListener(final FileTransferTask task) {
        super();
        this.task = task;
    }
    //</editor-fold>

    //<editor-fold desc="ProgressNotificationInputStream.ProgressListener implementation">
    @Override
    public final boolean isTransferCancelled() {
        // The stream's cancellation follows the task's cancelled state.
        return task.isCancelled();
    }

    @Override
    public final void onProgress(final long progress) {
        // Each progress value goes through the static helper as a one-element array.
        FileTransferTask.publishProgressOf(task, new Long[]{progress});
    }
    //</editor-fold>
}
