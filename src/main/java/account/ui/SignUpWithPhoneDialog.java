/*
 * Phone-number form of the sign-up flow built on BaseSignUpDialog: it uses the phone layout,
 * remembers the number under phoneNumber in the DialogSignUpWithPhone prefs and joins it with the
 * country chosen in a CountrySpinnerHelper to form the sign-up name. restoreFields prefills the
 * number, stripping the selected country prefix. On a pendingVerification error, the sign-up path
 * stores verification type 2 and opens an SMS verification dialog, while the password-reset path
 * stores type 1 and opens a forgot-password SMS dialog.
 */
package account.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;

import com.google.android.gms.auth.api.credentials.Credential;
import com.fenlerel.android.BaseApplication;
import com.fenlerel.android.SmsRetrieverReceiver;
import com.fenlerel.connect.client.connect.ConnectManager;
import com.fenlerel.connect.common.io.ApiErrorCode;
import com.fenlerel.connect.common.io.ApiException;
import com.fenlerel.login.LoginSession;
import com.fenlerel.soldatra.R;
import app.connect.ConnectLog;
import app.connect.NetworkActions;
import crashreport.ErrorDialogs;
import app.remote.ApiResult;
import prefs.PrefsStore;
import app.util2.DialogUtils;

public final class SignUpWithPhoneDialog extends BaseSignUpDialog implements AdapterView.OnItemSelectedListener {

    public CountrySpinnerHelper countryCodeSpinner;

    public SignUpWithPhoneDialog(ConnectManager connectClient, SignUpDialog dialog, String accountKey,
            boolean startFromEnteredData) {
        super(connectClient, dialog, "DialogSignUpWithPhone", R.layout.connect_dialog_signup_phone,
                accountKey, startFromEnteredData);
    }

    @Override
    public final int getLoginStyle() {
        // Login style 2 identifies this phone form to the base dialog.
        return 2;
    }

    @Override
    public final void restoreFields(boolean fromInit) {
        super.restoreFields(fromInit);

        View currentView = findViewById(R.id.show_sign_up_with_mail);
        currentView.setOnClickListener(new SwitchToEmailClickListener(this));

        // A new helper is built on each restoreFields call with this dialog as the item listener,
        // so every country change refocuses the first empty field.
        countryCodeSpinner = new CountrySpinnerHelper(getContext(), (Spinner) findViewById(
                R.id.country_code_spinner));
        countryCodeSpinner.setupCountrySpinner(this);

        String phone = SignUpDialog.getSavedPhone();
        // The SIM line number is tried only when no phone is saved and the API level is below 23
        // (M); getLine1Number may return null, which the isEmpty check below covers.
        if(TextUtils.isEmpty(phone) && Build.VERSION.SDK_INT<Build.VERSION_CODES.M) {
            TelephonyManager tel = ((TelephonyManager)getContext().getSystemService(Context.TELEPHONY_SERVICE));
            phone = tel.getLine1Number();
        }
        if (!TextUtils.isEmpty(phone) && SignUpDialog.isPhone(phone)) {
            // Example: with country code 1 and a saved "+15550100", the prefix "+1" matches and
            // the field gets "5550100"; the spinner supplies the code again in getSignUpName.
            String prefix = "+" + countryCodeSpinner.getSelectedCountryCode();
            if (phone.startsWith(prefix))
                phone = phone.substring(prefix.length());
            usernameView().setText(phone);
            fullNameView().requestFocus();
        } else {
            // With no usable number, login options open only when the call does not come from
            // initialization.
            if (!fromInit)
                openLoginOptions();
        }
    }

    @Override
    public final String getDefaultUsername() {
        // Returns an empty string when no number has been remembered yet.
        String phone = PrefsStore.getDialogPrefs("DialogSignUpWithPhone").getString("phoneNumber", "");
        return phone;
    }

    @Override
    public final void rememberAccount(String email) {
        // Stores whatever value is passed under phoneNumber, which getDefaultUsername reads back.
        PrefsStore.putString(PrefsStore.getDialogPrefs("DialogSignUpWithPhone"), "phoneNumber", email);
    }

    @Override
    public final boolean isValidUsername(String phone) {
        // On a non-phone value the error message is shown before false is returned, so callers
        // only need to stop.
        if (!SignUpDialog.isPhone(phone)) {
            showMessageRes(R.string.invalid_phone_number);
            return false;
        }
        return true;
    }

    @Override
    public final String getSignUpName() {
        // The typed digits are joined with the selected code by withCountryCode, so the sign-up
        // name carries the country code.
        String phone = SignUpDialog.withCountryCode(countryCodeSpinner.getSelectedCountryCode(),
                usernameView().getText().toString());
        return phone;
    }

    @Override
    public final void onSignUpError(String username, String password, String fullName, ApiException ex, boolean packError) {
        ApiErrorCode code = ApiResult.toErrorCode(ex);
        // Verification type 2 is stored with the error, the SMS send time is saved and SMS
        // retrieval is requested before the verification dialog opens; if the network is
        // unavailable a no-network error is shown instead.
        if (code == ApiErrorCode.pendingVerification) {
            SignUpDialog.storeVerificationState(ex, 2);
            SignUpDialog.saveSendSmsTime();
            SmsRetrieverReceiver.requestSmsRetrieval();

            final Activity activity = getConnectActivity();
            if (!NetworkActions.isNetworkAvailable()) {
                BaseApplication.get().setupComponents();
                ErrorDialogs.showNoNetwork(activity, null);
            } else {
                try {
                    DialogUtils.showDialog(new SignUpSmsVerificationDialog(connectClient, this, accountName,
                            getSignUpName()));
                } catch (Throwable t) {
                    ConnectLog.log("error executing network action", t);
                }
            }
        } else if (code == ApiErrorCode.tooManyResendValidationRequests) {
            showMessageRes(R.string.too_many_validation_request);
        } else if (code == ApiErrorCode.phoneWrongCountryCode || code == ApiErrorCode.phoneMissingCodeOrWrongFormat) {
            showMessageRes(R.string.invalid_country_code_msg);
        } else {
            super.onSignUpError(username, password, fullName, ex, packError);
        }
    }

    @Override
    public final void onCredentialRetrieved(Credential credential) {
        String phone = credential.getId();
        usernameView().setText(phone);

        String name = credential.getName();
        boolean hasName = !TextUtils.isEmpty(name);
        if (hasName) {
            fullNameView().setText(name);
        } else {
            fullNameView().requestFocus();
        }

        // After the fields are filled, the base overload is told whether the credential supplied a
        // name.
        onCredentialRetrieved(credential, hasName);
    }

    @Override
    public final void saveEnteredData() {
        super.saveEnteredData();
        SignUpDialog.savePhone(usernameView().getText().toString());
        // The country code is saved next to the phone in lastEnteredData so both can be restored
        // together.
        PrefsStore.putInt("lastEnteredData", "enteredCountryCode", countryCodeSpinner.getSelectedCountryCode());
    }

    @Override
    public final void handleResetError(String username, ApiException error, boolean resend) {
        ApiErrorCode errorCode = ApiResult.toErrorCode(error);
        // The reset path stores verification type 1 and opens ForgotPasswordSmsDialog through
        // showNextDialog from the root dialog, without the network check used on the sign-up path.
        if (errorCode == ApiErrorCode.pendingVerification) {
            SignUpDialog.storeVerificationState(error, 1);
            SmsRetrieverReceiver.requestSmsRetrieval();
            SignUpDialog.saveSendSmsTime();
            showNextDialog(new ForgotPasswordSmsDialog(connectClient, getRootDialog(), accountName, getSignUpName()));
        } else if (errorCode == ApiErrorCode.phoneWrongCountryCode || errorCode == ApiErrorCode.phoneMissingCodeOrWrongFormat) {
            showMessageRes(R.string.invalid_country_code_msg);
        } else {
            super.handleResetError(username, error, resend);
        }
    }

    // country code callbacks
    @Override
    public final void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
        focusEmptyField();
    }

    @Override
    public final void onNothingSelected(AdapterView<?> parentView) {
        focusEmptyField();
    }

    @Override
    public final void completeAndDismiss() {
        ((LoginSession)connectClient.loginProvider).trackSignUpExit();
        super.completeAndDismiss();
    }
}
