/*
 * Shared callback whose meaning depends on kind and on the type of target. As an ErrorCallback it
 * handles the outcome of an email request for an AddEmailDialog, or of a validation resend for an
 * AccountSettingsDialog. As a UriCallback it opens the file for a DownloadApkTask, and as an
 * OnDoneListener it finishes a FileSaver. Each use must be paired with the matching target type,
 * because every path casts without checking.
 */
package account.ui;

import android.net.Uri;
import android.widget.Toast;

import com.fenlerel.connect.common.io.ApiErrorCode;
import com.fenlerel.connect.common.io.ApiException;
import com.fenlerel.libfilemng.DownloadApkTask;
import com.fenlerel.libfilemng.UriOps;
import com.fenlerel.soldatra.R;
import com.fenlerel.office.FileSaver;

import app.remote.ApiResult;
import app.remote.ErrorCallback;
import app.prefs.OnDoneListener;

public final class ConnectResultCallback implements ErrorCallback, UriOps.UriCallback, OnDoneListener {

	public final int kind;
	public final Object target;

	public ConnectResultCallback(Object target, int kind) {
		this.kind = kind;
		this.target = target;
	}

	@Override
	public final void onResult(ApiException error, boolean handled) {
		Object obj = this.target;
		switch (kind) {
			// Kind 0 expects an AddEmailDialog. Every other kind expects a AccountSettingsDialog.
			case 0:
				AddEmailDialog addEmailDialog = (AddEmailDialog) obj;
				{
					ApiErrorCode code = ApiResult.toErrorCode(error);
					// A null error code means success: signed-in users leave the whole chain and
					// the file browser, while others go back to the root dialog, which is told it
					// is shown again.
					if (code == null) {
						// success
						if (addEmailDialog.connectClient.isSignedIn()) {
							addEmailDialog.finishFileBrowser();
							addEmailDialog.dismissChain();
						} else {
							addEmailDialog.getRootDialog().onShown();
							addEmailDialog.dismissParent();
						}

						Toast.makeText(addEmailDialog.getContext(), R.string.validation_resend_success_2_short, Toast.LENGTH_LONG).show();
					} else if (code == ApiErrorCode.identityAlreadyExists) {
						addEmailDialog.showMessageRes(R.string.email_already_used_message);
					} else {
						if (code == ApiErrorCode.invalidEmail) {
							addEmailDialog.showMessageRes(R.string.invalid_email_v2);
						} else {
							// Codes without a specific message are shown only when the caller has
							// not already handled them.
							if (!handled) {
								addEmailDialog.showApiError(code);
							}
						}
					}
				}
				break;

			default:
				AccountSettingsDialog settingsDialog = (AccountSettingsDialog) obj;
				final int flags = AccountSettingsDialog.defaultFlags;
				{
					ApiErrorCode code = ApiResult.toErrorCode(error);
					// handle error
					if (code != null) {
						if (code == ApiErrorCode.identityAlreadyValidated) {
							settingsDialog.showMessageRes(R.string.verification_already_passed);
						} else {
							if (!handled) {
								settingsDialog.showApiError(code);
							}
						}
					} else {
						// success
						Toast.makeText(settingsDialog.getContext(), R.string.validation_resend_success_2_short, Toast.LENGTH_LONG).show();
					}
				}
				break;
		}
	}

	@Override
	public final void onResult(Uri uri) {
		DownloadApkTask task = (DownloadApkTask) this.target;
		task.openFile(uri);
	}

	@Override
	public final void onDone() {
		((FileSaver) this.target).finish();
	}
}
