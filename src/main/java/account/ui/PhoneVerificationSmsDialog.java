/*
 * SMS code step for adding a phone number. It shows the target number, sends the entered code
 * through verifyAccount with the phone number and account name, and submits by itself once the
 * code is autofilled. Editing the number opens a new AddPhoneNumberDialog. A null error code means
 * success; other codes go to the base class handling.
 */
package account.ui;

import android.widget.TextView;

import com.fenlerel.android.BaseApplication;
import com.fenlerel.connect.client.connect.ConnectManager;
import com.fenlerel.connect.common.io.ApiErrorCode;
import com.fenlerel.soldatra.R;

import app.dispatch.CallbackAdapter;

public final class PhoneVerificationSmsDialog extends SmsVerificationDialog {

	public static final int TYPE_SMS = 0;

	public PhoneVerificationSmsDialog(ConnectManager connectManager, SignUpDialog signUpDialog, String phoneNumber, String initialPhone) {
		super(connectManager, "DialogAddPhoneVerificationSMS", R.string.add_phone_number, signUpDialog, initialPhone, phoneNumber, R.layout.connect_dialog_add_phone_verification_sms);
		((TextView) findViewById(R.id.number_belongs_text)).setText(BaseApplication.get().getString(R.string.phone_number_belongs_to_you_message, phoneNumber));
	}

	@Override
	public final int getVerificationType() {
		return 3;
	}

	@Override
	public final void onEditPhoneNumber() {
		SignUpDialog signUpDialog = getRootDialog();
		// The account name is passed back as the initial phone of the new dialog.
		showNextDialog(new AddPhoneNumberDialog(this.connectClient, signUpDialog, this.accountName));
	}

	@Override
	public final void submitCode() {
		if (checkFieldsNotEmpty(R.string.please_enter_verification_code, R.id.code_field)) {
			// The request is marked as in flight before the call goes out.
			this.sending = true;
			this.connectClient.verifyAccount(this.phoneNumber, getCode(), new CallbackAdapter(this), this.accountName);
		}
	}

	@Override
	public final void onVerificationError(ApiErrorCode apiErrorCode, boolean handled) {
		if (apiErrorCode == null) {
			// Signed-in users leave the whole chain; otherwise stored sign-up input is cleared and
			// control goes back to the root dialog.
			if (this.connectClient.isSignedIn()) {
				finishFileBrowser();
				dismissChain();
			} else {
				SignUpDialog.clearEnteredData();
				getRootDialog().onShown();
				dismissParent();
			}
			return;
		}
		super.onVerificationError(apiErrorCode, handled);
	}

	@Override
	public final void onCodeAutofilled() {
		submitCode();
	}
}
