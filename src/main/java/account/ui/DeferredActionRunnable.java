/*
 * Runnable with two jobs, chosen by constructor. For an AccountSettingsDialog it deletes an email
 * or phone alias through the user API behind a wait dialog. For a ShareOptionsPickerFragment it
 * shows a snackbar with a message in the parent dialog fragment's window, with an optional retry
 * action. The fields are shared: showRetry means "delete email" in the first job and "offer retry"
 * in the second, and message holds the alias or the snackbar text.
 */
package account.ui;

import android.content.ComponentName;
import android.view.View;

import androidx.fragment.app.DialogFragment;

import com.google.android.material.snackbar.Snackbar;
import com.fenlerel.android.BaseApplication;
import com.fenlerel.android.ui.PickerClickListener;
import com.fenlerel.connect.client.connect.ConnectManager;
import com.fenlerel.soldatra.R;
import com.fenlerel.share.ShareOptionsPickerFragment;

import app.remote.ApiCall;
import app.connect.WaitDialogWrapper;
import app.result.ResultHandler;
import connectcore.ConnectUser;
import app.util2.AppUtils;

public final class DeferredActionRunnable implements Runnable {
	public final int kind;
	public final View.OnCreateContextMenuListener owner;
	public final String message;
	public final boolean showRetry;

	/**
	 * The argument order here is flag before text, the reverse of the other constructor.
	 */
	public DeferredActionRunnable(AccountSettingsDialog userSettingsDialog2, boolean showRetry, String message) {
		this.kind = 0;
		this.owner = userSettingsDialog2;
		this.showRetry = showRetry;
		this.message = message;
	}

	public DeferredActionRunnable(ShareOptionsPickerFragment shareOptionsPickerFragment, String message, boolean showRetry) {
		this.kind = 1;
		this.owner = shareOptionsPickerFragment;
		this.message = message;
		this.showRetry = showRetry;
	}

	@Override
	public final void run() {
		View.OnCreateContextMenuListener listener = this.owner;
		switch (kind) {
			case 0:
				final AccountSettingsDialog settingsDialog = (AccountSettingsDialog) listener;
				{
					final boolean deleteEmail = this.showRetry;
					final String alias = this.message;
					ConnectManager connectManager = settingsDialog.connectClient;
					ResultHandler resultHandler = new ResultHandler(settingsDialog);
					String accountKey = settingsDialog.accountKey;
					ConnectUser loginApi = connectManager.getUser();
					ApiCall call;
					// True deletes the alias as an email, false as a phone number.
					if (deleteEmail) {
						call = loginApi.makeCall(loginApi.getApi().deleteEmail(alias));
					} else {
						call = loginApi.makeCall(loginApi.getApi().deletePhoneNumber(alias));
					}

					// The result goes to an ApiTokenCallback tagged "sign up" together with the
					// account key.
					WaitDialogWrapper.wrap(connectManager.getLoginActivity(), call).dispatch(connectManager.new ApiTokenCallback("sign up", resultHandler, accountKey));
				}
				break;
			default:
				ShareOptionsPickerFragment shareOptionsPickerFragment = (ShareOptionsPickerFragment) listener;
				String text = this.message;
				boolean retry = this.showRetry;
				ComponentName componentName = ShareOptionsPickerFragment.CLIPBOARD_COMPONENT;
				DialogFragment dialogFragment = (DialogFragment) shareOptionsPickerFragment.getParentFragment();
				// If any step is missing (parent fragment, its dialog, the window or the
				// snackbar), nothing is shown.
				if (dialogFragment != null) {
					if (!(dialogFragment.getDialog() == null || dialogFragment.getDialog().getWindow() == null)) {
						Snackbar snackbar = AppUtils.makeSnackbar(dialogFragment.getDialog().getWindow().findViewById(R.id.container), text);
						if (snackbar != null) {
							snackbar.getView().setTranslationY((float) (-com.android.billingclient.api.f0_2.d(shareOptionsPickerFragment.getActivity())));
							if (retry) {
								snackbar.setAction(BaseApplication.getStringById(R.string.retry), new PickerClickListener(shareOptionsPickerFragment, 3));
							}
							snackbar.show();
						}
					}
				}
				break;
		}
	}
}
