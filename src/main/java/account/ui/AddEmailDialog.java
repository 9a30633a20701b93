/*
 * Dialog step that collects an email address to add to the account. It inflates its layout into
 * the inherited container and fills the field from an email entered earlier, or calls
 * openSignInScreen when there is none. On submit it checks that the field is filled and looks like
 * an email, then hands a DispatchTask of kind 4 to NetworkActions.runNetworkAction. A retrieved
 * credential fills the field and submits at once. Cancelling asks to confirm the discard when the
 * client is signed in, and closes directly otherwise.
 */
package account.ui;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.auth.api.credentials.Credential;
import com.fenlerel.android.BaseApplication;
import com.fenlerel.android.ui.InviteRateClickListener;
import com.fenlerel.connect.client.connect.ConnectManager;
import com.fenlerel.login.LoginContext;
import com.fenlerel.login.LoginSession;
import com.fenlerel.soldatra.R;

import app.connect.NetworkActions;
import app.dispatch.DispatchTask;

public final class AddEmailDialog extends ConnectDialog {

	public static final int TYPE_EMAIL = 0;

	public String initialEmail;

	public AddEmailDialog(ConnectManager connectManager, SignUpDialog signUpDialog, String email) {
		super(connectManager, signUpDialog, "DialogAddEmail", R.string.add_email_address, false);
		initialEmail = email;
		LayoutInflater.from(getContext()).inflate(R.layout.connect_dialog_add_email, this.container);
		findViewById(R.id.continue_btn).setOnClickListener(new InviteRateClickListener(this, 1));
		LoginContext loginContext = this.connectClient.loginProvider;
		// The subtitle depends on whether a friend invite id is stored: with one it names the app,
		// otherwise a generic text is shown.
		boolean hasInvite = !TextUtils.isEmpty(SignUpDialog.getFriendInviteId());
		LoginSession loginSession = (LoginSession) loginContext;
		loginSession.getClass();
		String description = !hasInvite ? BaseApplication.getStringById(R.string.add_another_email) : BaseApplication.getStringWithArgs(R.string.add_email_invite_subtitle, BaseApplication.getStringById(com.microsoft.onedrivesdk.R.string.app_name));

		((TextView) findViewById(R.id.description)).setText(description);
		String enteredEmail = SignUpDialog.getEnteredEmail();
		if (!TextUtils.isEmpty(enteredEmail)) {
			getEmailField().setText(enteredEmail);
		} else {
			// There is no earlier entry to prefill, so openSignInScreen is called instead.
			openSignInScreen();
		}
	}

	@Override
	public final int getLoginStyle() {
		// Style 1 is returned here, while AddPhoneNumberDialog returns 2.
		return 1;
	}

	public final EditText getEmailField() {
		return (EditText) findViewById(R.id.email);
	}

	@Override
	public final void onCredentialRetrieved(Credential credential) {
		getEmailField().setText(credential.getId());
		submitEmail();
	}

	@Override
	public final void cancel() {
		if (this.connectClient.isSignedIn()) {
			confirmDiscard();
		} else {
			super.cancel();
		}
	}

	@Override
	public final void showKeyboard() {
		((InputMethodManager) getContext().getSystemService("input_method")).showSoftInput(getEmailField(), InputMethodManager.SHOW_IMPLICIT);
	}

	public final void submitEmail() {
		if (checkFieldsNotEmpty(R.string.enter_email_prompt, R.id.email)) {
			// An address that fails the format check shows a message and stops before any network
			// work starts.
			if (!SignUpDialog.isEmail(getEmailField().getText().toString())) {
				showMessageRes(R.string.invalid_email_v2);
				return;
			}
			NetworkActions.runNetworkAction(getConnectActivity(), new DispatchTask(this, 4));
		}
	}
}
