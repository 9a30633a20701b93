/*
 * Dialog step that collects a phone number, as a country code from a spinner plus a local number,
 * and then starts SMS verification. The constructor fills in the saved phone or, below Android M,
 * the SIM line number. It strips a leading "+code" that matches the selected country, and calls
 * openSignInScreen when no valid number is found. The dialog registers itself as the
 * ConnectManager pause listener, so entered data is saved on pause, and clears that registration
 * in dismissParent. Continuing saves the input, validates the full number and opens a
 * PhoneVerificationSmsDialog through runNetworkAction.
 */
package account.ui;

import android.app.Activity;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.auth.api.credentials.Credential;
import com.fenlerel.android.BaseApplication;
import com.fenlerel.android.ui.DialogActionClickListener;
import com.fenlerel.connect.client.connect.ConnectManager;
import com.fenlerel.login.LoginSession;
import com.fenlerel.soldatra.R;

import app.connect.ConnectLog;
import app.connect.NetworkActions;
import crashreport.ErrorDialogs;
import prefs.PrefsStore;
import app.util2.DialogUtils;

public final class AddPhoneNumberDialog extends ConnectDialog implements ConnectManager.PauseListener, AdapterView.OnItemSelectedListener {

	public static final int TYPE_PHONE = 0;

	public CountrySpinnerHelper countryCodePicker;
	public String initialPhone;

	public AddPhoneNumberDialog(ConnectManager connectManager, SignUpDialog signUpDialog, String phone) {
		super(connectManager, signUpDialog, "DialogAddPhoneNumber", R.string.add_phone_number, true);
		String description;
		this.initialPhone = phone;
		LayoutInflater.from(getContext()).inflate(R.layout.connect_dialog_add_phone_number, this.container);
		findViewById(R.id.next_registration_step).setOnClickListener(new DialogActionClickListener(this, 1));
		String appName = BaseApplication.get().getString(com.microsoft.onedrivesdk.R.string.app_name);
		if (TextUtils.isEmpty(SignUpDialog.getFriendInviteId())) {
			description = BaseApplication.get().getString(R.string.add_number_subtitle, appName);
		} else {
			description = BaseApplication.get().getString(R.string.add_phone_invite_subtitle, appName);
		}

		((TextView) findViewById(R.id.description)).setText(description);
		this.countryCodePicker = new CountrySpinnerHelper(getContext(), (Spinner) findViewById(R.id.country_code_spinner));
		// The dialog passes itself here; its onItemSelected and onNothingSelected both return
		// focus to the number field.
		this.countryCodePicker.setupCountrySpinner(this);
		getPhoneField().requestFocus();
		String savedPhone = SignUpDialog.getSavedPhone();
		// The SIM number is consulted only when no phone was saved and the device runs below
		// Android M, so on newer devices an empty saved phone always leads to openSignInScreen.
		if (TextUtils.isEmpty(savedPhone) && Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
			savedPhone = ((TelephonyManager) getContext().getSystemService("phone")).getLine1Number();
		}

		if (TextUtils.isEmpty(savedPhone) || !SignUpDialog.isPhone(savedPhone)) {
			openSignInScreen();
		} else {
			// Example: with country code 44 selected and a saved "+447700900123", the prefix "+44"
			// is removed and "7700900123" goes into the field; a number with another prefix is
			// kept whole.
			String prefix = new StringBuilder("+").append(this.countryCodePicker.getSelectedCountryCode()).toString();
			if (savedPhone.startsWith(prefix)) {
				savedPhone = savedPhone.substring(prefix.length());
			}
			getPhoneField().setText(savedPhone);
		}
		// This is registered after the field is filled; onPause then saves the current entry, and
		// dismissParent clears this reference.
		connectManager.pauseListener = this;
	}

	@Override
	public final int getLoginStyle() {
		return 2;
	}

	public final EditText getPhoneField() {
		return (EditText) findViewById(R.id.phoneNumber);
	}

	@Override
	public final void onCredentialRetrieved(Credential credential) {
		getPhoneField().setText(credential.getId());
		validateAndContinue();
	}

	@Override
	public final void cancel() {
		saveEnteredData();
		confirmDiscard();
	}

	@Override
	public final void showKeyboard() {
		((InputMethodManager) getContext().getSystemService("input_method")).showSoftInput(getPhoneField(), InputMethodManager.SHOW_IMPLICIT);
	}

	@Override
	public final void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
		getPhoneField().requestFocus();
	}

	@Override
	public final void onNothingSelected(AdapterView<?> adapterView) {
		getPhoneField().requestFocus();
	}

	public final String getFullPhoneNumber() {
		// Joins the selected code and the typed text through SignUpDialog.withCountryCode; both
		// validation and the SMS dialog use this value.
		return SignUpDialog.withCountryCode(this.countryCodePicker.getSelectedCountryCode(), getPhoneField().getText().toString());
	}

	public final void requestVerificationCode() {
		// Without network it sets up components and shows an error dialog instead; otherwise the
		// SMS dialog runs directly and any Throwable from it is logged, not rethrown.
		final Activity connectActivity = getConnectActivity();
		if (!NetworkActions.isNetworkAvailable()) {
			BaseApplication.get().setupComponents();
			ErrorDialogs.show(connectActivity, null);
			return;
		}
		try {
			DialogUtils.runTask(new PhoneVerificationSmsDialog(this.connectClient, this, getFullPhoneNumber(), this.initialPhone));
		} catch (Throwable error) {
			ConnectLog.log("error executing network action", error);
		}
	}

	public final void validateAndContinue() {
		// Saved first, so the entry is kept even when validation below fails.
		saveEnteredData();
		if (checkFieldsNotEmpty(R.string.please_enter_phone_number, R.id.phoneNumber)) {
			// The check runs on the number with its country code, not only on the typed part.
			if (!SignUpDialog.isPhone(getFullPhoneNumber())) {
				showMessageRes(R.string.invalid_phone_number);
				return;
			}
			NetworkActions.runNetworkAction(getConnectActivity(), () -> DialogUtils.runTask(new PhoneVerificationSmsDialog(this.connectClient, this, getFullPhoneNumber(), this.initialPhone)));
		}
	}

	public final void saveEnteredData() {
		SignUpDialog.savePhone(getPhoneField().getText().toString());
		// The selected country code is stored in preferences next to the saved phone.
		PrefsStore.putInt("lastEnteredData", "enteredCountryCode", this.countryCodePicker.getSelectedCountryCode());
	}

	@Override
	public final void onPause() {
		saveEnteredData();
	}

	@Override
	public final void completeAndDismiss() {
		((LoginSession) this.connectClient.loginProvider).trackSignUpExit();
		super.completeAndDismiss();
	}

	@Override
	public final void dismissParent() {
		// Clears the pause listener set in the constructor, so a dismissed dialog no longer saves
		// on pause.
		this.connectClient.pauseListener = null;
		super.dismissParent();
	}
}
