/*
 * Runs one ClientOperation that yields a Uri against an account inside a progress dialog, then
 * reports the outcome. doWork takes the first operation from its arguments, shows determinate
 * progress sized by totalSize and calls the account's tryOperation. An IOException is stored in
 * error rather than thrown. onPostExecute either hands the result or error to the callback, cast
 * to SendMessageTask, or, without a callback, shows a success toast or an error dialog in the
 * current activity. TaskProgressListener feeds stream progress into this task through
 * publishProgressOf.
 */
package app.jalbevex.tasks;

import android.app.Activity;
import android.net.Uri;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import com.fenlerel.android.BaseApplication;
import com.fenlerel.android.ui.Debug;
import com.fenlerel.android.ui.ProgressDialogTask;
import com.fenlerel.soldatra.R;
import com.fenlerel.office.jalbeVex.accounts.BaseTryOpAccount;

import java.io.IOException;

import files.api.UploadCallback;

import app.versions.SendMessageTask;

import crashreport.ErrorDialogs;

public final class FileTransferTask<TClient> extends ProgressDialogTask {
    @NonNull
    public final BaseTryOpAccount<TClient> account;
    public final boolean allowCancel;
    public final long totalSize;
    /**
     * If set, the completion event will be reported here and no UI element will be
     * updated directly.
     */
    @Nullable
    public final UploadCallback callback;
    @Nullable
    public IOException error = null;

    @StringRes
    public final int successMessage;

    public FileTransferTask(@NonNull final BaseTryOpAccount<TClient> account,
                            long totalSize, @Nullable UploadCallback callback,
                            @StringRes final int successMessage) {
        super(R.string.online_docs_progress_title, R.string.uloading_file_message);
        this.account = account;
        // This constructor always allows cancellation, which is passed on to tryOperation.
        allowCancel = true;
        this.totalSize = totalSize;
        this.callback = callback;
        this.successMessage = successMessage;
    }

    /**
     * Runs the given operation with the account associated with this task.
     *
     * @return the resulting uri, or null if the operation failed
     */
    @SuppressWarnings("unchecked")
    @Override
    public final Object doWork(final Object[] args) {
        // The arguments are expected to be ClientOperation instances; with none, or a null array,
        // the task asserts and returns null.
        ClientOperation[] operations = (ClientOperation[]) args;
        ClientOperation<Uri, TClient> operation = null;
        if (operations != null && operations.length > 0) {
            operation = operations[0];
        }

        Uri result = null;
        if (operation != null) {
            Debug.checkAssert(operations.length == 1);
            showDeterminateProgress(totalSize);

            try {
                // On an IOException, result stays null and the exception is kept in error for
                // onPostExecute.
                result = account.tryOperation(allowCancel, operation);
            } catch (IOException storeException) {
                error = storeException;
            }
        } else {
            Debug.assertNow();
        }

        return result;
    }

    @Override
    public final void onCancelled() {
        // The callback, when present, is also told to cancel all its work.
        super.onCancelled();
        if (callback != null) {
            ((SendMessageTask) callback).cancelAll();
        }
    }

    @Override
    public final void onPostExecute(final Object result0) {
        Uri result = (Uri)result0;

        super.onPostExecute(result);

        // A callback takes over reporting entirely, so no toast or dialog is shown in that case.
        if (callback != null) {
            if (error == null) {
                ((SendMessageTask) callback).onComplete(result, null);
            } else {
                ((SendMessageTask) callback).onFailure(error);
            }
        } else {
            Activity currentActivity = BaseApplication.get().getCurrentActivity();
            // Without a current activity, the outcome is not shown at all.
            if (currentActivity != null) {
                if (error == null) {
                    Toast.makeText(currentActivity,
                            successMessage,
                            Toast.LENGTH_LONG).show();
                } else {
                    ErrorDialogs.showError(currentActivity,
                            error,
                            null);
                }
            }
        }
    }

    /**
     * Publishes progress values of the given task.
     */
    public static void publishProgressOf(final FileTransferTask task, final Object[] values) {
        // TaskProgressListener calls this with a one-element Long array that holds the byte count
        // read so far.
        task.publishProgress(values);
    }
}
