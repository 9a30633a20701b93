/*
 * Gates an action behind two checks: the network must be online and no app update may be required.
 * When offline, run() shows a retry/cancel connectivity dialog with itself as the retry action, so
 * pressing Retry repeats both checks. When an update is needed, it shows a non-cancelable update
 * dialog whose buttons go to a kind 0 VaultDialogListener. Otherwise it runs the wrapped action.
 * The nested ConnectivityDialogs builds both dialogs and is also reachable through the static
 * showConnectivityError.
 */
package app.convert;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.fenlerel.soldatra.R;

import java.util.concurrent.ExecutorService;

import app.network.NetworkUtils;
import app.util2.DialogUtils;
import kotlin.jvm.internal.Intrinsics;
import update.UpdateHelper;

public final class ConnectivityCheckRunnable implements Runnable {
    public static final ConnectivityDialogs Companion = new ConnectivityDialogs();
    public final Runnable action;
    public final AppCompatActivity activity;
    /**
     * The constructor sets this false; when it is true, declining the update in the kind 0
     * VaultDialogListener finishes the activity.
     */
    public boolean connectivityChecked;

    public ConnectivityCheckRunnable(Runnable action, AppCompatActivity activity) {
        Intrinsics.checkNotNullParameter(activity, "activity");
        this.action = action;
        this.activity = activity;
        this.connectivityChecked = false;
    }

    /**
     * Static entry point that forwards to the shared ConnectivityDialogs instance; a null onRetry
     * or onCancel makes that button only close the dialog.
     */
    public static final void showConnectivityError(Activity activity, Runnable onRetry, Runnable onCancel) {
        Companion.showConnectivityError(activity, onRetry, onCancel);
    }

    @Override
    public void run() {
        ExecutorService executor = DialogUtils.executor;
        boolean isNetworkOnline = NetworkUtils.isNetworkOnline();
        if (!isNetworkOnline) {
            // Retry runs this check again; cancelling only closes the dialog.
            Companion.showConnectivityError(this.activity, this, null);
        } else if (UpdateHelper.isUpdateNeeded()) {
            // Both update buttons share this listener, which tells them apart by its which
            // argument; positive passes the activity and this runnable to UpdateHelper.update.
            Companion.createUpdateDialog(this.activity, new VaultDialogListener(this, 0));
        } else {
            this.action.run();
        }
    }

    public static final class ConnectivityDialogs {
        /**
         * Builds and immediately shows a non-cancelable dialog, so back or an outside tap cannot
         * dismiss it and the user must pick Update or Cancel; the shown dialog is returned.
         */
        public final AlertDialog createUpdateDialog(Context context, DialogInterface.OnClickListener
                listener) {
            Intrinsics.checkNotNullParameter(context, "context");

            AlertDialog build = new AlertDialog.Builder(context)
                    .setPositiveButton(R.string.button_update, listener)
                    .setNegativeButton(R.string.cancel, listener)
                    .setMessage(R.string.fc_network_warning_convert_files)
                    .setCancelable(false)
                    .show();
            Intrinsics.checkNotNullExpressionValue(build, "Builder(context)\n       \u2026                  .show()");
            return build;
        }

        /**
         * Builds the offline dialog and hands it to DialogUtils.showDialog instead of showing it
         * directly; the Cancel button and cancelling by back or outside tap both go through a kind
         * 1 ConverterCancelListener, so onCancel runs in either case.
         */
        public final void showConnectivityError(Activity activity, Runnable onRetry, Runnable onCancel) {
            Intrinsics.checkNotNullParameter(activity, "activity");
            AlertDialog create = new AlertDialog.Builder(activity)
                    .setPositiveButton(R.string.retry, new RunnableDialogListener(onRetry))
                    .setNegativeButton(R.string.cancel, new ConverterCancelListener(onCancel, 1))
                    .setMessage(R.string.fc_convert_files_error_connectivity_required)
                    .setTitle(R.string.no_internet_connection_title)
                    .setCancelable(true)
                    .setOnCancelListener(new ConverterCancelListener(onCancel, 1))
                    .create();
            Intrinsics.checkNotNullExpressionValue(create, "Builder(activity)\n      \u2026                .create()");
            DialogUtils.showDialog(create);
        }
    }
}
