/*
 * Box SDK session tied to a single account that replaces the SDK's own login screen with the app's
 * account auth activity. setSessionAuthListener arms the authPending flag and
 * startAuthenticationUI consumes it, so each non-null listener leads to at most one login launch.
 * The session cache lives in a folder named from the Box account type's authority and the user id.
 */
package com.fenlerel.box.login;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.box.androidsdk.content.auth.BoxAuthentication;
import com.box.androidsdk.content.models.BoxSession;
import com.fenlerel.android.BaseApplication;
import com.fenlerel.android.ui.Debug;
import com.fenlerel.office.AccountAuthActivity;
import com.fenlerel.office.jalbeVex.AccountType;
import com.fenlerel.office.jalbeVex.accounts.BaseAccount;
import com.fenlerel.office.jalbeVex.accounts.BoxAccount;

import boxauth.BoxAuthStorage;

import java.io.File;

/**
 * {@link BoxSession} bound to a single {@link BoxAccount}; it starts the
 * login flow through {@link AccountAuthActivity} and keeps its cache in a
 * per-user folder.
 */
public class CommandeeredBoxSession extends BoxSession
{
	private static final long serialVersionUID = -3360797742719926349L;

	//--------------------------------------------------------------------------------

	@Nullable public transient BoxAccount account;

	/**
	 * Both this flag and the account are transient, so after deserialization the account is null
	 * and the flag is false.
	 */
	public transient boolean authPending = false;

	//--------------------------------------------------------------------------------

	public CommandeeredBoxSession(@NonNull BoxAccount account, @NonNull BoxAuthStorage boxCreds)
	{
		super(boxCreds.context, boxCreds.getLastAuthentictedUserId(null), "YOUR_BOX_CLIENT_ID", "YOUR_BOX_CLIENT_SECRET", "https://localhost");
		setBoxAccountEmail(account.getName());

		this.account = account;
	}

	//--------------------------------------------------------------------------------

	@Override
	public final void setupSession()
	{
		// only register for authentication events
		BoxAuthentication.getInstance().addListener(this);
	}

	//--------------------------------------------------------------------------------

	@Override
	public final void startAuthenticationUI()
	{
		if (authPending)
		{
			// Cleared before launching so a repeated call does not open the activity a second
			// time.
			authPending = false;

			if (account != null)
			{
				// The pending account is registered first so it is already in place when the auth
				// activity starts.
				AccountAuthActivity.setPendingAccount(account);
				AccountAuthActivity.startAuthActivity(account.toString(), AccountType.BoxNet, AccountAuthActivity.AccAuthMode.Login);
			}
			else
			{
				// sanity-check for unexpected case
				Debug.assertNow();
			}
		}
	}

	//--------------------------------------------------------------------------------

	@Override
	public final void setSessionAuthListener(BoxAuthentication.AuthListener listener)
	{
		// Setting a null listener disarms any pending login launch.
		authPending = listener != null;
		super.setSessionAuthListener(listener);
	}

	//--------------------------------------------------------------------------------

	@Override
	public final File getCacheDir()
	{
		File dir = BaseApplication.get().getCacheDir();
		// Example: for user id 123 the cache is the app cache folder's child named the authority
		// followed by ".123", so each Box user gets a separate folder.
		return new File(dir, AccountType.BoxNet.authority + "." + getUserId());
	}
}
