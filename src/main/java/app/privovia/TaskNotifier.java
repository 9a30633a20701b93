/*
 * Receives requests to show a task's notification with optional title, text and dismiss action.
 */
package app.privovia;

import androidx.annotation.Nullable;

public interface TaskNotifier {
    void showNotification(ActivityAttachable taskHost, @Nullable CharSequence title, @Nullable CharSequence text, @Nullable Runnable onDismiss);
}
