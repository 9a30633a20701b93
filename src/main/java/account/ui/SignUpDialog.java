/*
 * Shared base for the account dialogs. It stores and reads sign-up values in one preferences file,
 * validates emails and phone numbers, and shows message and error alerts. showNextDialog shows a
 * new dialog and shortly after dismisses every dialog in the current chain except the root, while
 * dismissChain closes the root as well. Reset errors pass through handleResetError, which
 * subclasses extend. Verification state taken from an API error is kept as an expiry time plus a
 * request type.
 */
package account.ui;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;

import app.connect.ConnectLog;
import app.connect.login.FeatureFlags;
import app.remote.ApiResult;
import app.util2.DialogUtils;
import com.fenlerel.android.BaseApplication;
import com.fenlerel.android.ui.Debug;
import com.fenlerel.connect.client.connect.ConnectManager;
import com.fenlerel.connect.common.io.ApiErrorCode;
import com.fenlerel.connect.common.io.ApiException;
import com.fenlerel.libfilemng.FileBrowserActivity;
import com.fenlerel.login.LoginSession;
import com.fenlerel.soldatra.R;
import prefs.PrefsStore;

import org.apache.commons.validator.routines.EmailValidator;

/**
 * Base for the account dialogs. Dialogs chain through parentDialog. Entered values are kept in the
 * lastEnteredData preferences, the password in memory only, so later dialogs in the chain can read
 * them.
 */
public class SignUpDialog extends BaseConnectDialog {

    /**
     * One shared validator instance backs every isEmail check.
     */
    public static EmailValidator emailValidator = EmailValidator.getInstance();
    /**
     * Previous dialog in the chain, null for the root. getRootDialog, dismissChain and
     * dismissParent all walk it.
     */
    public SignUpDialog parentDialog;
    /**
     * Written to the log each time the dialog is shown.
     */
    public String trackingName;
    /**
     * Source of the login activity, the login provider, the sign-in state and the login callback
     * used throughout.
     */
    public ConnectManager connectClient;

    public SignUpDialog(ConnectManager connectClient, String trackingName, int titleId, boolean progress, SignUpDialog parentDialog) {
        super(connectClient.getLoginActivity(), titleId, progress);

        this.trackingName = trackingName;
        this.connectClient = connectClient;
        this.parentDialog = parentDialog;
        View close = findViewById(R.id.right_side_action);
        if (close != null) {
            close.setFocusable(false);
        }
    }

    /**
     * Returns an empty string when no phone was saved.
     */
    public static String getSavedPhone() {
        return PrefsStore.getPrefs(PREF_KEY).getString(PHONE_NUM_KEY, "");
    }

    /**
     * Returns -1 when no country code was saved.
     */
    public static int getSavedCountryCode() {
        return PrefsStore.getPrefs(PREF_KEY).getInt(COUNTRY_CODE_KEY, -1);
    }

    /**
     * Prefixes a plus sign and the code unless the phone already starts with them. For example,
     * code 44 with "7700" gives "+447700", while "+447700" is returned as is. "447700" without the
     * plus still gets the prefix.
     */
    public static String withCountryCode(int countryCode, String phone) {
        String country = "+" + countryCode;
        if (phone.startsWith(country))
            return phone;

        return country + phone;
    }

    // Blocks screenshots of the dialog unless the flag allows them
    public final void applySecureFlag() {
        if (!FeatureFlags.allowScreenCapture) {
            Window w = getWindow();
            if (w != null)
                w.setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        }
    }

    /**
     * True while the stored expiration time is at or after the current time, that is, while a sent
     * code has not run out. With nothing stored, the default 0 makes it false.
     */
    public static boolean isCodeExpired() {
        return PrefsStore.getPrefs(PREF_KEY).getLong(CODE_EXPIRATION_TIME_KEY, 0) >= System.currentTimeMillis();
    }

    /**
     * Starts sign-up from an identity. A phone number opens the phone sign-up dialog only when the
     * login provider enables phone sign-up. Anything else, including null, is saved as the email
     * and opens the email dialog. The new dialog is parented to the root, and the current chain
     * closes after it shows.
     */
    public static void continueSignUp(SignUpDialog dialog, String identity, String userInput) {
        SignUpDialog root = dialog.getRootDialog();
        boolean hasIdentity = identity != null;
        BaseSignUpDialog next;
        if (hasIdentity && isPhone(identity) && ((LoginSession) dialog.connectClient.loginProvider).isPhoneSignUpEnabled()) {
            savePhone(identity);
            next = new SignUpWithPhoneDialog(dialog.connectClient, root, userInput, hasIdentity);
        } else {
            saveEmail(identity);
            next = new SignUpEmailDialog(dialog.connectClient, root, userInput, hasIdentity, null);
        }
        dialog.showNextDialog(next);
    }

    public final String getEditTextValue(int id) {
        EditText editText = findViewById(id);
        return editText.getText().toString();
    }

    /**
     * clientError has its own message. Any other code is shown as the unknown-error text, a colon
     * and the code's string form.
     */
    public final void showApiError(ApiErrorCode errorCode) {
        if (errorCode == ApiErrorCode.clientError) {
            showMessageRes(R.string.activation_error);
        } else {
            Context context = getContext();
            String message = context.getString(R.string.error_unknown) + ":" + errorCode;
            showMessageDialog(message, 0, null);
        }
    }

    public void onShown() {
    }

    /**
     * A null error code means the call succeeded, so the reset message is shown. The three
     * rate-limit codes share one message. Other codes are shown only when not offline, so an
     * offline failure shows nothing here.
     */
    public void handleResetError(final String usernameStr, ApiException e, boolean offline) {
        ApiErrorCode errorCode = ApiResult.toErrorCode(e);
        if (errorCode == null) {
            showPasswordResetMessage(R.string.password_reset_new_msg);
        } else if (errorCode.in(ApiErrorCode.tooManyResendValidationRequests, ApiErrorCode.tooManyResetPasswordRequests, ApiErrorCode.tooManyResetPasswordAttempts)) {
            showMessageRes(R.string.too_many_validation_request);
        } else if (!offline) {
            showApiError(errorCode);
        }
    }

    // Drops the pending login callback when a friend invite id is stored
    public final void restoreFriendInvite() {
        String inviteId;
        String identity;
        boolean fromArgument;
        if (TextUtils.isEmpty(null)) {
            inviteId = getFriendInviteId();
            identity = getSavedPhone();
            fromArgument = false;
            // The identity falls back to the saved email when no phone is stored.
            if (TextUtils.isEmpty(identity)) {
                identity = getEnteredEmail();
            }
        } else {
            fromArgument = true;
            inviteId = null;
            identity = null;
        }
        if (!TextUtils.isEmpty(inviteId)) {
            connectClient.loginCallback = null;
            if (fromArgument) {
                clearEnteredData();
                PrefsStore.putString(PREF_KEY, FRIEND_INVITE_ID_KEY, inviteId);
                if (isPhone(identity)) {
                    savePhone(identity);
                } else if (isEmail(identity)) {
                    saveEmail(identity);
                }
            }
        }
    }

    /**
     * Recurses up parentDialog until it reaches a dialog with no parent; a dialog without a parent
     * is its own root.
     */
    public final SignUpDialog getRootDialog() {
        return parentDialog != null ? parentDialog.getRootDialog() : this;
    }

    /**
     * Null when there is no connect client.
     */
    public final Activity getConnectActivity() {
        return connectClient == null ? null : connectClient.getLoginActivity();
    }

    /**
     * Null is never an email, and non-null values go to the shared validator.
     */
    public static boolean isEmail(String email) {
        return email != null && emailValidator.isValid(email);
    }

    /**
     * matches() requires the whole string to fit the platform phone pattern. Null is never a
     * phone.
     */
    public static boolean isPhone(String phone) {
        return phone != null && Patterns.PHONE.matcher(phone).matches();
    }

    /**
     * Static form of the generic branch of showApiError, for callers that have only a context.
     */
    public static void showErrorToast(Context context, ApiErrorCode errorCode) {
        String message = context.getString(R.string.error_unknown) + ":" + errorCode;
        showDialog(context, message, 0, null);
    }

    /**
     * The current chain below the root is dismissed on the main handler 200 ms after the new
     * dialog is shown.
     */
    public final void showNextDialog(final SignUpDialog dialog) {
        DialogUtils.show(dialog);
        BaseApplication.mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                dismissParent();
            }
        }, 200L);
    }

    /**
     * Asks before discarding only when an email, phone, name or password is stored; when all are
     * empty it completes at once.
     */
    public final void confirmDiscard() {
        Context context = getContext();
        String email = getEnteredEmail();
        String phone = getSavedPhone();
        String name = PrefsStore.getPrefs(PREF_KEY).getString(NAME_KEY, "");
        String password = getEnteredPass();
        boolean dirty = !TextUtils.isEmpty(email) || !TextUtils.isEmpty(phone) || !TextUtils.isEmpty(name) || !TextUtils.isEmpty(password);
        if (dirty) {
            showAlert(context, 0, context.getString(R.string.discard_sign_up), R.string.yes, new Runnable() {
                @Override
                public void run() {
                    completeAndDismiss();
                }
            }, R.string.cancel);
        } else {
            completeAndDismiss();
        }
    }

    /**
     * Stops at the first empty field and shows the message once. Returns true when every listed
     * field has text, and also when no field is listed.
     */
    public final boolean checkFieldsNotEmpty(int messageId, int... fields) {
        boolean valid = true;
        for (int id : fields) {
            if (((EditText) findViewById(id)).getText().toString().isEmpty()) {
                showMessageRes(messageId);
                valid = false;
                break;
            }
        }
        return valid;
    }

    /**
     * Runs only when signed in. The login callback is cast to the file browser, which receives the
     * stored invite id on its UI thread. The callback and the entered data are then cleared.
     */
    public final void finishFileBrowser() {
        ConnectManager connectManager = connectClient;
        String fileUri = getFriendInviteId();
        if (connectManager.isSignedIn()) {
            final FileBrowserActivity fileBrowser = (FileBrowserActivity) connectManager.loginCallback;
            // The file browser goes on with the invite that the sign-up came from.
            fileBrowser.runOnUiThread(() -> fileBrowser.handleChatInvite(fileUri, null));
            connectManager.loginCallback = null;
            clearEnteredData();
        }
    }

    /**
     * When signed in, hands off to the file browser and closes every dialog including the root.
     * When not signed in, wipes the entered data and closes the chain except the root.
     */
    public void completeAndDismiss() {
        if (connectClient.isSignedIn()) {
            finishFileBrowser();
            dismissChain();
        } else {
            clearEnteredData();
            dismissParent();
        }
    }

    /**
     * Parents are dismissed before this dialog. An IllegalArgumentException whose message ends
     * with the detached-window text, or has no message at all, is swallowed. Any other message is
     * reported to Debug.
     */
    public final void dismissChain() {
        try {
            if (parentDialog != null) {
                parentDialog.dismissChain();
            }
            dismiss();
        } catch (IllegalArgumentException e) {
            String msg = e.getMessage();
            if (msg != null && !msg.endsWith("not attached to window manager")) {
                Debug.assertCause(e);
            }
        }
    }

    /**
     * A root dialog has no parent and is left open; each dialog below it dismisses its ancestors
     * first, then itself.
     */
    public void dismissParent() {
        if (parentDialog != null) {
            parentDialog.dismissParent();
            dismiss();
        }
    }

    @Override
    public void show() {
        // Any failure while showing is swallowed, and the tracking name is logged either way.
        try {
            super.show();
        } catch (Throwable e) {
            // ignore
        }
        ConnectLog.log("trackAction:", trackingName);
    }

    public static void saveEmail(String email) {
        PrefsStore.putString(PREF_KEY, EMAIL_KEY, email);
    }

    public static void savePhone(String phone) {
        PrefsStore.putString(PREF_KEY, PHONE_NUM_KEY, phone);
    }

    /**
     * Does nothing for a null exception. The payload's timeout is added to the current time, so a
     * timeout of 60000 at time T stores T + 60000. A missing or empty timeout stores 0, which
     * isCodeExpired reports as false.
     */
    public static void storeVerificationState(ApiException e, int requestType) {
        if (e != null) {
            String timeout = e.getPayload().get("timeout");
            long codeExpirationTime = 0;
            if (!TextUtils.isEmpty(timeout)) {
                codeExpirationTime = System.currentTimeMillis() + Long.parseLong(timeout);
            }
            PrefsStore.putLong(PREF_KEY, CODE_EXPIRATION_TIME_KEY, codeExpirationTime);
            PrefsStore.putInt(PREF_KEY, VERIFICATION_TYPE_KEY, requestType);
        }
    }

    /**
     * Removes every key this class writes, including the invite id and SMS send time, and the
     * entered password.
     */
    public static void clearEnteredData() {
        SharedPreferences prefs = PrefsStore.getPrefs(PREF_KEY);
        PrefsStore.removeKeys(prefs, EMAIL_KEY, FRIEND_INVITE_ID_KEY, PHONE_NUM_KEY, COUNTRY_CODE_KEY, NAME_KEY, PASS_KEY, VERIFICATION_TYPE_KEY, CODE_EXPIRATION_TIME_KEY, SEND_SMS_TIME_KEY);
        enteredPass = "";
    }

    /**
     * Returns an empty string when no invite id is stored.
     */
    public static String getFriendInviteId() {
        return PrefsStore.getPrefs(PREF_KEY).getString(FRIEND_INVITE_ID_KEY, "");
    }

    public static String getEnteredEmail() {
        return PrefsStore.getPrefs(PREF_KEY).getString(EMAIL_KEY, "");
    }

    public static String getEnteredPass() {
        return enteredPass;
    }

    /**
     * Name of the preferences file that holds every key below.
     */
    private static final String PREF_KEY = "lastEnteredData";
    private static final String EMAIL_KEY = "enteredEmail";
    private static final String FRIEND_INVITE_ID_KEY = "friendInviteId";
    private static final String PHONE_NUM_KEY = "enteredPhone";
    private static final String COUNTRY_CODE_KEY = "enteredCountryCode";
    private static final String NAME_KEY = "enteredName";
    private static final String PASS_KEY = "enteredPass";
    /** the entered password, never written to the preferences */
    static String enteredPass = "";
    private static final String VERIFICATION_TYPE_KEY = "verificationType";
    private static final String CODE_EXPIRATION_TIME_KEY = "codeExpirationTime";
    private static final String SEND_SMS_TIME_KEY = "sendSMSTimeId";

    /**
     * Records the current time as the moment the SMS was sent.
     */
    public static void saveSendSmsTime() {
        PrefsStore.putLong(PREF_KEY, SEND_SMS_TIME_KEY, System.currentTimeMillis());
    }

    public static void showMessage(Context context, int id) {
        String message = context.getString(id);
        showDialog(context, message, 0, null);
    }

    /**
     * Every message alert in this class ends here, with the close string as the second button.
     * Plain messages pass okResId 0 and a null callback.
     */
    public static void showDialog(Context context, String message, int okResId, Runnable callback) {
        showAlert(context, 0, message, okResId, callback, R.string.close);
    }

    public final void showMessageRes(int id) {
        String message = getContext().getString(id);
        showMessageDialog(message, 0, null);
    }

    public final void showMessageWithAction(int id, int okResId, final Runnable callback) {
        String message = getContext().getString(id);
        showMessageDialog(message, okResId, callback);
    }

    public final void showPasswordResetMessage(int id) {
        String message = getContext().getString(id);
        showMessageDialog(message, 0, null);
    }

    public final void showMessageDialog(String message, int okResId, Runnable callback) {
        showDialog(getContext(), message, okResId, callback);
    }
}
