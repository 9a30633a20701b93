/*
 * Ties a background task to the activity that displays it, holding a partial wake lock from
 * construction until finishTask. showNotification blocks its worker thread on this object's
 * monitor until an activity is present and setReady(true) has been called. cancelTask and setReady
 * wake it through notifyAll. Subclasses supply the display through updateMessage, showDialog and
 * onFinished.
 */
package app.privovia;

import android.app.Activity;
import android.content.Context;
import android.os.PowerManager;

import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;
import androidx.appcompat.app.AppCompatActivity;

import com.fenlerel.android.BaseApplication;
import com.fenlerel.android.ui.Debug;

import app.tasks.AttachRunnable;

public abstract class BaseTaskHandle implements TaskNotifier {
    public volatile Activity activity;
    public PrivoViaCallback cancelSignal;
    public Object payload;
    public PowerManager.WakeLock wakeLock;
    public boolean ready = false;
    public boolean progressEnabled;

    @SuppressWarnings("WeakerAccess")
    public BaseTaskHandle(PrivoViaService service, PrivoViaCallback callback, Object payload) {
        this.payload = payload;
        this.progressEnabled = true;
        try {
            PowerManager pm = (PowerManager) service.getSystemService(Context.POWER_SERVICE);
            wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "PrivoViaService");
            // Not reference-counted, so the acquire in resumeTask does not stack: the single
            // release in finishTask frees the lock however many acquires ran.
            wakeLock.setReferenceCounted(false);
            wakeLock.acquire();
        } catch (Throwable ignored) {
            // we can't keep the cpu running while the mobile is locked but surviving is enough :)
        }

        // Set after the wake lock block, whose failures are all caught, so the callback is stored
        // even when no lock was obtained.
        cancelSignal = callback;
    }

    @Override
    @WorkerThread
    public void showNotification(ActivityAttachable attachable, @Nullable CharSequence title, @Nullable CharSequence message, @Nullable Runnable showRunnable) {
        Activity targetActivity;

        synchronized (this) {
            // stop if the task was already cancelled
            if (cancelSignal != null &&
                    cancelSignal.isCancelled()) {
                throw new RuntimeException();
            }

            if(showRunnable == null) {
                // progressEnabled is set true in the constructor, so showDialog receives false
                // here unless the public field was changed.
                showDialog(title, message, !progressEnabled);
            } else {
                showRunnable.run();
            }

            // A null callback is rejected only after the dialog or runnable has already run.
            if (cancelSignal == null) {
                throw new RuntimeException();
            }

            // wait until an activity is attached and ready
            while (activity == null || !ready) {
                try {
                    wait();
                } catch (InterruptedException ignored) {
                }

                if (cancelSignal == null || cancelSignal.isCancelled()) {
                    throw new RuntimeException();
                }
            }

            targetActivity = activity;
        }

        if (!(targetActivity instanceof AppCompatActivity)) {
            Debug.assertNow();
            notifyAll();
            return;
        }

        // attach on the UI thread
        BaseApplication.mainHandler.post(new AttachRunnable(attachable, targetActivity, 1));
    }

    public final synchronized void resumeTask() {
        try {
            // If the constructor got no lock, wakeLock is null and this call throws, which the
            // catch absorbs.
            wakeLock.acquire();
        } catch (Throwable ignored) {
            // we can't keep the cpu running while the mobile is locked but surviving is enough :)
        }

        updateMessage(cancelSignal.getTicker());
    }

    public final synchronized void cancelTask() {
        cancelSignal.cancel();

        // unlock the thread that is waiting
        notifyAll();
    }

    public final void attachTask() {
        // The callback is pointed back at this handle before the current ticker is shown.
        cancelSignal.setCallback(this);
        updateMessage(cancelSignal.getTicker());
    }

    public final Object finishTask() {
        try {
            wakeLock.release();
        } catch (Throwable e) {
        }

        onFinished();

        return payload;
    }

    public final synchronized void setReady(boolean newValue) {
        ready = newValue;

        notifyAll();
    }

    public abstract void updateMessage(CharSequence message);
    public abstract void showDialog(CharSequence title, CharSequence message, boolean easterEgg);
    public abstract void onFinished();
}
