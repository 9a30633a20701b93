/*
 * Coordinates the dialogs that a paste worker needs answered on the UI thread, using this object's
 * monitor as the meeting point. A worker holding the lock calls waitForDialog, which raises one of
 * the shown flags and waits. The UI builds the matching dialog, and onClick records the button and
 * the apply-for-all box, clears that flag and dialog reference, and calls notifyAll so the
 * worker's loop ends. restoreDialog rebuilds whichever dialog a flag still requests, and
 * finishPaste reports the outcome to the task's listener.
 */
package com.fenlerel.libfilemng.copypaste;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;
import androidx.annotation.WorkerThread;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import app.connect.login.FeatureFlags;
import app.filebrowser.actions.CopyPasteDismissListener;
import app.filebrowser.actions.PasswordDialog;
import app.dispatch.WaitAction;
import app.privovia.BaseTaskHandle;
import app.privovia.TaskNotifier;
import app.util2.DialogUtils;
import com.fenlerel.android.BaseApplication;
import com.fenlerel.android.ui.Debug;
import com.fenlerel.android.ui.StorageDialogHelper;
import com.fenlerel.android.ui.dialogs.LargeIconDialog;
import com.fenlerel.soldatra.R;
import filesource.FileEntry;

import java.util.Collections;
import java.util.List;
import java.util.Map;

public class PasteDialogController implements PasteConflictHandler, PasswordDialog.Callback2, DialogInterface.OnClickListener {

    /**
     * Builds the progress and storage-error dialogs that restoreDialog recreates.
     */
    public final StorageDialogHelper dialogHolder;

    @MainThread
    public PasteDialogController() {
        dialogHolder = new StorageDialogHelper();
    }

    public static final CharSequence overwriteMsg = BaseApplication.get().getText(R.string.overwrite_file_msg2);
    public static final CharSequence mergeFolderMsg = BaseApplication.get().getText(R.string.merge_folder_msg);
    /**
     * Upload size used for testing, read once in the static block from a feature flag. It is zero
     * when the flag is missing or is not a valid long, and PasteNode checks only whether it is
     * nonzero.
     */
    public static final long uploadLimitTest;
    /**
     * Replaced in order by the source and destination paths in buildMessage.
     */
    public static final String[] argPlaceholders = {"%1$s", "%2$s"};

    /**
     * Each flag sits in a one-element array, so waitForDialog can raise and poll any of them
     * through the same parameter while onClick clears it.
     */
    public final boolean[] mergeShown = new boolean[1];    // true while the merge dialog is requested
    public final boolean[] overwriteShown = new boolean[1];    // true while the overwrite dialog is requested
    /**
     * restoreDialog shows the notice dialog for this flag.
     */
    public final boolean[] noticeShown = new boolean[1];
    public final boolean[] errorShown = new boolean[1];    // true while the error dialog is requested
    public final boolean[] progressShown = new boolean[1];
    public final boolean[] extraShown = new boolean[1];
    /**
     * Also restored as the notice dialog, but only once every other flag is clear.
     */
    public final boolean[] pendingShown = new boolean[1];
    public LargeIconDialog progressDialog;
    public AlertDialog extraDialog;

    public AlertDialog errorDialog;
    /**
     * Text for whichever dialog is shown next; buildMessage sets it.
     */
    public CharSequence message = null;
    /**
     * Chooses between the three-button retry dialog and a single OK button.
     */
    public boolean canRetry = false;
    public int clickedButton; // button of the last click
    public boolean applyForAll; // state of the "apply for all" box at the last click on a merge/overwrite dialog

    public AlertDialog overwriteDialog;
    public AlertDialog mergeDialog;
    public TaskNotifier taskHost;
    public String pendingTag;

    /**
     * Dismisses a dialog only if it is showing, and swallows any Throwable, so no error reaches
     * the caller.
     */
    public  @MainThread static void dismissSafely(Dialog d) {
        try {
            if (d != null && d.isShowing()) {
                d.dismiss();
            }
        } catch (Throwable ignored) {
        }
    }

    static {
        // Falls back to zero when the flag is empty or cannot be parsed; for example, "abc" yields
        // zero.
        long size = 0;
        String value = FeatureFlags.getString("uploadLimitTestSize", null);
        if (!TextUtils.isEmpty(value)) {
            try {
                size = Long.parseLong(value);
            } catch (Throwable e) {
            }
        }
        uploadLimitTest = size;
    }

    /**
     * Builds the error dialog from message and canRetry. With canRetry it offers retry, cancel and
     * skip; otherwise it offers only OK. Every button goes to onClick, which recognises this
     * dialog by comparing it with errorDialog.
     */
    public final @UiThread void showErrorDialog(@NonNull AppCompatActivity activity) {
        AlertDialog.Builder adb = new AlertDialog.Builder(activity);
        adb.setTitle(BaseApplication.getStringById(R.string.error_dialog_title));
        // Not cancelable, so the user can leave only through a button, and that makes onClick run
        // and wake the worker.
        adb.setCancelable(false);
        if (canRetry) {
            adb.setPositiveButton(BaseApplication.getStringById(R.string.retry), this);
            adb.setNegativeButton(BaseApplication.getStringById(R.string.cancel), this);
            adb.setNeutralButton(BaseApplication.getStringById(R.string.btn_skip), this);
        } else {
            adb.setPositiveButton(BaseApplication.getStringById(R.string.ok), this);
        }
        adb.setMessage(message);
        errorDialog = adb.create();
        DialogUtils.showDialog(errorDialog);
    }

    /**
     * Shows the folder merge question with merge, duplicate and skip on the positive, neutral and
     * negative buttons, the same mapping OverwriteType uses.
     */
    public final @UiThread void showMergeDialog(@NonNull AppCompatActivity activity) {
        AlertDialog.Builder adb = new AlertDialog.Builder(activity);
        LayoutInflater li = LayoutInflater.from(adb.getContext());
        @SuppressLint("InflateParams") View view = li.inflate(R.layout.ask_overwrite, null);
        adb.setTitle(R.string.btn_merge);
        adb.setView(view);
        adb.setCancelable(false);
        adb.setPositiveButton(BaseApplication.getStringById(R.string.btn_merge), this);
        adb.setNeutralButton(BaseApplication.getStringById(R.string.btn_duplicate), this);
        adb.setNegativeButton(BaseApplication.getStringById(R.string.btn_skip), this);
        mergeDialog = adb.create();
        DialogUtils.showDialog(mergeDialog);
        // The views are looked up after showing because the dialog installs its content then;
        // called earlier, findViewById could return null.
        TextView tv = mergeDialog.findViewById(R.id.ask_message);
        tv.setText(message);
        CheckBox cb = mergeDialog.findViewById(R.id.apply_for_all);
        cb.setText(R.string.apply_for_all_folders);
    }

    /**
     * Uses the same layout as the merge dialog, but with the overwrite title and button and a
     * different apply-for-all label.
     */
    public final @UiThread void showOverwriteDialog(@NonNull AppCompatActivity activity) {
        AlertDialog.Builder adb = new AlertDialog.Builder(activity);
        LayoutInflater li = LayoutInflater.from(activity);
        @SuppressLint("InflateParams") View view = li.inflate(R.layout.ask_overwrite, null);
        adb.setView(view);
        adb.setTitle(BaseApplication.getStringById(R.string.btn_overwrite));
        adb.setCancelable(false);
        adb.setPositiveButton(BaseApplication.getStringById(R.string.btn_overwrite), this);
        adb.setNeutralButton(BaseApplication.getStringById(R.string.btn_duplicate), this);
        adb.setNegativeButton(BaseApplication.getStringById(R.string.btn_skip), this);

        overwriteDialog = adb.create();
        DialogUtils.showDialog(overwriteDialog);
        TextView tv = overwriteDialog.findViewById(R.id.ask_message);
        tv.setText(message);
        CheckBox cb = overwriteDialog.findViewById(R.id.apply_for_all);
        cb.setText(R.string.apply_for_all);
    }

    /**
     * Shows message in a PasswordDialog with no title or prompt. Its dismissal is handled by
     * CopyPasteDismissListener rather than by onClick.
     */
    public final @UiThread void showNoticeDialog(@NonNull AppCompatActivity activity) {
        CharSequence msg = message;
        PasswordDialog passwordDialog = new PasswordDialog(activity);
        passwordDialog.message = msg;
        passwordDialog.title = null;
        passwordDialog.prompt = null;
        passwordDialog.hideMessage = false;
        passwordDialog.setOnDismissListener(new CopyPasteDismissListener(this));
        DialogUtils.showDialog(passwordDialog);
    }

    @Override
    public @UiThread synchronized void onDialogStateChanged() {
        if ((overwriteDialog != null && overwriteShown[0]) || (mergeDialog != null && mergeShown[0]) || (errorDialog != null && errorShown[0]) || (progressDialog != null && progressShown[0]) || (extraDialog != null && extraShown[0])) {
            notifyAll();
        }
    }

    @MainThread
    public final void finishPaste(boolean cancelled, @NonNull List<FileEntry> toDeselect, @NonNull Map<Uri, FileEntry> accumulator, @Nullable PasteArgs args) {
        PrivoViaManager.OpType opType = PrivoViaManager.OpType.Paste;
        PasteResultListener l = (PasteResultListener) ((BaseTaskHandle) taskHost).finishTask();
       if (l == null)
            return;
        if (cancelled) {
            l.onPasteFinished(opType, PrivoViaManager.OpResult.Cancelled, toDeselect, args, null);
            return;
        }
        // A NullPointerException here, for example from a null list or map at run time, is
        // asserted and replaced by an empty list so that the success report still goes out.
        try {
            toDeselect.addAll(accumulator.values());
        } catch (NullPointerException e) {
            Debug.assertCause(e); // fall back to an empty list
            toDeselect = Collections.emptyList();
        }
        l.onPasteFinished(opType, PrivoViaManager.OpResult.Success, toDeselect, args, null);
    }


    /**
     * Builds the error text and sets canRetry. If either path is empty, the text is just
     * errorMessage and retry is off. Otherwise a title holding both paths comes first, then a
     * blank line, then errorMessage. For example, the template "Cannot copy %1$s to %2$s" with src
     * a and dst b gives "Cannot copy a to b".
     */
    public final CharSequence buildMessage(@NonNull PasteTask task, @NonNull String errorMessage, boolean isDirectory, @NonNull String src, @NonNull String dst) {
        SpannableStringBuilder message = new SpannableStringBuilder();
        if (TextUtils.isEmpty(src) || TextUtils.isEmpty(dst)) {
            canRetry = false;
        } else {
            CharSequence errorTitle;
            if (isDirectory) {
                // The title template is cached on the task, in label for folders and caption for
                // files, so it is loaded at most once per task.
                if (task.label == null) {
                    task.label = BaseApplication.get().getText(R.string.dir_paste_error);
                }
                errorTitle = task.label;
            } else {
                if (task.caption == null) {
                    task.caption = BaseApplication.get().getText(R.string.file_paste_error_dir);
                }
                errorTitle = task.caption;
            }
            message.append(TextUtils.replace(errorTitle, argPlaceholders, new CharSequence[]{src, dst}));
            message.append("\n\n");
            canRetry = true;
        }
        message.append(errorMessage);
        this.message = message;
        return message;
    }

    @Override
    public boolean handleConflicts(@NonNull PasteTask task, @NonNull List<FileEntry> toSkip) {
        return false;
    }

    @UiThread
    public synchronized void restoreDialog(@NonNull AppCompatActivity activity) {
        if (overwriteShown[0]) {
            showOverwriteDialog(activity);
        } else if (mergeShown[0]) {
            showMergeDialog(activity);
        } else if (errorShown[0]) {
            showErrorDialog(activity);
        } else if (noticeShown[0]) {
            showNoticeDialog(activity);
        } else if (progressShown[0]) {
            // The new progress and storage-error dialogs are stored so that onClick can recognise
            // them by identity.
            progressDialog = (LargeIconDialog) dialogHolder.createUpgradeDialog(activity, this);
        } else if (extraShown[0]) {
            extraDialog = (AlertDialog) dialogHolder.createStorageErrorDialog(activity, this);
        } else if (pendingShown[0]) {
            showNoticeDialog(activity);
        } else {
            Debug.assertNow();
        }
    }

    @WorkerThread
    public final void waitForDialog(@NonNull PasteTask task, boolean[] state) {
        Debug.assertTrue(Thread.holdsLock(this));
        state[0] = true;
        BaseTaskHandle t = (BaseTaskHandle) taskHost;
        synchronized (t) {
            try {
                // Releases the task's wake lock while waiting for the user, and swallows any error
                // from the release.
                t.wakeLock.release();
            } catch (Throwable ignore) {
            }
        }
        try {
            do {
                // Each pass posts a notification whose action refers back to this controller, then
                // waits. Wakeups for other dialogs, or spurious ones, loop again until state[0] is
                // false.
                final WaitAction putPending = new WaitAction(this);
                taskHost.showNotification(putPending, null, null, null);
                try {
                    wait();
                } catch (InterruptedException ignored) {
                }
                // A cancelled task leaves the wait by throwing, and the finally block still
                // resumes the task.
                if (task.isCancelled()) {
                    throw new RuntimeException();
                }
            } while (state[0]);
        } finally {
            ((BaseTaskHandle) taskHost).resumeTask();
        }
    }

    @Override
    public @UiThread synchronized void onClick(DialogInterface dialog, int which) {
        clickedButton = which;

        boolean mo = dialog == overwriteDialog;
        if (mo || dialog == mergeDialog) {
            // The box is read only for the overwrite and merge dialogs, which are the only ones
            // that inflate it; clicks on the other dialogs leave the previous value.
            applyForAll = ((CheckBox)((AlertDialog) dialog).findViewById(R.id.apply_for_all)).isChecked();
            if (mo) {
                overwriteDialog = null;
                overwriteShown[0] = false;
            } else {
                mergeDialog = null;
                mergeShown[0] = false;
            }
        } else if (dialog == errorDialog) {
            errorDialog = null;
            errorShown[0] = false;
        } else if (dialog == progressDialog) {
            progressDialog = null;
            progressShown[0] = false;
        } else if (dialog == extraDialog) {
            extraDialog = null;
            extraShown[0] = false;
        } else {
            Debug.assertNow();
        }
        notifyAll();
    }
}
