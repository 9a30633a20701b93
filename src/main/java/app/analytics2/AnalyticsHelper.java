/*
 * Provides four unrelated helpers on one singleton: a lenient %s formatter that cannot fail on an
 * argument whose toString throws an Exception, a synchronized call that schedules the daily chain
 * notification alarm, a step that adds an app instance id to an analytics parameter map, and a
 * lookup of library root file entries. The id step reads a value cached in shared preferences
 * first and only asks FirebaseAnalytics when none is stored, saving any result it gets back. The
 * entries lookup reuses the mount receiver's cached roots while it is registered.
 */
package app.analytics2;

import android.app.NotificationManager;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.fenlerel.libfilemng.MediaMountReceiver;
import com.fenlerel.libfilemng.search.EnumerateFilesService;

import app.analytics.Marker;

import filesource.FileEntry;

import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;



import prefs.PrefsStore;

import app.util2.AppUtils;
import app.util2.DialogUtils;

import app.entries.PurchaseUtils;

import alarm.scheduling.AlarmScheduler;

import analytics2.Analytics;

public final class AnalyticsHelper implements Marker {
	public static final int DEFAULT_VALUE;
	public static final AnalyticsHelper INSTANCE;

	static {
		DEFAULT_VALUE = 0;
		INSTANCE = new AnalyticsHelper();
	}

	// Replaces each %s with the next argument; leftover arguments are appended in brackets.
	public static String format(String template, Object... args) {
		// String.valueOf turns a null template into the text "null" instead of throwing.
		String text = String.valueOf(template);
		int argIndex = 0;
		for (int i = 0; i < args.length; i++) {
			Object arg = args[i];
			if (arg == null) {
				arg = "null";
			} else {
				try {
					arg = arg.toString();
				} catch (Exception e) {
					String className = arg.getClass().getName();
					String hash = Integer.toHexString(System.identityHashCode(arg));
					int nameLength = className.length() + 1;
					int capacity = String.valueOf(hash).length() + nameLength;
					String objectName = new StringBuilder(capacity).append(className).append('@').append(hash).toString();
					Logger logger = Logger.getLogger("com.google.common.base.Strings");
					Level level = Level.WARNING;
					String objectText = String.valueOf(objectName);
					logger.log(level,
							objectText.length() != 0 ? "Exception during lenientFormat for ".concat(objectText)
							: new String("Exception during lenientFormat for "), e);
					String exceptionName = e.getClass().getName();
					int prefixLength = String.valueOf(objectName).length() + 9;
					int length = exceptionName.length() + prefixLength;
					arg = new StringBuilder(length).append("<").append(objectName).append(" threw ").append(exceptionName).append(">")
							.toString();
				}
			}
			// The caller's args array is overwritten in place with the string forms.
			args[i] = arg;
		}

		int textLength = text.length();
		// Capacity guesses 16 characters per argument; the builder grows if that is too small.
		int capacity = args.length * 16 + textLength;
		StringBuilder builder = new StringBuilder(capacity);
		int start = 0;
		for (; argIndex < args.length; argIndex++) {
			// Example: format("a%sb%s", 1, 2, 3) fills both placeholders, leaves argIndex at 2,
			// and the bracket step below yields "a1b2 [3]".
			int placeholder = text.indexOf("%s", start);
			if (placeholder == -1) {
				break;
			}
			builder.append(text, start, placeholder);
			builder.append(args[argIndex]);
			start = placeholder + 2;
		}

		// Text after the last filled placeholder is copied as is, so surplus %s markers stay
		// literal.
		builder.append(text, start, text.length());
		if (argIndex < args.length) {
			builder.append(" [");
			builder.append(args[argIndex]);

			for (int rest = argIndex + 1; rest < args.length; rest++) {
				builder.append(", ");
				builder.append(args[rest]);
			}

			builder.append(']');
		}

		return builder.toString();
	}

	public static synchronized void scheduleChainNotification() {
		long triggerTime = AppUtils.computeTriggerTime("chain", 9, 14);
		NotificationManager notificationManager = EnumerateFilesService.notificationManager;
		// The alarm targets EnumerateFilesService under the notifications_chain action, firing
		// daily from the computed trigger time.
		AlarmScheduler.scheduleDailyAlarm(EnumerateFilesService.class, "com.fenlerel.office.notifications_chain", triggerTime, 0);
	}

	public void addAppInstanceId(Map<String, ? super String> map) {
		SharedPreferences prefs = Analytics.prefs;
		String appInstanceId = null;
		// A stored id skips the Firebase lookup entirely.
		String stored = prefs.getString("appInstanceId", null);
		if (stored != null) {
			appInstanceId = stored;
		} else {
			FirebaseAnalytics firebaseAnalytics = Analytics.firebaseAnalytics;
			if (firebaseAnalytics != null) {
				Task task;
				try {
					// FirebaseAnalytics runs the lookup on its own executor.
					task = firebaseAnalytics.getAppInstanceId();
				} catch (RuntimeException e) {
					// A synchronous failure becomes a failed task so the await below handles both
					// failure kinds the same way.
					task = Tasks.forException(e);
				}

				try {
					// Blocks for at most 900 ms; a timeout or failure leaves the id null, since
					// stored is null in this branch.
					appInstanceId = (String) Tasks.await(task, 900L, TimeUnit.MILLISECONDS);
				} catch (Exception e) {
					appInstanceId = stored;
				}

				if (appInstanceId != null) {
					PrefsStore.putString(Analytics.prefs, "appInstanceId", appInstanceId);
				}
			}
		}

		// A null or empty id, including when FirebaseAnalytics is null, leaves the map untouched.
		if (!TextUtils.isEmpty(appInstanceId)) {
			map.put("fb_pseudo_id", appInstanceId);
		}

	}

	public static final FileEntry[] getLibraryEntries() {
		PurchaseUtils.ensureInitialized();
		ArrayList list = new ArrayList();
		MediaMountReceiver receiver = MediaMountReceiver.getInstance();
		ExecutorService executor = DialogUtils.executor;
		ArrayList cached = receiver.rootEntries;
		// Cached roots are trusted only while the receiver is registered; otherwise the roots are
		// built into the list again.
		if (cached != null && receiver.registered) {
			list.addAll(cached);
		} else {
			receiver.populateRoots(list);
		}
		return (FileEntry[]) list.toArray(new FileEntry[list.size()]);
	}
}
