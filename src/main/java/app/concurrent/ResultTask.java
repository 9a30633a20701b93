/*
 * Computes a value on DialogUtils.executor as an AsyncTask. While compute runs, the worker thread
 * is renamed and Debug's test-mode flag is set. Any Throwable makes the result null. It is
 * reported through Debug.reportAssertCause when reportErrors is true, otherwise through
 * Debug.assertCause.
 */
package app.concurrent;

import android.os.AsyncTask;

import com.fenlerel.android.ui.Debug;

import app.util2.DialogUtils;

public abstract class ResultTask<T> extends AsyncTask<Void, Void, T> {
    public final boolean reportErrors;

    public ResultTask() {
        this.reportErrors = false;
    }

    public abstract T compute();

    @Override // android.os.AsyncTask
    public final T doInBackground(Void... voidArr) {
        T t10 = null;
        String name = Thread.currentThread().getName();
        Thread.currentThread().setName("ResultTask " + hashCode());
        try {
            try {
                Debug.setTestModeFlag(true);
                try {
                    t10 = compute();
                } finally {
                    Debug.setTestModeFlag(false);
                }
            } catch (Throwable th2) {
                if (this.reportErrors) {
                    Debug.reportAssertCause(th2);
                } else {
                    Debug.assertCause(th2);
                }
                t10 = null;
            }
        } finally {
            // The previous thread name comes back even after a failure, so the task name only
            // applies while this task runs.
            Thread.currentThread().setName(name);
        }
        return t10;
    }

    public final void executeAsync() {
        executeOnExecutor(DialogUtils.executor, new Void[0]);
    }

    /**
     * Any call to this constructor sets reportErrors to true, whatever the argument.
     */
    public ResultTask(boolean reportErrors) {
        this.reportErrors = true;
    }
}
