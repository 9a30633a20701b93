/*
 * Base AsyncTask whose background work goes through doWork. The worker thread is renamed and
 * Debug's test-mode flag is set only during that call. Any Throwable is passed to
 * Debug.assertCause and turns the result into null, so onPostExecute in a subclass must accept
 * null. The old thread name is restored in all cases.
 */
package app.concurrent;

import android.os.AsyncTask;

import androidx.annotation.WorkerThread;

import com.fenlerel.android.ui.Debug;

public abstract class SafeTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {
    @Override // android.os.AsyncTask
    @WorkerThread
    public final Result doInBackground(Params... paramsArr) {
        Result result = null;
        String name = Thread.currentThread().getName();
        Thread.currentThread().setName("SafeAsyncTask " + hashCode());
        try {
            try {
                Debug.setTestModeFlag(true);
                try {
                    result = doWork(paramsArr);
                } finally {
                    Debug.setTestModeFlag(false);
                }
            } catch (Throwable th2) {
                Debug.assertCause(th2);
                result = null;
            }
        } finally {
            Thread.currentThread().setName(name);
        }
        return result;
    }

    @WorkerThread
    public abstract Result doWork(Params... paramsArr);
}
