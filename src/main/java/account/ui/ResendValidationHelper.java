/*
 * Resends the account validation message and reports the outcome to the user.
 * resendVerificationEmail prefers the first unverified alias in the signed-in user's profile over
 * the one passed in, then asks ConnectManager to resend. The inner callback then dismisses the
 * optional dialog, shows a toast or a file-browser message on success, and maps errors to
 * messages. showUnvalidatedAccountDialog offers the resend as a button action and checks
 * connectivity first.
 */
package account.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import app.connect.ConnectLog;
import app.connect.NetworkActions;
import crashreport.ErrorDialogs;
import app.prefs.LoginEvent;
import app.network.NetworkUtils;
import app.remote.ApiResult;
import app.remote.ErrorCallback;
import com.fenlerel.android.BaseApplication;
import com.fenlerel.connect.client.connect.ConnectManager;
import com.fenlerel.connect.common.beans.Alias;
import com.fenlerel.connect.common.io.ApiErrorCode;
import com.fenlerel.connect.common.io.ApiException;
import com.fenlerel.libfilemng.FileBrowserActivity;
import com.fenlerel.libfilemng.fragment.chats.LoginCallback;
import com.fenlerel.login.LoginActivity;
import com.fenlerel.soldatra.R;

public final class ResendValidationHelper {
    public ConnectManager connectClient;

    public Context context;
    /**
     * This optional dialog is dismissed on success only if it is showing; it is null with the
     * two-argument constructor.
     */
    public Dialog dialog;

    public ResendValidationHelper(ConnectManager connectClient, Context context) {
        this(connectClient, context, null);
    }

    public ResendValidationHelper(ConnectManager connectClient, Context context, Dialog dialog) {
        this.connectClient = connectClient;
        this.context = context;
        this.dialog = dialog;
    }

    public final void resendVerificationEmail(String alias, boolean showSuccess, LoginEvent event) {
        // The first profile alias whose status is not Verified.yes replaces the argument, so a
        // profile with one verified and one unverified alias resends to the unverified one. Any
        // exception here, such as one from a missing user, keeps the passed alias.
        try {
            for (Alias entry : connectClient.getUser().getProfile().getAliases()) {
                if (entry.getStatus() != Alias.Verified.yes) {
                    alias = entry.getAlias();
                    break;
                }
            }
        } catch (Exception x) {
            // ignore
        }

        // With no alias from either source, an invalid-email toast is shown and no request is
        // sent.
        if (!TextUtils.isEmpty(alias)) {
            connectClient.resendValidation(
                    alias, new ResendVerificationCallback(showSuccess, event),
                    (connectClient.getUser() != null) ? 3 : 2);
        } else {
            SignUpDialog.showErrorToast(context, ApiErrorCode.invalidEmail);
        }
    }

    /**
     * The email argument is only a fallback, since resendVerificationEmail may swap in an
     * unverified profile alias.
     */
    public final void showUnvalidatedAccountDialog(final String email) {
        SignUpDialog.showDialog(context, context.getString(R.string.error_account_not_validated_3),
                R.string.resend_validation_btn_2, new Runnable() {
                    @Override
                    public void run() {
                        ConnectManager client = connectClient;
                        LoginActivity loginActivity = client.getLoginActivity();
                        // When offline, components are set up before the no-internet dialog is
                        // shown on the login activity.
                        if (!NetworkActions.isNetworkAvailable()) {
                            BaseApplication.get().setupComponents();
                            ErrorDialogs.showNoInternetDialog(loginActivity, null);
                        } else {
                            try {
                                // Asks for the success toast and passes no event, so no
                                // file-browser message follows.
                                resendVerificationEmail(email, true, null);
                            } catch (Throwable e) {
                                ConnectLog.log("error executing network action", e);
                            }
                        }
                    }
                });
    }

    /**
     * Holds the options for one request and reads the outer helper's context and dialog when the
     * result arrives.
     */
    private class ResendVerificationCallback implements ErrorCallback {
        private boolean showSuccess;
        private LoginEvent event;

        ResendVerificationCallback(boolean showSuccess, LoginEvent event) {
            this.showSuccess = showSuccess;
            this.event = event;
        }

        @Override
        public void onResult(ApiException exception, boolean networkError) {
            ApiErrorCode error = ApiResult.toErrorCode(exception);
            // A null error code is the success path.
            if (error == null) {
                // dismiss the dialog if it is opened
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }

                if (showSuccess) {
                    Toast.makeText(context, R.string.validation_resend_success_2_short, Toast.LENGTH_SHORT).show();
                }

                if (event != null) {
                    // The event must be a LoginCallback; any other LoginEvent type makes this cast
                    // throw.
                    LoginCallback loginCallback = (LoginCallback) event;
                    Activity parent = loginCallback.outer.fragment.getActivity();
                    if ((parent instanceof FileBrowserActivity) && !parent.isFinishing()) {
                        FileBrowserActivity fileBrowserActivity = (FileBrowserActivity) parent;
                        String message = BaseApplication.getStringWithArgs(R.string.verification_email_sent,
                                loginCallback.login.getEmail());
                        fileBrowserActivity.showMessage(message, null, null);
                    }
                }
            } else {
                // This is checked before networkError, so an already-validated account gets this
                // message on any kind of failure.
                if (error == ApiErrorCode.identityAlreadyValidated) {
                    SignUpDialog.showMessage(context, R.string.verification_already_passed);
                } else if (!networkError) {
                    // With an event, a missing or finishing activity shows nothing, and an offline
                    // device gets the no-internet dialog instead of the toast; network errors
                    // never reach this branch.
                    if (event != null) {
                        Activity activity = ((LoginCallback) event).outer.fragment.getActivity();
                        boolean handledNetwork = false;
                        if (activity == null || activity.isFinishing()) {
                            handledNetwork = true;
                        } else if (!NetworkUtils.isNetworkOnline()) {
                            ErrorDialogs.showNoInternetDialog(activity, null);
                            handledNetwork = true;
                        }

                        if (handledNetwork) {
                            return;
                        }
                    }
                    SignUpDialog.showErrorToast(context, error);
                }
            }
        }
    }
}
