/*
 * Packs one deferred action per kind into a Runnable, so callers can post a single object type and
 * run() picks the work by switching on kind. The constructor only stores kind and target; nothing
 * is checked until run() casts target to the type that kind expects. The actions include a view
 * layout callback, Firebase notification delegation setup, a toast and closing converter screens.
 * Others are a guarded URI load, a premium retry, a storage permission request and a layout
 * request.
 */
package app.task2;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.BaseBundle;
import android.widget.Toast;

import com.facebook.appevents.suggestedevents.ViewObserver;
import com.google.android.gms.common.util.PlatformVersion;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.messaging.FirebaseMessaging;
import com.fenlerel.android.BaseApplication;
import com.fenlerel.android.ui.Debug;
import com.fenlerel.fc_common.converter.ConverterActivity;
import com.fenlerel.fc_common.converter.ConverterOnboardingFragment;
import com.fenlerel.fc_common.library.LibraryLoader;
import com.fenlerel.files.GoPremium.GoPremiumMD;
import com.fenlerel.libfilemng.fragment.deepsearch.DeepSearchFragment;

import com.fenlerel.office.jalbeVex.accounts.AuthTracker;
import app.popup.GovernedLinearLayout;

import java.util.concurrent.locks.ReentrantReadWriteLock;

import kotlin.jvm.internal.Intrinsics;

// Runs one of several posted actions, chosen by kind, on the given target. (Other versions' actions
// that nothing in this build posts - the browser delegate's account-cache flush and the message
// centre's deferred run - are not here.)
public final class BranchRunnable implements Runnable {
	public final int kind;
	public final Object target;

	/**
	 * The argument order is target then kind; both fields are final, so an instance runs the same
	 * action every time it runs.
	 */
	public BranchRunnable(Object target, int kind) {
		this.kind = kind;
		this.target = target;
	}

	@Override
	public void run() {
		// Only kind 1 assigns this; it ends up false only when the manifest metadata key is
		// present and holds false.
		boolean autoDisableFB;

		// Each kind casts target to one fixed type, so a mismatched pair throws
		// ClassCastException. Any kind outside 0–8 reaches the default.
		switch (kind) {
			case 0:
				ViewObserver observer = (ViewObserver) this.target;

				observer.onGlobalLayout();
				break;
			case 1:
				FirebaseMessaging target2 = (FirebaseMessaging) this.target;
				Context messagingContext = com.google.firebase.FirebaseApp.getInstance().getApplicationContext();
				Context context = messagingContext.getApplicationContext();
				if (context == null) {
					context = messagingContext;
				}

				SharedPreferences sharedPreferences = context.getSharedPreferences("com.google.firebase.messaging", Context.MODE_PRIVATE);
				// Once the messaging preferences record that proxy notifications were set up, the
				// whole run ends here without touching delegation.
				if (sharedPreferences.getBoolean("proxy_notification_initialized", false)) {
					return;
				}

				try {
					Context context2 = messagingContext.getApplicationContext();
					PackageManager packageManager = context2.getPackageManager();
					if (packageManager != null) {
						// Without GET_META_DATA metaData would be null.
						ApplicationInfo applicationInfo = packageManager.getApplicationInfo(context2.getPackageName(), PackageManager.GET_META_DATA);
						if (applicationInfo != null) {
							BaseBundle baseBundle = applicationInfo.metaData;
							// A missing bundle or key means delegation defaults to enabled:
							// metadata holding the key as false yields false, while no metadata at
							// all yields true.
							if (baseBundle != null && baseBundle.containsKey("firebase_messaging_notification_delegation_enabled")) {
								autoDisableFB = applicationInfo.metaData.getBoolean("firebase_messaging_notification_delegation_enabled");
							} else {
								autoDisableFB = true;
							}
						} else {
							autoDisableFB = true;
						}
					} else {
						autoDisableFB = true;
					}
				} catch (PackageManager.NameNotFoundException exception) {
					autoDisableFB = true;
				}

				// Below Android Q the delegation call is skipped, and the completed task made here
				// is discarded.
				if (!PlatformVersion.isAtLeastQ()) {
					Tasks.forResult(null);
				} else {
					target2.setNotificationDelegationEnabled(autoDisableFB);
				}
				break;
			case 2:
				Toast.makeText(BaseApplication.get(), (String) target, Toast.LENGTH_SHORT).show();
				break;
			case 3:
				ConverterActivity target3 = (ConverterActivity) target;

				int defaultIndex = ConverterActivity.DEFAULT_INDEX;

				// The converter closes, reporting cancellation with no result data.
				target3.setResult(Activity.RESULT_CANCELED, null);
				target3.finish();
				break;

			case 4:
				ConverterOnboardingFragment target4 = (ConverterOnboardingFragment) target;

				// The account changed: the onboarding closes, as the converter itself does (kind 3).
				target4.dismiss();
				break;
			case 5:
				Uri uri = (Uri) target;

				ReentrantReadWriteLock lock = LibraryLoader.cacheLock;
				try {
					// The flag is set before the load and is not cleared here.
					AuthTracker.inAuthFlow.set(Boolean.TRUE);
					LibraryLoader.loadUri(uri, false, null);
				} catch (Throwable t) {
					// Errors whose text names a Volley no-connection error are dropped; every
					// other throwable goes to Debug.assertCause.
					if (!t.toString().contains("com.android.volley.NoConnectionError")) {
						Debug.assertCause(t);
					}
				}
				break;
			case 6:
				GoPremiumMD target6 = (GoPremiumMD) target;

				GoPremiumMD.Launcher companion = GoPremiumMD.Companion;
				Intrinsics.checkNotNullParameter(target6, "this$0");

				// Reruns the screen's stored retry action.
				target6.retryLoader.run();
				break;
			case 8:
				DeepSearchFragment target8 = (DeepSearchFragment) target;

				int noOptions = DeepSearchFragment.NO_OPTIONS;
				target8.requestStoragePermission();
				break;
			// Kind 7 has no case of its own, so it lands here along with kinds above 8 and
			// negative kinds; target must then be a GovernedLinearLayout.
			default:
				((GovernedLinearLayout) target).requestLayout();
				break;
		}
	}
}
