/*
 * Holds the state that CredentialActivity shares with its asynchronous listeners: the host
 * activity, the current credential callback and account listener, and the request codes that tag
 * activity results. It also holds the Google client ID and scopes. The notify methods forward
 * results to whichever listener is set. resolveCredentialTask turns a failed Play services task
 * into either a resolution screen or a direct failure report.
 */
package app.credential;

import android.content.IntentSender;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.auth.api.credentials.Credential;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.tasks.Task;
import com.fenlerel.android.BaseApplication;
import com.fenlerel.soldatra.R;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;

import account.ui.ConnectDialog;
import app.config.CallbackAdapter;

@SuppressWarnings("WeakerAccess")
public final class CredentialState {

	@NonNull
	public final FragmentActivity activity;
	@NonNull
	public final CallbackAdapter handler = new CallbackAdapter(this, 3);


	@Nullable
	public CredentialCallback callback;
	@Nullable
	public AccountSelectionListener accountCallback;

	/**
	 * The request codes must stay distinct, because onActivityResult tells the four flows apart
	 * only by them.
	 */
	static final String TAG = "CredentialManager";
	static final int RC_SAVE = 10001;
	static final int RC_HINT = 10000;
	static final int RC_SIGNIN_GOOGLE = 10003;
	static final int RC_REQUEST = 10002;

	/**
	 * Read from resources when this class is first loaded, so the application object must already
	 * exist by then.
	 */
	public static final String GOOGLE_WEB_CLIENT_ID = BaseApplication.get().getString(R.string.google_web_client_id);

	@NonNull
	public static final Collection<String> SCOPES = Collections.unmodifiableCollection(
			Arrays.asList("https://www.googleapis.com/auth/userinfo.email", "https://www.googleapis.com/auth/userinfo.profile"));


	public CredentialState(@NonNull FragmentActivity activity) {
		this.activity = activity;
	}

	public final void notifyCredentialRetrieved(Credential credential) {
		if (callback != null)
			callback.onCredentialRetrieved(credential);
	}

	/**
	 * Clears the listener after reporting, so one selection fails at most once; with no listener
	 * it does nothing.
	 */
	public final void notifyAccountSelectionFailed(@Nullable String message) {
		if (accountCallback == null) {
			return;
		}
		accountCallback.onAccountSelectionFailed(message);
		accountCallback = null;

	}

	public final void resolveCredentialTask(Task task, int requestCode) {
		Exception e = task.getException();
		// A resolvable error starts its screen with the same request code, and the outcome returns
		// through onActivityResult. Other errors are reported at once: RC_REQUEST opens the
		// ConnectDialog's login options, RC_SAVE reports a failed save, and any other code gets no
		// report.
		if (e instanceof ResolvableApiException) {
			ResolvableApiException rae = (ResolvableApiException) e;
			rae.toString();
			try {
				rae.startResolutionForResult(activity, requestCode);
			} catch (IntentSender.SendIntentException sie) {
				Log.e(TAG, "Failed to send resolution.", sie);
			}
		} else {
			if (requestCode == RC_REQUEST) {
				if (callback != null) {
					ConnectDialog connectDialog = (ConnectDialog) callback;
					connectDialog.openLoginOptions();
				}
			} else if (requestCode == RC_SAVE) {
				if (callback != null)
					callback.onSaveFailed();
			}
		}
	}

}
