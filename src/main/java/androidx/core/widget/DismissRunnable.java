/*
 * Runs one of several small UI actions, chosen by kind and applied to target: hiding a progress
 * bar, closing a sign-up dialog, resending an SMS validation code, reporting a missing file and
 * closing the converter screen, refreshing a resumed fragment, finishing a picker activity, or
 * dismissing a share picker. run() casts target to the type its case expects, so the constructor
 * arguments must match, or running it throws ClassCastException. Both fields are final, so an
 * instance does the same work each time it runs.
 */
package androidx.core.widget;

import android.app.Activity;
import android.text.TextUtils;
import android.widget.Toast;


import com.fenlerel.fc_common.converter.ConverterActivity;
import com.fenlerel.libfilemng.fragment.base.BasicBrivaRia;
import com.fenlerel.soldatra.R;
import com.fenlerel.office.chat.fragment.OfficeShareFragment;
import com.fenlerel.share.ShareOptionsBottomPickerDialogFragment;

import crashreport.ErrorDialogs;

import java.util.Objects;

import app.config.CallbackAdapter;

import org.apache.commons.validator.routines.EmailValidator;

import account.ui.SignUpDialog;
import app.connect.ConnectLog;
import app.connect.NetworkActions;
import account.ui.SmsVerificationDialog;
import app.popup.IntentPickerActivity;

/**
 * Posted action; {@code kind} selects which piece of work runs on {@code target}.
 */
public final class DismissRunnable implements Runnable {
    /**
     * Values 0 to 3 and 5 to 7 select a case (the backup-folders refresh kind of another build,
     * which nothing here constructs, is gone). Anything else dismisses a
     * ShareOptionsBottomPickerDialogFragment.
     */
    public final int kind;
    public final Object target;

    @Override
    public final void run() {
        // Each case returns at its end, so exactly one branch runs per call.
        switch (kind) {
            case 0:
                ((ContentLoadingProgressBar) target).hide();
                return;
            case 1:
                {
                    SignUpDialog dialog = (SignUpDialog) target;
                    EmailValidator validator = SignUpDialog.emailValidator;
                    dialog.completeAndDismiss();
                    return;
                }
            case 2:
                {
                    SmsVerificationDialog dialog = (SmsVerificationDialog) target;
                    int initialValue = SmsVerificationDialog.INITIAL_VALUE;
                    // The activity is looked up before the network check because the error dialog
                    // needs it as its host.
                    Activity activity = dialog.getConnectActivity();
                    // With no network, components are set up and a network error dialog is shown,
                    // and no resend is tried.
                    if (!NetworkActions.isNetworkAvailable()) {
                        com.fenlerel.android.BaseApplication.get().setupComponents();
                        ErrorDialogs.showNetworkError(activity, null);
                    } else {
                        try {
                            // While dialog.sending is true the resend is skipped, so this action
                            // does not start a second request.
                            if (!dialog.sending) {
                                dialog.connectClient.resendValidation(dialog.phoneNumber, new CallbackAdapter(dialog, 1), dialog.getVerificationType());
                            }
                        } catch (Throwable e1) {
                            // Any Throwable from the resend is logged and swallowed, so it does
                            // not propagate out of run().
                            ConnectLog.log("error executing network action", e1);
                        }
                    }
                    return;
                }
            case 3:
                {
                    ConverterActivity.FileListLoader loader = (ConverterActivity.FileListLoader) target;
                    // A null target passes the cast, so it is caught here with
                    // NullPointerException before any UI work.
                    Objects.requireNonNull(loader);
                    com.fenlerel.android.BaseApplication app = com.fenlerel.android.BaseApplication.get();
                    ConverterActivity activity = loader.activity;
                    // The toast uses the application context, not the activity, which is finished
                    // right after.
                    Toast.makeText(app,
                            activity.getString(R.string.file_not_found,
                            TextUtils.isEmpty(activity.convertedFileName) ? "" : activity.convertedFileName), Toast.LENGTH_SHORT).show();
                    activity.finish();
                    return;
                }
            case 5:
                {
                    BasicBrivaRia fragment = (BasicBrivaRia) target;
                    // A fragment that is no longer resumed when this runs skips the refresh.
                    if (fragment.isResumed()) {
                        fragment.onRefreshView();
                    }
                    return;
                }
            case 6:
                {
                    OfficeShareFragment fragment = (OfficeShareFragment) target;
                    Objects.requireNonNull(fragment);
                    return;
                }
            case 7:
                {
                    IntentPickerActivity activity = (IntentPickerActivity) target;
                    int defaultCode = IntentPickerActivity.DEFAULT_CODE;
                    activity.finish();
                    return;
                }
            default:
                ((ShareOptionsBottomPickerDialogFragment) target).dismiss();
                return;
        }
    }

    /**
     * kind is not checked, so any value outside the listed cases reaches the default dismissal.
     */
    public DismissRunnable(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }
}
