/*
 * SMS code step of phone sign-up. It shows the number the code went to, and submitCode (also used
 * by autoSubmit) validates the code and calls verifyNumber with target. On success it submits
 * target with the password saved under "enteredPass", clears the entered data and dismisses every
 * dialog. Other errors go to the superclass handling. The layout also offers a switch to email
 * sign-up and a close button that asks for confirmation.
 */
package com.fenlerel.connect.client.ui;

import com.fenlerel.android.BaseApplication;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.connect.Action;
import app.connect.Result;

import com.fenlerel.connect.client.connect.ConnectManager;
import com.fenlerel.connect.common.io.ApiErrorCode;
import com.fenlerel.connect.common.io.ApiException;
import com.fenlerel.content.SharedPrefsUtils;
import com.fenlerel.office.analytics.Analytics2;

public final class SmsVerificationDialog extends SmsCodeDialog
{
	public SmsVerificationDialog(@NonNull ConnectManager c, @NonNull SignUpWithPhoneDialog parent, String lastEmail, String phone)
	{
		super(c, "DialogSignUpVerificationSMS", R.string.create_account, parent, lastEmail, phone, R.layout.fragment_signup_verification_sms);

		String message = BaseApplication.get().getString(R.string.please_enter_the_code_sent_to, phone);
		TextView tv = (TextView) findViewById(R.id.message);
		tv.setText(message);
	}

	@Override
	public final void proceed()
	{
		AuthDialog parent = getRootDialog();
		// proceed opens a phone sign-up dialog under the root dialog, passing true where
		// ContinueSignUpAction passes false.
		SignUpWithPhoneDialog dialog2 = new SignUpWithPhoneDialog(connection, parent, sentTo, true);
		showNextDialog(dialog2);
	}

	@Override
	public final int getRequestType()
	{
		return 2;
	}

	@Override
	public final void bindClickListeners()
	{
		super.bindClickListeners();

		findViewById(R.id.use_mail_sign_up).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				AuthDialog rootDialog = getRootDialog();
				ConnectManager connection = SmsVerificationDialog.this.connection;
				String s = sentTo;
				SignUpWithMailDialog d = new SignUpWithMailDialog(connection, rootDialog, s, false, null);
				showNextDialog(d);
				// The switch is logged after the mail dialog is shown.
				Analytics2.logEvent("sign_up_with_phone_switch_to_email").send();
			}
		});

		findViewById(R.id.close).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				confirmExit();
			}
		});
	}

	@Override
	public final void handleError(boolean connectionError, @Nullable ApiErrorCode errorCode)
	{
		if (errorCode == null)
		{
			// The password is read before clearEnteredData runs. An empty string is used when none
			// was saved.
			submitCredentials(target, SharedPrefsUtils.getSharedPreferences("lastEnteredData").getString("enteredPass", ""));
			AuthDialog.clearEnteredData();
			dismissAll();
		}
		else
		{
			super.handleError(connectionError, errorCode);
		}
	}

	@Override
	public final void autoSubmit()
	{
		submitCode();
	}

	@Override
	public final void submitCode()
	{
		if (!validateFields(R.string.sms_code_enter_valid_code, R.id.activation_code))
			return;

		// Marked busy before the request is sent.
		busy = true;
		String code = ((EditText) findViewById(R.id.activation_code)).getText().toString();

		Action callback = new Action()
		{
			@Override
			public void onResult(ApiException error, boolean acute)
			{
				handleError(acute, Result.getErrorCode(error));
			}
		};

		connection.verifyNumber(target, code, callback, sentTo);
	}

	@Override
	public final void resetAndDismiss()
	{
		// The exit event is logged before the superclass reset.
		Analytics2.logEvent("sign_up_with_phone_exit").send();
		super.resetAndDismiss();
	}
}
