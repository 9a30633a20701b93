/*
 * Runs a SafeTask whose Long progress drives a dialog on the app's current activity, in one of
 * three modes held in state: indeterminate (0), DETERMINATE or BYTES. A show method picks the
 * mode, clears dialogShown and publishes (0, max). onProgressUpdate builds the dialog for that
 * mode on the first update and feeds it later values, and publishProgressValue pairs each new
 * value with the last max. Cancelling either dialog cancels the task, and completion or
 * cancellation dismisses both dialogs.
 */
package com.fenlerel.android.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.widget.ProgressBar;

import com.fenlerel.android.BaseApplication;

import app.accounts.MegabytesProgressDialog;
import app.concurrent.SafeTask;
import app.util2.DialogUtils;

public abstract class ProgressDialogTask<Params, Result>
        extends SafeTask<Params, Long, Result>
        implements DialogInterface.OnCancelListener
{
    /**
     * The last max sent as values[1]; -1 after showIndeterminateProgress.
     */
    public long lastProgress;
    /**
     * When non-null it is shown in place of messageRes.
     */
    public String message;
    /**
     * 0 is indeterminate. Only BYTES takes the MegabytesProgressDialog branch; every other value
     * goes to the default branch.
     */
    public int state;
    public static final int DETERMINATE = 1;
    public static final int BYTES = 2;
    /**
     * False means the next onProgressUpdate creates a new dialog for the current state, and the
     * default branch dismisses any earlier one first.
     */
    public boolean dialogShown;
    public int titleRes;
    public int messageRes;

    public ProgressDialogTask(int titleResId, int messageResId) {
        titleRes = titleResId;
        messageRes = messageResId;
    }

    /**
     * Both dialogs are dismissed, whichever mode was used last.
     */
    @Override
    public void onPostExecute(Result res) {
        dismissProgressDialog();
        dismissMessageDialog();
    }

    @Override
    public void onCancelled() {
        dismissProgressDialog();
        dismissMessageDialog();
    }

    /**
     * Unlike the other two show methods, a repeat call in determinate mode still publishes, which
     * resets progress to 0 and the max to silentPart on the existing dialog.
     */
    public final void showDeterminateProgress(long silentPart) {
        Activity activity = BaseApplication.get().getCurrentActivity();
        // With no current activity nothing changes, not even the mode.
        if (activity == null) {
            return;
        }
        if (!dialogShown || state != DETERMINATE) {
            state = DETERMINATE;
            dialogShown = false;
        }
        publishProgress(0l, silentPart);
        lastProgress = silentPart;
    }

    public final void showIndeterminateProgress() {
        Activity activity = BaseApplication.get().getCurrentActivity();
        if (activity == null) {
            return;
        }
        // A repeat call while the indeterminate dialog is up returns early.
        if (!dialogShown || state != 0) {
            state = 0;
            dialogShown = false;
        } else {
            return;
        }
        // A max of -1 makes onProgressUpdate set the bar indeterminate.
        publishProgress(0l, -1l);
        lastProgress = -1;
    }

    public final void showBytesProgress(long silentPart) {
        Activity activity = BaseApplication.get().getCurrentActivity();
        if (activity == null) {
            return;
        }
        if (!dialogShown || state != BYTES) {
            state = BYTES;
            dialogShown = false;
        } else {
            return;
        }
        publishProgress(0l, silentPart);
        lastProgress = silentPart;
    }

    /**
     * Sends the value with the last max: after showBytesProgress(5000), publishProgressValue(1200)
     * publishes (1200, 5000).
     */
    public final void publishProgressValue(long progress) {
        Activity activity = BaseApplication.get().getCurrentActivity();
        if (activity == null) {
            return;
        }
        publishProgress(progress, lastProgress);
    }

    @Override
    public final void onProgressUpdate(Long... values) {
        // Updates that arrive after cancellation are dropped.
        if (isCancelled()) {
            return;
        }
        switch (state) {
            case BYTES:
                if (!dialogShown) {
                    long max = values[1];
                    dismissMessageDialog();
                    // In bytes mode values[1] becomes the dialog's max, and the current message
                    // dialog is dismissed before the new one is built.
                    MegabytesProgressDialog progressDialog = new MegabytesProgressDialog(BaseApplication.get().requireCurrentActivity());
                    progressDialog.setTitle(titleRes);
                    if (message != null){
                        progressDialog.setMessage(message);
                    } else {
                        progressDialog.messageRes = messageRes;
                    }
                    progressDialog.setCancelable(true);
                    progressDialog.setOnCancelListener(this);
                    progressDialog.setCanceledOnTouchOutside(false);
                    progressDialog.max = max;
                    LongProgressBar progressBar = progressDialog.progressBar;
                    // The bar may be null here, so updateProgress runs only when it exists.
                    if (progressBar != null) {
                        progressBar.setMax(max);
                        progressDialog.updateProgress();
                    }

                    DialogUtils.showDialogSafely(progressDialog);
                    // If the dialog did not show, the task is cancelled without interruption.
                    if (!DialogUtils.isShowing(progressDialog)) {
                        cancel(false);
                    }

                    this.progressDialog = progressDialog;
                    dialogShown = true;
                }
                // Every update, including the first, writes the raw byte value to the bar.
                if (progressDialog != null) {
                    progressDialog.progressBar.setProgress(values[0]);
                    progressDialog.updateProgress();
                }
                break;
            default:
                if (!dialogShown) {
                    // State 0 gets an indeterminate dialog, kept in messageDialog.
                    if (state == 0){
                        dismissProgressDialog();
                        dismissMessageDialog();
                        String messageString = message != null ? message : BaseApplication.get().getString(messageRes);

                        app.dialog.MaterialProgressDialog progressDialog = new app.dialog.MaterialProgressDialog(BaseApplication.get().requireCurrentActivity());
                        progressDialog.setTitle(titleRes);
                        progressDialog.setMessage(messageString);
                        progressDialog.setCancelable(true);
                        progressDialog.setOnCancelListener(this);
                        progressDialog.setCanceledOnTouchOutside(false);
                        progressDialog.setIndeterminate(true);
                        progressDialog.progressStyle = 1;

                        app.util2.DialogUtils.showDialogSafely(progressDialog);
                        if(!app.util2.DialogUtils.isShowing(progressDialog)){
                            cancel(false);
                        }
                        messageDialog = progressDialog;

                        dialogShown = true;
                    } else {
                        dismissProgressDialog();
                        dismissMessageDialog();
                        app.dialog.MaterialProgressDialog progressDialog = new app.dialog.MaterialProgressDialog(BaseApplication.get().requireCurrentActivity());
                        progressDialog.setTitle(titleRes);
                        if (message == null)
                            progressDialog.setMessage(BaseApplication.get().getString(messageRes));
                        else
                            progressDialog.setMessage(message);
                        progressDialog.setCancelable(true);
                        progressDialog.setOnCancelListener(this);
                        progressDialog.progressStyle = 1;
                        messageDialog = progressDialog;
                        messageDialog.setCanceledOnTouchOutside(false);
                        messageDialog.sizeFormat = true;
                        messageDialog.progressFormat = "%1s / %2s";

                        app.util2.DialogUtils.showDialogSafely(messageDialog);
                        if (!app.util2.DialogUtils.isShowing(messageDialog)){
                            cancel(false);
                        }

                        dialogShown = true;
                    }
                }
                if (messageDialog != null) {
                    // A maximum of 0 or -1 switches the bar to indeterminate.
                    if (values[1] == 0l || values[1] == -1l) {
                        messageDialog.setIndeterminate(true);
                    } else {
                        ProgressBar progressBar = messageDialog.progressBar;
                        // Switched off only when the bar is currently indeterminate, read from the
                        // bar once it exists or from the pending flag before that.
                        if (progressBar != null ? progressBar.isIndeterminate() : messageDialog.pendingIndeterminate) {
                            messageDialog.setIndeterminate(false);
                        }
                        // Bytes are divided by 1024 with truncation to fit the int bar: a max of
                        // 5242880 and a progress of 1048576 become 5120 and 1024.
                        messageDialog.setMax((int) (values[1] / 1024l));
                        messageDialog.setProgress((int) (values[0] / 1024l));
                    }
                }
                break;
        }

    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Clears the reference to whichever dialog was cancelled so the dismiss methods skip it,
        // then cancels the task with interruption.
        if (dialog == messageDialog) {
            messageDialog = null;
        }

        if (dialog == progressDialog) {
            progressDialog = null;
        }
        cancel(true);
    }

    /**
     * A failed dismiss cancels the task, and the reference is cleared either way.
     */
    public final void dismissProgressDialog() {
        if (progressDialog != null) {
            try {
                progressDialog.dismiss();
            } catch (Throwable t) {
                cancel(false);
            }
            progressDialog = null;
        }
    }

    public final void dismissMessageDialog() {
        if (messageDialog != null) {
            try {
                messageDialog.dismiss();
            } catch (Throwable t) {
                cancel(false);
            }
            messageDialog = null;
        }
    }

    /**
     * Used only in BYTES mode; messageDialog serves both other modes.
     */
    public MegabytesProgressDialog progressDialog;
    public app.dialog.MaterialProgressDialog messageDialog;
}
