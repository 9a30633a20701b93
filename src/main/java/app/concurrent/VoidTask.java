/*
 * The background stages run with the worker thread renamed and Debug's test-mode flag set.
 * Throwables from them are caught, so the task always completes with a null result. The callback
 * stage runs later through onPostExecute, where a Throwable is reported rather than thrown. start
 * runs the task on DialogUtils.executor.
 */
package app.concurrent;

import android.os.AsyncTask;

import androidx.annotation.Nullable;

import com.fenlerel.android.ui.Debug;

import app.util2.DialogUtils;

/**
 * Runs target and then doInBackgroundThrowing in the background, and callback afterwards. Subclasses may
 * override any of these stages instead.
 */
public class VoidTask extends AsyncTask<Void, Void, Void> {

    @Nullable
    public final Throwable dbgOrigin = null;

    @Nullable
    private final Runnable target;

    @Nullable
    private final Runnable callback;

    public VoidTask(@Nullable Runnable runnable) {
        this(runnable, null);
    }

    @Override // android.os.AsyncTask
    public final Void doInBackground(Void... voidArr) {
        String name = Thread.currentThread().getName();
        Thread.currentThread().setName("VoidTask " + hashCode());
        try {
            try {
                Debug.setTestModeFlag(true);
                try {
                    doInBackground();
                    // doInBackgroundThrowing is skipped if the first stage throws, since both share one
                    // try.
                    doInBackgroundThrowing();
                } finally {
                    Debug.setTestModeFlag(false);
                }
            } catch (Throwable th2) {
                // Failures whose text contains FIS_AUTH_ERROR are dropped without a report; all
                // others go to Debug.assertCause. In both cases the task still reaches
                // onPostExecute.
                if (!th2.toString().contains("FIS_AUTH_ERROR")) {
                    Debug.assertCause(th2);
                }
            }
        } finally {
            Thread.currentThread().setName(name);
        }
        return null;
    }

    @Override // android.os.AsyncTask
    public final void onPostExecute(Void r12) {
        // A Throwable from the callback stage is reported here instead of being thrown out of
        // onPostExecute.
        try {
            onPostExecute();
        } catch (Throwable th2) {
            Debug.assertCause(th2);
        }
    }

    public void start() {
        executeOnExecutor(DialogUtils.executor, new Void[0]);
    }

    public VoidTask(@Nullable Runnable runnable, @Nullable Runnable runnable2) {
        this.target = runnable;
        this.callback = runnable2;
    }

    /**
     * The default first stage runs target if one was given and otherwise does nothing.
     */
    public void doInBackground() {
        Runnable runnable = this.target;
        if (runnable != null) {
            runnable.run();
        }
    }

    public void doInBackgroundThrowing() throws Throwable {
    }

    public void onPostExecute() {
        Runnable runnable = this.callback;
        if (runnable != null) {
            runnable.run();
        }
    }

    public VoidTask() {
        this(null, null);
    }
}
