/*
 * Email sign-in dialog. The constructor inflates the sign-in layout, underlines the terms and
 * sign-up texts, and wires the reset-password, terms, sign-up and enter-to-submit handlers. The
 * username comes from s1 if given; otherwise it comes from the "usr"/"pw" config overrides, and
 * saved credentials may be requested, arriving through onCredentialRetrieved. submit validates the
 * fields and runs EmailSignUpAction if the network is up. That action signs in and reports to
 * SignUpErrorCallback.
 */
package com.fenlerel.connect.client.ui;

import android.app.Activity;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import app.connect2.ConfigOverrides;
import app.converter.SheetActionClickListener;
import app.premium.compose.LinkClickListener;
import app.util.NetworkActionRunner;
import googlesignin.SignInHandler;

import com.google.android.gms.auth.api.credentials.Credential;
import com.fenlerel.connect.client.connect.ConnectManager;
import com.fenlerel.login.ConverterLoginHelper;

public final class EmailSignInDialog extends CredentialDialog
{
	public final String lastEmail;

	/**
	 * A non-null s1 prefills the username and moves focus to the password, skipping both the
	 * overrides and the credential request.
	 */
	public EmailSignInDialog(final ConnectManager connection, final SignInDialog parent, final String email, String s1,
			DialogDismissListener dismissListener)
	{
		super(connection, "DialogSignInCustom", R.string.login_or_sign_up, true, parent);

		initContentView();

		lastEmail = email;
		LayoutInflater.from(getContext()).inflate(R.layout.fragment_signin_2, contentContainer);

		findViewById(R.id.request_reset_password).
				setOnClickListener(new SheetActionClickListener(EmailSignInDialog.this, 2));

		TextView linkView = findViewById(R.id.terms_link);
		SpannableString spanString = new SpannableString(linkView.getText());
		// Underlines the whole text, from 0 to its length.
		spanString.setSpan(new UnderlineSpan(), 0, spanString.length(), 0);
		linkView.setText(spanString);
		linkView.setOnClickListener(new LinkClickListener(EmailSignInDialog.this, 1));

		// Kind 0 makes ButtonClickListener open sign-up with this dialog and the given email.
		findViewById(R.id.signup_button).setOnClickListener(new ButtonClickListener(this, email, 0));

		EditText passwordEdit = (EditText) findViewById(R.id.password);
		passwordEdit.setOnEditorActionListener(new SubmitOnEnterListener(this));

		TextView signUpView = findViewById(R.id.signup_text);
		SpannableString buttonSpan = new SpannableString(signUpView.getText());
		buttonSpan.setSpan(new UnderlineSpan(), 0, buttonSpan.length(), 0);
		signUpView.setText(buttonSpan);

		// Keeps the keyboard hidden when the dialog opens.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

		if (s1 != null)
		{
			setUsername(s1);
			findViewById(R.id.password).requestFocus();
		}
		else
		{
			String usr = ConfigOverrides.getOverride("usr", null);
			String pw = ConfigOverrides.getOverride("pw", null);
			// Both override values must be non-empty, otherwise neither is applied.
			if (!TextUtils.isEmpty(usr) && !TextUtils.isEmpty(pw))
			{
				setUsername(usr);
				((TextView) findViewById(R.id.password)).setText(pw);
			}

			// Credentials are requested by default, and only when the login helper is a
			// SignInHandler. askForConnect on the current login dialog is cleared first. The 2
			// passed equals this dialog's result code.
			if (ConfigOverrides.getBooleanOr("shouldRequestCredential", true))
			{
				ConverterLoginHelper loginHelper = connection.getLoginActivity();
				if (loginHelper instanceof SignInHandler)
				{
					ProfileDialog loginDialog = connection.loginDialog;
					if (loginDialog != null)
						loginDialog.askForConnect = false;
					SignInHandler handler = ((SignInHandler) loginHelper);
					handler.requestCredentials(2, this);
				}
			}
		}

		// A null listener leaves the default dismiss behaviour.
		if (dismissListener != null)
			setOnDismissListener(dismissListener);
	}

	@Override
	public final int getResultCode()
	{
		return 2;
	}

	public final void submit()
	{
		// Stops when the email or password field fails validation.
		if (!validateFields(R.string.invalid_email, R.id.username, R.id.password))
			return;

		Activity a = getConnectActivity();
		EmailSignUpAction action = new EmailSignUpAction(this);
		// The connect activity must be a ConverterLoginHelper, or the cast throws a
		// ClassCastException.
		NetworkActionRunner.runIfNetworkAvailable((ConverterLoginHelper) a, action);
	}

	public final void setUsername(final String s1)
	{
		TextView emailField = (TextView) findViewById(R.id.username);
		emailField.setText(s1);
	}

	@Override
	public final void onCredentialRetrieved(final Credential credential)
	{
		String id = credential.getId();
		setUsername(id);
		// The id variable is reused for the password. A non-empty password triggers an immediate
		// submit, and without one focus moves to the password field.
		id = credential.getPassword();
		if (id != null && !id.isEmpty())
		{
			((TextView) findViewById(R.id.password)).setText(credential.getPassword());
			submit();
		}
		else
		{
			findViewById(R.id.password).requestFocus();
		}
	}

	@Override
	public final void onCredentialRequestCancelled()
	{
		// A cancelled or failed lookup clears the username field, including a value set from the
		// overrides.
		setUsername("");
	}

	@Override
	public final void onCredentialRequestFailed()
	{
		setUsername("");
	}
}
