/*
 * Base for the account-creation dialogs. The constructor inflates the layout the subclass gives
 * it, wires the sign-up and existing-account controls, restores name and password from the
 * "lastEnteredData" preferences, and registers itself as the manager's connectApi until
 * dismissToRoot clears it. A sign-up click runs onBeforeAction, validateFields and isValidName,
 * then checks the network. After that, performSignUp sends registerWithName through a dialog
 * loader, and the outcome comes back in onSignUpError. Subclasses decide how the identity is read
 * (getEnteredName) and saved (saveEnteredName).
 */
package com.fenlerel.connect.client.ui;

import com.fenlerel.android.BaseApplication;
import android.app.Activity;
import android.content.Context;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;

import app.connect.Action;
import app.connect.ConnectClient;
import app.connect.RemoteMethodCall;
import app.connect.Result;
import com.fenlerel.android.ui.ViewUtils;
import app.util.ConnectLog;
import app.util.DialogLoaderFactory;

import com.google.android.gms.auth.api.credentials.Credential;
import com.fenlerel.connect.client.connect.ConnectManager;
import com.fenlerel.connect.common.api.Auth;
import com.fenlerel.connect.common.io.ApiErrorCode;
import com.fenlerel.connect.common.io.ApiException;
import com.fenlerel.content.SharedPrefsUtils;
import com.fenlerel.office.exceptions.NetworkErrorHandler;
import com.fenlerel.util.net.NetworkStatus;

public abstract class BaseSignUpDialog extends CredentialDialog implements ConnectManager.PauseListener
{
	public final String lastEmail;

	public BaseSignUpDialog(ConnectManager c, AuthDialog parent, String tag, int layoutId, String email, boolean isOpenedFromSignIn)
	{
		super(c, tag, R.string.create_account, true, parent);

		initContentView();

		lastEmail = email;
		LayoutInflater.from(getContext()).inflate(layoutId, contentContainer);

		// The invite banner appears only when a friend invite id is present.
		if (!TextUtils.isEmpty(getFriendInviteId()))
		{
			TextView text = findViewById(R.id.invite_text);
			ViewUtils.setVisible(text);
			text.setText(BaseApplication.get().getString(R.string.you_have_been_invited_to_join, BaseApplication.get().getString(R.string.app_name)));
		}

		findViewById(R.id.sign_up).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				onBeforeAction();

				// Either failed check ends the click with nothing sent.
				if (!validateFields(R.string.invalid_email, R.id.username, R.id.password, R.id.name))
					return;

				// isValidName is applied to the text of the username field, not the name field.
				if (!isValidName(((EditText) findViewById(R.id.username)).getText().toString()))
					return;

				Activity a = getConnectActivity();
				if (!NetworkStatus.isNetworkAvailable())
				{
					NetworkErrorHandler.showNoNetworkError(a, null);
				}
				else
				{
					try
					{
						// Any throwable from building or sending the request is logged and
						// swallowed here.
						performSignUp();
					}
					catch (Throwable ex)
					{
						ConnectLog.log("error executing network action", ex);
					}
				}
			}
		});

		TextView existingAccount = (TextView) findViewById(R.id.existing_account);
		existingAccount.setPaintFlags(existingAccount.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
		existingAccount.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				onBeforeAction();

				confirmExit();
			}
		});

		// The email is prefilled only when the dialog comes from sign-in. restoreSavedFields then
		// fills name and password, and updateFocus moves to the first empty field.
		if (isOpenedFromSignIn)
			getEmailField().setText(getInitialEmail());

		restoreSavedFields(isOpenedFromSignIn);

		// dismissToRoot sets this back to null.
		c.connectApi = this;
	}

	@Override
	public final int getResultCode()
	{
		// Sign-up dialogs report 3, while EmailSignInDialog reports 2.
		return 3;
	}

	public abstract boolean isValidName(@NonNull String s);

	public abstract void onBeforeAction();

	@NonNull
	public abstract String getInitialEmail();

	public abstract String getEnteredName();

	public abstract void saveEnteredName(String s);

	public final TextView getNameField()
	{
		return findViewById(R.id.name);
	}

	public final TextView getPasswordField()
	{
		return findViewById(R.id.password);
	}

	public final TextView getEmailField()
	{
		return findViewById(R.id.username);
	}

	/**
	 * Cancelling asks for exit confirmation instead of closing directly.
	 */
	@Override
	public final void cancel()
	{
		onBeforeAction();
		confirmExit();
	}

	public void restoreSavedFields(boolean isOpenedFromSignIn)
	{
		// Empty stored values are skipped, so fields that already hold text are not overwritten
		// with blanks.
		String enteredName = SharedPrefsUtils.getSharedPreferences("lastEnteredData").getString("enteredName", "");
		if (!TextUtils.isEmpty(enteredName))
			getNameField().setText(enteredName);

		String enteredPass = SharedPrefsUtils.getSharedPreferences("lastEnteredData").getString("enteredPass", "");
		if (!TextUtils.isEmpty(enteredPass))
			getPasswordField().setText(enteredPass);
		updateFocus();
	}

	@Override
	public final void onCredentialRequestFailed()
	{
		// When the credential lookup fails, the keyboard is shown on the email field so the user
		// can type by hand.
		InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Activity.INPUT_METHOD_SERVICE);
		imm.showSoftInput(getEmailField(), InputMethodManager.SHOW_IMPLICIT);
	}

	public void onSignUpError(final String email, final String name, final String password, ApiException e, boolean connectionError)
	{
		ApiErrorCode errorCode = Result.getErrorCode(e);
		// For an identity that already exists, shows an alert with continue-sign-up and cancel
		// buttons. The continue action is a W_2 built with 1, this dialog and the email.
		if (errorCode == ApiErrorCode.identityAlreadyExists)
		{
			com.android.billingclient.api.W_2 w = new com.android.billingclient.api.W_2(1, this, email);
			String msg = getContext().getString(R.string.sign_up_existing_account);
			Context context = getContext();
			BaseDialog.showAlert(context, 0, msg, R.string.continue_sign_up, w, context.getString(R.string.cancel));
		}
		else
		{
			if (errorCode == null)
				BaseApplication.showShortToast(R.string.error_unknown);
			// A connection error shows nothing further. Otherwise an unvalidated identity opens
			// the email verification prompt, and every other code goes to showError.
			if (!connectionError)
			{
				if (errorCode == ApiErrorCode.identityNotValidatedYet)
					new EmailVerificationHelper(connection, connection.getLoginActivity(), null).showVerificationPrompt(email);
				else
					showError(errorCode);
			}
		}
	}

	/**
	 * With a saved password, this either submits at once or moves focus to the name. Without one,
	 * focus moves to the password only if the name is already filled.
	 */
	public final void fillFromCredential(Credential cred, boolean submitSignUp)
	{
		if (!TextUtils.isEmpty(cred.getPassword()))
		{
			getPasswordField().setText(cred.getPassword());
			if (submitSignUp)
				performSignUp();
			else
				getNameField().requestFocus();
		}
		else if (!TextUtils.isEmpty(getNameField().getText().toString()))
		{
			getPasswordField().requestFocus();
		}
	}

	public final void updateFocus()
	{
		// Focuses the first empty field in the order email, name, password. If all three are
		// filled, focus is left where it is.
		if (getEmailField().length() == 0)
			getEmailField().requestFocus();
		else if (getNameField().length() == 0)
			getNameField().requestFocus();
		else if (getPasswordField().length() == 0)
			getPasswordField().requestFocus();
	}

	public final void performSignUp()
	{
		// The identity comes from getEnteredName and is used as the email. It is stored through
		// saveEnteredName before the request goes out.
		String email = getEnteredName();
		String name = getNameField().getText().toString();
		String password = getPasswordField().getText().toString();

		saveEnteredName(email);

		// Passes the server result to onSignUpError, together with the exact values that were
		// sent.
		Action callback = new Action()
		{
			@Override
			public void onResult(ApiException error, boolean acute)
			{
				onSignUpError(email, name, password, error, acute);
			}
		};

		ConnectLog.log("signup", email, name);
		ConnectClient client = connection.newClient();
		client.api(Auth.class).registerWithName(email, password, name);
		RemoteMethodCall call = client.build();
		// Runs the call on the login activity with a loader. The ResultHandler labelled "sign up"
		// receives the callback and lastEmail.
		DialogLoaderFactory.create(connection.getLoginActivity(), call)
				.execute(connection.new ResultHandler("sign up", callback, lastEmail, null));
	}

	/**
	 * A selection change moves focus to the next empty field.
	 */
	public void onItemSelected(AdapterView<?> parent, View view, int pos, long id)
	{
		updateFocus();
	}

	public void onNothingSelected(AdapterView<?> adapterView)
	{
		updateFocus();
	}

	@Override
	public final void onPause()
	{
		// A pause from the manager runs the same hook as any user action.
		onBeforeAction();
	}

	@Override
	public final void dismissToRoot()
	{
		// Unregisters from the manager before handing off to the superclass.
		connection.connectApi = null;
		super.dismissToRoot();
	}
}
