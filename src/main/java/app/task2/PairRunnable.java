/*
 * Bundles a deferred action with two values, so posting code can hand over one Runnable and run()
 * picks the work by kind. The actions cover deleting the messaging token into a task, fanning a
 * connection event out to login listeners, filling in a changed display name and showing a wait
 * image. They also track a premium hint and report a failed chat upload. Kinds 1 to 5 have their
 * own cases and kind 0 is empty; any other value goes to the default, which expects a messages
 * fragment and an ApiException.
 */
package app.task2;

import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.firebase.messaging.FirebaseMessaging;
import com.fenlerel.connect.client.connect.ConnectEvent;
import com.fenlerel.connect.common.io.ApiErrorCode;
import com.fenlerel.connect.common.io.ApiException;
import com.fenlerel.fc_common.converter.ConverterActivity;
import com.fenlerel.login.ILogin;
import com.fenlerel.soldatra.R;
import com.fenlerel.monetization.tracking.PremiumHintShown;
import com.fenlerel.office.chat.MessagesListFragment;

import java.util.ArrayList;
import java.util.Objects;
import java.util.Set;

import app.cloud.api.AppHost;

import account.ui.UpdateNameCallback;
import account.ui.AccountSettingsDialog;

import app.util2.DialogUtils;

// Runs one of several posted actions, chosen by kind, on a pair of values. (The image cropper's
// scale reset of another version is not here: nothing in this build posts it.)
public final class PairRunnable implements Runnable {
	public final int kind;
	public final Object first;
	public final Object second;

	public PairRunnable(Object first, Object second, int kind) {
		this.kind = kind;
		this.first = first;
		this.second = second;
	}

	@Override
	public void run() {
		switch (kind) {
			case 0:
				// The Facebook SDK's suggested-events lookup (queryHistoryAndProcess of
				// ViewOnClickListener) is private to the SDK, which runs it itself.
				break;
			case 1:
				FirebaseMessaging messaging = (FirebaseMessaging) first;
				TaskCompletionSource second2 = (TaskCompletionSource) second;
				Objects.requireNonNull(messaging);

				try {
					// Tasks.await blocks until deletion ends and throws on the main thread, so
					// this kind must run off it; any failure is passed to the task instead of
					// being thrown.
					com.google.android.gms.tasks.Tasks.await(messaging.deleteToken());

					second2.setResult(null);
				} catch (Exception e) {
					second2.setException(e);
				}
				break;
			case 2:
				AppHost host = (AppHost) this.first;

				ConnectEvent event = (ConnectEvent) this.second;
				Objects.requireNonNull(host);
				// Iterating a copy lets listeners register or unregister during dispatch without a
				// ConcurrentModificationException.
				for (ILogin.LoginStateListener listener : new ArrayList<>(host.listeners)) {
					// The cases follow the declaration order of the event type's constants, so
					// reordering those constants changes which callback fires; ordinals 0 and 6
					// read a String from the event data.
					switch (event.type.ordinal()) {
						case 0:
							String newToken = (String) event.data;

							listener.onTokenChanged(newToken);
							break;
						case 1:
							listener.onLogout();
							break;
						case 2:
							listener.onLoginStart();
							break;
						case 3:
							listener.onLoginFinish();
							break;
						case 4:
							Set scopes = (Set) event.data;

							listener.onLoginCancel();
							break;
						case 5:
							listener.onSessionExpired();
							break;
						case 6:
							String newDisplayName = (String) event.data;

							listener.onNameChanged(newDisplayName);
							break;
						default:
							break;
					}
				}
				break;
			case 3:
				UpdateNameCallback callback = (UpdateNameCallback) second;
				String name = (String) first;
				AccountSettingsDialog thisRef3 = callback.owner;
				thisRef3.displayName = name;
				thisRef3.fullNameField.setText(name);
				break;
			case 4:
				ConverterActivity activity = (ConverterActivity) first;
				ImageView progress = (ImageView) second;
				int defaultIndex = ConverterActivity.DEFAULT_INDEX;
				Objects.requireNonNull(activity);

				progress.setImageDrawable(DialogUtils.getDrawable(activity, R.drawable.zamzar_please_wait));
				break;
			case 5:
				AppCompatDialog dialog = (AppCompatDialog) first;
				PremiumHintShown hint = (PremiumHintShown) second;
				// Tracking happens only while the dialog is still showing.
				if (DialogUtils.isShowing(dialog)) {
					hint.track();
				}
				break;
			default:
				Fragment host2 = (MessagesListFragment) first;
				ApiException exception = (ApiException) second;
				int flags = MessagesListFragment.DEFAULT_FLAGS;
				FragmentActivity fragmentActivity = host2.getActivity();
				// Nothing shows once the fragment is detached or when no exception came, and a
				// canceled upload is also silent.
				if (fragmentActivity != null && exception != null) {
					if (exception.getApiErrorCode() != ApiErrorCode.faeUploadCanceled) {
						Toast.makeText(fragmentActivity, R.string.chat_file_sent_unsuccessful, Toast.LENGTH_SHORT).show();
					}
				}
				break;
		}
	}

	/**
	 * Takes the callback and name in the opposite order to the fields and always sets kind 3.
	 */
	public PairRunnable(UpdateNameCallback second, String first) {
		this.kind = 3;
		this.second = second;
		this.first = first;
	}
}
