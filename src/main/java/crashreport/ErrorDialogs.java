package crashreport;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import app.util2.DialogUtils;

import com.fenlerel.android.BaseApplication;
import com.fenlerel.connect.common.io.ApiErrorCode;
import com.fenlerel.connect.common.io.ApiException;
import com.fenlerel.office.exceptions.PasswordInvalidException;
import com.fenlerel.office.filesList.FileAlreadyExistsException;
import com.fenlerel.soldatra.R;

import java.io.IOException;
import java.util.zip.ZipException;

/**
 * The error dialogs and messages of the app: no network, an error of a throwable or API error
 * code, a plain message, and the crash report prompt.
 */
public final class ErrorDialogs {

    /** An activity told before it finishes because of an error. */
    public interface ErrorListener {
        void onError();
    }

    /** Supplies the state written into a crash report. */
    public interface ReportStateProvider {
        String getReportState();
    }

    /**
     * Closes the crash report prompt: the context is told of the error and finished.
     */
    public static final class ReportCallback implements DialogInterface.OnDismissListener {
        public final Context context;

        public ReportCallback(Context context) {
            this.context = context;
        }

        @Override
        public void onDismiss(DialogInterface dialog) {
            new ErrorFinisher(context).run();
        }
    }

    // ---------------------------------------------------------------------------------------
    // messages

    /** The user message of an API error code, or the fallback when the code has none. */
    @Nullable
    public static String getErrorMessage(@Nullable ApiErrorCode code, @Nullable String fallback) {
        int id = messageOf(code);
        return id != 0 ? BaseApplication.getStringById(id) : fallback;
    }

    public static int messageOf(@Nullable ApiErrorCode code) {
        if (code == null) {
            return 0;
        }
        switch (code) {
            case serverError:
                return R.string.server_error_msg;
            case accountAlreadyExists:
            case identityAlreadyExists:
                return R.string.error_account_already_exists;
            case accountNotFound:
            case identityNotFound:
                return R.string.error_account_not_exist;
            case passwordDoesNotMatch:
                return R.string.error_password_mismatch;
            case identityNotValidatedYet:
                return R.string.error_account_not_validated_3;
            case faeNoWriteAccess:
                return R.string.error_no_write_permission;
            case faeOutOfStorage:
                return R.string.pending_file_error_not_enough_space_v2;
            case downloadQuotaExceeded:
                return R.string.daily_download_quota_exceeded_error_message;
            default:
                return 0;
        }
    }

    /**
     * The message for a throwable: the message of its API error code, the text of a Message, a
     * taken name, a damaged file for an archive that can't be read, no network for other I/O
     * errors, else its own message, else the fallback (else "unknown error").
     */
    public static String getErrorMessage(@Nullable Throwable t, @Nullable String what, @Nullable String fallback) {
        ApiException api = getApiException(t);
        if (api != null) {
            String msg = getErrorMessage(api.getApiErrorCode(), null);
            if (msg != null) {
                return msg;
            }
        }
        for (Throwable e = t; e != null; e = e.getCause() == e ? null : e.getCause()) {
            if (e instanceof PasswordInvalidException) {
                return BaseApplication.getStringById(R.string.archive_password_error);
            }
            // a Message carries the text meant for the user
            if (e instanceof com.fenlerel.office.exceptions.Message && e.getMessage() != null) {
                return e.getMessage();
            }
            if (e instanceof FileAlreadyExistsException) {
                return BaseApplication.getStringById(((FileAlreadyExistsException) e).isDirectory
                        ? R.string.folder_already_exists : R.string.file_already_exists);
            }
            // the zip reader wraps "not a zip archive" in a plain IOException
            if (e instanceof ZipException || e.getCause() instanceof ZipException) {
                return BaseApplication.getStringById(R.string.error_file_was_corrupted);
            }
            if (e instanceof IOException) {
                return BaseApplication.getStringById(R.string.error_no_network);
            }
        }
        if (t != null && t.getLocalizedMessage() != null) {
            return what != null ? what + ": " + t.getLocalizedMessage() : t.getLocalizedMessage();
        }
        return fallback != null ? fallback : BaseApplication.getStringById(R.string.error_unknown);
    }

    public static String getMessage(@Nullable Throwable t, @Nullable String what, @Nullable String fallback) {
        return getErrorMessage(t, what, fallback);
    }

    /** The ApiException the throwable is, or is caused by; null if none. */
    @Nullable
    public static ApiException getApiException(@Nullable Throwable t) {
        for (Throwable e = t; e != null; e = e.getCause() == e ? null : e.getCause()) {
            if (e instanceof ApiException) {
                return (ApiException) e;
            }
        }
        return null;
    }

    /** Throws the throwable as it is, checked or not. */
    public static RuntimeException rethrow(Throwable t) {
        ErrorDialogs.<RuntimeException>throwAs(t);
        return null;
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> void throwAs(Throwable t) throws T {
        throw (T) t;
    }

    // ---------------------------------------------------------------------------------------
    // reports to the user (a toast, from any thread)

    public static void report(@Nullable Throwable t) {
        BaseApplication.showLongToast(getErrorMessage(t, null, null));
    }

    public static void reportError(@Nullable Throwable t) {
        report(t);
    }

    public static void reportCause(@Nullable Throwable t) {
        report(t);
    }

    public static void reportApiError(@Nullable Throwable t) {
        report(t);
    }

    // ---------------------------------------------------------------------------------------
    // dialogs

    public static void showMessage(@Nullable Activity activity, String message,
                                   @Nullable DialogInterface.OnDismissListener onDismiss) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setMessage(message)
                .setPositiveButton(R.string.ok, null)
                .create();
        if (onDismiss != null) {
            dialog.setOnDismissListener(onDismiss);
        }
        DialogUtils.showDialog(dialog);
    }

    public static void showMessage(@Nullable Activity activity, String message) {
        showMessage(activity, message, null);
    }

    public static void showError(@Nullable Activity activity, @Nullable Throwable t,
                                 @Nullable DialogInterface.OnDismissListener onDismiss) {
        showMessage(activity, getErrorMessage(t, null, null), onDismiss);
    }

    public static void showErrorDialog(@Nullable Activity activity, @Nullable Throwable t,
                                       @Nullable DialogInterface.OnDismissListener onDismiss) {
        showError(activity, t, onDismiss);
    }

    /** The "no network" dialog. */
    public static void showNetworkError(@Nullable Activity activity, @Nullable DialogInterface.OnDismissListener onDismiss) {
        showMessage(activity, BaseApplication.getStringById(R.string.error_no_network), onDismiss);
    }

    public static void show(@Nullable Activity activity, @Nullable DialogInterface.OnDismissListener onDismiss) {
        showNetworkError(activity, onDismiss);
    }

    public static void showNoNetwork(@Nullable Activity activity, @Nullable DialogInterface.OnDismissListener onDismiss) {
        showNetworkError(activity, onDismiss);
    }

    public static void showNoNetworkDialog(@Nullable Activity activity, @Nullable DialogInterface.OnDismissListener onDismiss) {
        showNetworkError(activity, onDismiss);
    }

    public static void showNoNetworkError(@Nullable Activity activity, @Nullable DialogInterface.OnDismissListener onDismiss) {
        showNetworkError(activity, onDismiss);
    }

    public static void showNoInternetDialog(@Nullable Activity activity, @Nullable DialogInterface.OnDismissListener onDismiss) {
        showNetworkError(activity, onDismiss);
    }

    public static void showNoInternetError(@Nullable Activity activity, @Nullable DialogInterface.OnDismissListener onDismiss) {
        showNetworkError(activity, onDismiss);
    }

    /**
     * The crash report prompt: what went wrong, with a button that shows the details and then
     * sends the report (ReportClickListener). Closing it runs the callback.
     */
    public static void showReportDialog(Activity activity, DialogInterface.OnDismissListener callback,
                                        CrashReportData reportData) {
        TextView details = new TextView(activity);
        details.setId(R.id.detailsText);
        details.setVisibility(View.GONE);
        int pad = Math.round(24 * activity.getResources().getDisplayMetrics().density);
        details.setPadding(pad, 0, pad, 0);
        final ReportClickListener listener = new ReportClickListener(activity, reportData);
        final AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle(R.string.error_dialog_title)
                .setMessage(R.string.error_occurred)
                .setView(details)
                .setPositiveButton(R.string.ok, null)
                .setNeutralButton(R.string.details, null)
                .create();
        dialog.setOnDismissListener(callback);
        dialog.setOnShowListener(d -> {
            Button button = dialog.getButton(DialogInterface.BUTTON_NEUTRAL);
            if (button != null) {
                // the listener keeps the dialog open while it steps through its states
                button.setOnClickListener(listener);
            }
        });
        DialogUtils.showDialog(dialog);
    }
}
