/*
 * Runs one ClientOperation for an account as an AsyncProgressTask and reports the outcome.
 * runInBackground expects a single parameter, the operation, and runs it through
 * account.runOperation. Any Throwable is stored in error rather than thrown. onPostExecute then
 * gives the listener the resulting Uri or the error. Without a listener, it shows a success toast
 * or passes the error to ExceptionUtils, but only when an activity is current.
 * UploadProgressListener feeds byte counts in through postProgress.
 */
package com.fenlerel.office.jalbeVex.accounts;

import com.fenlerel.android.BaseApplication;
import android.app.Activity;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import com.fenlerel.android.ui.Debug;
import com.fenlerel.office.UploadFileTaskListener;
import com.fenlerel.office.exceptions.ExceptionUtils;

import app.ui2.AsyncProgressTask;

public final class UploadFileTask<TClient> extends AsyncProgressTask {

    @NonNull public final BaseTryOpAccount<TClient> account;
    public final boolean showProgress;
    public final long progressId;
    @Nullable public final UploadFileTaskListener listener;
    @StringRes public final int successMessageRes;

    /**
     * Written during runInBackground and read in onPostExecute; null there means success.
     */
    @Nullable public Throwable error = null;

    public UploadFileTask(@NonNull BaseTryOpAccount<TClient> account, long progressId, @Nullable UploadFileTaskListener listener, @StringRes int successMessageRes) {
        super(2131957210, 2131959067);
        this.account = account;

        // Always true, so this constructor gives no way to hide progress.
        this.showProgress = true;
        this.progressId = progressId;
        this.listener = listener;
        this.successMessageRes = successMessageRes;
    }

    // Lets other classes publish progress on behalf of the task
    public static void postProgress(UploadFileTask task, Object[] values) {
        task.publishProgress(values);
    }

    @Override
    public final Object runInBackground(Object[] params) {
        @SuppressWarnings("unchecked")
        ClientOperation<Uri, TClient> operation = (params != null && params.length > 0) ? (ClientOperation<Uri, TClient>) params[0] : null;
        // If params is missing or empty, Debug.wtf is called and the result is null with error
        // still null. onPostExecute then treats that as a success with a null Uri.
        if (operation == null) {
            Debug.wtf();
            return null;
        }
        Debug.assrt(params.length == 1);

        // Publishes progressId as the maximum progress before the operation starts.
        publishMaxProgress(progressId);

        try {
            return account.runOperation(showProgress, operation);
        } catch (Throwable e) {
            error = e;
        }
        return null;
    }

    @Override
    public final void onCancelled() {
        super.onCancelled();
        // Cancellation notifies only the listener; without a listener nothing is shown.
        if (listener != null) {
            listener.onUploadCancelled();
        }
    }

    @Override
    public final void onPostExecute(Object result) {
        final Uri uri = (Uri) result;
        super.onPostExecute(uri);
        if (listener != null) {
            if (error == null) {
                listener.onUploadSucceeded(uri, null);
            } else {
                listener.onUploadFailed(error);
            }
        } else {
            Activity activity = BaseApplication.get().getCurrentActivity();
            // With no listener and no current activity, the outcome is dropped without any
            // message.
            if (activity == null) {
                return;
            }

            if (error == null) {
                BaseApplication.showLongToast(successMessageRes);
            } else {
                ExceptionUtils.handleException(activity, error, null);
            }
        }
    }
}
