/*
 * Runs a sign-up form for username, full name and password, and hands the values to the Auth
 * service. Subclasses supply the name sent, the default username, the username check and
 * rememberAccount. Entered data is saved on pause, on cancel and before each button action, and
 * restored in the constructor. The full name is stored in the lastEnteredData preferences and the
 * password in SignUpDialog.enteredPass. The dialog registers itself as the manager's pause
 * listener when constructed and clears that in dismissParent.
 */
package account.ui;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import app.connect.ConnectLog;
import app.connect.NetworkActions;
import app.connect.WaitDialogWrapper;
import app.remote.ApiCall;
import app.remote.ApiClient;
import app.remote.ApiResult;
import app.remote.ErrorCallback;
import prefs.PrefsStore;
import com.google.android.gms.auth.api.credentials.Credential;
import com.fenlerel.android.BaseApplication;
import com.fenlerel.android.ui.ViewUtils;
import com.fenlerel.connect.client.connect.ConnectManager;
import com.fenlerel.connect.common.api.Auth;
import com.fenlerel.connect.common.io.ApiErrorCode;
import com.fenlerel.connect.common.io.ApiException;
import com.fenlerel.soldatra.R;
import crashreport.ErrorDialogs;

import java.util.Objects;

public abstract class BaseSignUpDialog extends ConnectDialog implements ConnectManager.PauseListener {
	public String accountName;

	public final TextView fullNameView() {
		return (TextView) this.findViewById(R.id.full_name);
	}

	/**
	 * Saves the fields before confirmDiscard, so a later sign-up dialog can restore them.
	 */
	@Override
	public final void cancel() {
		this.saveEnteredData();
		this.confirmDiscard();
	}

	final String getFullName() {
		return this.fullNameView().getText().toString();
	}

	public abstract String getSignUpName();

	public abstract String getDefaultUsername();

	@Override
	public final int getDialogType() {
		return 3;
	}

	@Override
	public final void showKeyboard() {
		((InputMethodManager) this.getContext().getSystemService("input_method")).showSoftInput((View) this.usernameView(), InputMethodManager.SHOW_IMPLICIT);
	}

	public final TextView usernameView() {
		return (TextView) this.findViewById(R.id.username);
	}

	public final TextView passwordView() {
		return (TextView) this.findViewById(R.id.password);
	}

	public abstract boolean isValidUsername(final String p0);

	/**
	 * Called through ConnectManager.PauseListener, which the constructor registers.
	 */
	@Override
	public final void onPause() {
		this.saveEnteredData();
	}

	@Override
	public final void dismissParent() {
		// Unregisters before closing so that later pauses don't save from a dialog that is gone.
		this.connectClient.pauseListener = null;
		super.dismissParent();
	}

	/**
	 * identityAlreadyExists offers a password reset for name s and stops there. A null code shows
	 * the success toast. When b is false, identityNotValidatedYet opens the unvalidated-account
	 * dialog for s, and other codes go to showApiError. s2 and s3 are not read here.
	 */
	public void onSignUpError(final String s, final String s2, final String s3, final ApiException ex, final boolean b) {
		final ApiErrorCode errorCode = ApiResult.toErrorCode(ex);
		if (errorCode == ApiErrorCode.identityAlreadyExists) {
			this.showMessageWithAction(R.string.error_account_already_exists, R.string.reset_password_btn, new ResetPasswordRunnable(this, s));
			return;
		}
		if (errorCode == null) {
			Toast.makeText(BaseApplication.get(), R.string.validation_resend_success_2_short, Toast.LENGTH_SHORT).show();
		}
		if (!b) {
			if (errorCode == ApiErrorCode.identityNotValidatedYet) {
				new ResendValidationHelper(this.connectClient, this.connectClient.getLoginActivity()).showUnvalidatedAccountDialog(s);
			} else {
				this.showApiError(errorCode);
			}
		}
	}

	/**
	 * A stored password fills the field. When b is true the form is submitted at once; otherwise
	 * focus moves to the full name. Without a password, focus moves to the password only if a full
	 * name is already present.
	 */
	public final void onCredentialRetrieved(final Credential credential, final boolean b) {
		if (!TextUtils.isEmpty(credential.getPassword())) {
			this.passwordView().setText(credential.getPassword());
			if (b) {
				this.submitSignUp();
			} else {
				this.fullNameView().requestFocus();
			}
		} else if (!TextUtils.isEmpty(this.getFullName())) {
			this.passwordView().requestFocus();
		}
	}

	/**
	 * Focuses the first empty field in the order username, full name, password, and does nothing
	 * when all three are filled.
	 */
	public final void focusEmptyField() {
		if (this.usernameView().length() == 0) {
			this.usernameView().requestFocus();
		} else if (this.fullNameView().length() == 0) {
			this.fullNameView().requestFocus();
		} else if (this.passwordView().length() == 0) {
			this.passwordView().requestFocus();
		}
	}

	public void saveEnteredData() {
		PrefsStore.putString("lastEnteredData", "enteredName", this.getFullName());
		SignUpDialog.enteredPass = this.passwordView().getText().toString();
	}

	public abstract void rememberAccount(final String p0);

	/**
	 * Only non-empty saved values overwrite the fields. Focus then goes to the first field still
	 * empty.
	 */
	public void restoreFields(final boolean b) {
		final String string = PrefsStore.getPreferences("lastEnteredData").getString("enteredName", "");
		if (!TextUtils.isEmpty((CharSequence) string)) {
			this.fullNameView().setText((CharSequence) string);
		}
		final String s = SignUpDialog.getEnteredPass();
		if (!TextUtils.isEmpty((CharSequence) s)) {
			this.passwordView().setText((CharSequence) s);
		}
		this.focusEmptyField();
	}

	/**
	 * The values are read once and captured by the callback, so onSignUpError sees what was sent
	 * even if the fields change later. The call is built from the request on which
	 * registerWithName was invoked, so the service call must come before createCall. The wait
	 * dialog wraps the call until the token callback answers.
	 */
	public final void submitSignUp() {
		final String s = this.getSignUpName();
		final String fullName = this.getFullName();
		final String string = this.passwordView().getText().toString();
		this.rememberAccount(s);
		final ConnectManager connectClient = this.connectClient;
		final ErrorCallback callback = new ErrorCallback() {
			@Override
			public void onResult(final ApiException ex, final boolean b) {
				BaseSignUpDialog.this.onSignUpError(s, fullName, string, ex, b);
			}
		};
		final String accountName = this.accountName;
		Objects.requireNonNull(connectClient);
		ConnectLog.log("signup", s, fullName);
		final ApiClient apiClient = connectClient.createRequest();
		apiClient.getService(Auth.class).registerWithName(s, string, fullName);
		final ApiCall apiCall = apiClient.createCall();
		WaitDialogWrapper.wrap(connectClient.getLoginActivity(), apiCall).dispatch(connectClient.new ApiTokenCallback("sign up", callback, accountName));
	}

	public BaseSignUpDialog(final ConnectManager connectClient, final SignUpDialog signUpDialog, final String resId, final int layoutId, final String accountName, final boolean b) {
		super(connectClient, signUpDialog, resId, R.string.signup_title, true);
		this.applySecureFlag();
		this.accountName = accountName;
		LayoutInflater.from(this.getContext()).inflate(layoutId, container);
		// A pending friend invite shows the description line with the invite subtitle, which
		// includes the app name.
		if (!TextUtils.isEmpty((CharSequence) SignUpDialog.getFriendInviteId())) {
			final TextView textView = (TextView) this.findViewById(R.id.description);
			ViewUtils.show2(textView);
			final String string = BaseApplication.get().getString(com.microsoft.onedrivesdk.R.string.app_name);
			textView.setText(BaseApplication.get().getString(R.string.sign_up_invite_subtitle, new Object[] {
						string
					}));
		}
		this.findViewById(R.id.next_registration_step).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View view) {
				BaseSignUpDialog.this.saveEnteredData();
				// Submits only when all three fields are non-empty and the subclass accepts the
				// username. Without a network, an error dialog is shown instead. Throwables from
				// submitSignUp are logged, not rethrown.
				if (BaseSignUpDialog.this.checkFieldsNotEmpty(R.string.please_fill_your_credentials, R.id.username, R.id.password, R.id.full_name) && BaseSignUpDialog.this.isValidUsername(BaseSignUpDialog.this.getEditTextValue(R.id.username))) {
					final Activity connectActivity = BaseSignUpDialog.this.getConnectActivity();
					if (!NetworkActions.isNetworkAvailable()) {
						BaseApplication.get().setupComponents();
						ErrorDialogs.show(connectActivity, null);
					} else {
						try {
							BaseSignUpDialog.this.submitSignUp();
						} catch (Throwable t) {
							ConnectLog.log("error executing network action", t);
						}
					}
				}
			}
		});
		final TextView textView2 = (TextView) this.findViewById(R.id.sign_in_now);
		// Underline the link text
		textView2.setPaintFlags(textView2.getPaintFlags() | 0x8);
		textView2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View view) {
				BaseSignUpDialog.this.saveEnteredData();
				BaseSignUpDialog.this.confirmDiscard();
			}
		});
		// b prefills the default username before restoreFields, so focusEmptyField then skips the
		// username.
		if (b) {
			this.usernameView().setText((CharSequence) this.getDefaultUsername());
		}
		this.restoreFields(b);
		// Set last, once the fields are filled, so a pause saves complete data.
		connectClient.pauseListener = this;
	}
}
