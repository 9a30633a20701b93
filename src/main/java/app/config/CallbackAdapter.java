/*
 * Routes callbacks from several unrelated listener interfaces to one wrapped receiver. The
 * receiver is held in target, and each callback casts it to the one type that callback expects, so
 * an adapter must be built with a target that matches the callbacks it will get, or the cast
 * throws ClassCastException. The type field is read only by onReceive, where 4 selects the
 * preferences fragment path and any other value the bottom picker path. The adapter keeps no other
 * state.
 */
package app.config;

import android.content.Intent;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.firebase.perf.config.RemoteConfigManager;
import com.fenlerel.android.SmsRetrieverReceiver;
import com.fenlerel.android.ui.Debug;
import com.fenlerel.connect.common.io.ApiErrorCode;
import com.fenlerel.connect.common.io.ApiException;
import com.fenlerel.files.BackupSettingsFragment;
import com.fenlerel.libfilemng.PreferencesFragment;
import com.fenlerel.soldatra.R;

import account.ui.SignUpDialog;
import account.ui.SmsVerificationDialog;

import app.auth.google.GoogleDriveAuth;
import app.credential.AccountSelectionListener;
import app.credential.CredentialState;
import app.credential.OAuthFlow;
import app.popup.BottomPickerActivity;
import app.prefs.OnDoneListener;
import app.remote.ApiResult;
import app.remote.ErrorCallback;
import app.util.IntentReceiver;

import org.jsoup.helper.Consumer;
import org.jsoup.nodes.Element;
import org.jsoup.nodes.Node;
import org.jsoup.select.NodeVisitor;

public final class CallbackAdapter implements NodeVisitor, OnFailureListener, ErrorCallback,
        OnDoneListener, OAuthFlow.OAuthCallback, IntentReceiver, GoogleDriveAuth.AuthToken {
    public final int type;

    public final Object target;

    /**
     * Both fields are final, so one adapter stays bound to one receiver and one type for its whole
     * life.
     */
    public CallbackAdapter(Object target, int type) {
        this.type = type;
        this.target = target;
    }

    @Override
    public void head(Node node, int depth) {
        // The cast is redone on each visited node; nodes that are not Elements, such as text or
        // comment nodes, are skipped without reaching the consumer.
        Consumer<Element> consumer = (Consumer<Element>) target;
        if (node instanceof Element) {
            consumer.accept((Element) node);
        }
    }

    @Override
    public void onFailure(Exception e) {
        ((RemoteConfigManager) target).onFetchFailure(e);
    }
    @Override
    public void onResult(ApiException apiException, boolean ok) {
        SmsVerificationDialog dialog = (SmsVerificationDialog) target;
        // The code may be null; the null case falls through to the third branch below.
        ApiErrorCode code = ApiResult.toErrorCode(apiException);
        // Pending verification means the SMS was sent. Restart the resend countdown, record the
        // send time and verification state and listen for the incoming message.
        if (code == ApiErrorCode.pendingVerification) {
            dialog.startCountdown(241);
            SignUpDialog.saveSendSmsTime();
            SmsRetrieverReceiver.requestSmsRetrieval();
            SignUpDialog.storeVerificationState(apiException, dialog.getVerificationType());
            Toast.makeText(dialog.getContext(), R.string.sms_sent, Toast.LENGTH_LONG).show();
        } else if (code != null && code.in(ApiErrorCode.tooManyResendValidationRequests,
                ApiErrorCode.tooManyResetPasswordRequests, ApiErrorCode.tooManyResetPasswordAttempts)) {
            // Any of the three rate-limit codes gets the same single message.
            dialog.showMessageRes(R.string.too_many_validation_request);
        } else if (code != ApiErrorCode.phoneWrongCountryCode && code != ApiErrorCode.phoneMissingCodeOrWrongFormat) {
            // An error is shown only when the call failed and the identity was not already
            // validated, so ok=false with a null code still calls showApiError(null).
            if (!ok && code != ApiErrorCode.identityAlreadyValidated) {
                dialog.showApiError(code);
            }
        } else {
            // Only phoneWrongCountryCode and phoneMissingCodeOrWrongFormat end up here.
            dialog.showMessageRes(R.string.invalid_country_code_msg);
        }
    }

    /**
     * A received code is handed to the waiting listener once, and the listener is then cleared so
     * a later code is not delivered again; with no listener the code is dropped.
     */
    @Override
    public void onResult(String authCode, Exception ex) {
        CredentialState state = (CredentialState) target;
        String message = null;
        if (authCode != null) {
            AccountSelectionListener listener = state.accountCallback;
            if (listener != null) {
                listener.onAuthorizationCodeReceived(authCode);
                state.accountCallback = null;
            }
        } else {
            // With neither a code nor an exception, the failure is reported with a null message.
            if (ex != null) {
                message = ex.getLocalizedMessage();
            } else {
                Debug.wtf();
            }
            state.notifyAccountSelectionFailed(message);
        }
    }

    /**
     * The account dialog that the backup switch opened was closed without signing in, so the
     * switch goes back off.
     */
    @Override
    public void onDone() {
        ((BackupSettingsFragment) target).uncheckBackupToggle();
    }
    /**
     * Type 4 pops the preferences screen only when both extras are present; every other type
     * dismisses the picker when either one is present.
     */
    @Override
    public void onReceive(Intent intent) {
        switch (type) {
            case 4: {
                Fragment fragment = (PreferencesFragment) target;
                boolean hasOldAccount = intent.getStringExtra("com.fenlerel.login.OLD_ACCOUNT_ID") != null;
                boolean isOriginAuto = intent.getBooleanExtra("com.fenlerel.login.IS_ORIGIN_AUTO", false);
                if (hasOldAccount && isOriginAuto) {
                    FragmentManager fragmentManager = fragment.getFragmentManager();
                    // getFragmentManager returns null for a fragment that is not attached, and in
                    // that case nothing is popped.
                    if (fragmentManager != null) {
                        fragmentManager.popBackStack();
                    }
                }
                return;
            }
            default: {
                BottomPickerActivity activity = (BottomPickerActivity) target;
                if (intent.getStringExtra("com.fenlerel.login.OLD_ACCOUNT_ID") != null
                        || intent.getBooleanExtra("com.fenlerel.login.IS_ORIGIN_AUTO", false)) {
                    // The picker was opened for the previous account: it is cancelled.
                    activity.dismissPicker();
                }
                return;
            }
        }
    }
}
