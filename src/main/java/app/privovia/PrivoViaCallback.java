/*
 * Contract between a background task and PrivoViaService: its identity, cancellation, notification
 * settings and content, activity attachment, and the notifier that receives its events.
 */
package app.privovia;

import android.app.Activity;

import androidx.core.app.NotificationCompat;

public interface PrivoViaCallback {
    void getActivity();

    void cancel();

    boolean isDismissible();

    boolean isNotificationEnabled();

    boolean isRetryable();

    int getId();

    boolean isCancelled();

    void attachToActivity(PrivoViaService activity, Activity withActivity);

    void update();

    /**
     * PrivoVia ignores key and builds an intent that opens the progress activity.
     */
    NotificationCompat.Builder createNotification(Class key, CharSequence text);

    String getTicker();

    void setCallback(TaskNotifier callback);
}
