/*
 * Single callback run when a task handle shows its notification.
 */
package app.privovia;

public interface TaskFinishListener {
    void onTaskStarted();
}
