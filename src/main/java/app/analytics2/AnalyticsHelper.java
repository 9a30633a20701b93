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

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import bignum.BigIntegerDecoder;
import bignum.BigIntegerUtil;

import codec.CharTable;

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

	/**
	 * Decodes text to z, then undoes a square-based pairing. With r = floor(sqrt z) and m = z -
	 * r², it yields (m, r) if m < r, else (r, m - r). The low 64 bits of each reduced half form
	 * one UUID long.
	 */
	public static UUID toUuid(String text) {
		BigInteger value = BigIntegerDecoder.decode(text, 128);
		BigInteger offset = BigIntegerUtil.OFFSET;
		BigInteger low = BigInteger.ONE;
		BigInteger high = value.shiftRight(1).add(BigIntegerUtil.OFFSET);

		// integer square root of value by binary search
		while (high.compareTo(low) >= 0) {
			BigInteger mid = low.add(high).shiftRight(1);
			if (mid.multiply(mid).compareTo(value) > 0) {
				high = mid.subtract(BigInteger.ONE);
				continue;
			}
			low = mid.add(BigInteger.ONE);
		}

		// The loop leaves low one past the integer root. For example, 14 gives root 3 and
		// remainder 5, so halves 3 and 2. 10 gives root 3 and remainder 1, so halves 1 and 3.
		BigInteger root = low.subtract(BigInteger.ONE);
		BigInteger remainder = value.subtract(root.multiply(root));
		BigInteger[] halves;
		if (root.compareTo(remainder) > 0) {
			halves = new BigInteger[]{BigIntegerUtil.reduce(remainder), BigIntegerUtil.reduce(root)};
		} else {
			halves = new BigInteger[]{BigIntegerUtil.reduce(root), BigIntegerUtil.reduce(remainder.subtract(root))};
		}

		return new UUID(halves[0].longValue(), halves[1].longValue());
	}

	// Replaces each %s with the next argument; leftover arguments are appended in brackets.
	public static String format(String template, Object... args) {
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
					// A failing toString is logged and replaced by "<Class@hexhash threw
					// ExceptionClass>", so formatting still completes.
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
			// Converted strings are written back into args, so a caller passing an array sees it
			// changed.
			args[i] = arg;
		}

		int textLength = text.length();
		int capacity = args.length * 16 + textLength;
		StringBuilder builder = new StringBuilder(capacity);
		int start = 0;
		// Placeholders are filled left to right, and surplus %s stay literal. For example,
		// ("a%sb%s", 1) gives "a1b%s" and ("x%s", 1, 2, 3) gives "x1 [2, 3]".
		for (; argIndex < args.length; argIndex++) {
			int placeholder = text.indexOf("%s", start);
			if (placeholder == -1) {
				break;
			}
			builder.append(text, start, placeholder);
			builder.append(args[argIndex]);
			start = placeholder + 2;
		}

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
		AlarmScheduler.schedule(EnumerateFilesService.class, "com.fenlerel.office.notifications_chain", triggerTime, 0);
	}

	/**
	 * A stored id is reused, and Firebase is asked only when none is stored. Nothing is added when
	 * the id ends up null or empty.
	 */
	public void addAppInstanceId(Map<String, Object> map) {
		SharedPreferences prefs = Analytics.prefs;
		String appInstanceId = null;
		String stored = prefs.getString("appInstanceId", null);
		if (stored != null) {
			appInstanceId = stored;
		} else {
			FirebaseAnalytics firebaseAnalytics = Analytics.firebaseAnalytics;
			if (firebaseAnalytics != null) {
				Task task;
				try {
					n5.a_2 executor;
					synchronized (FirebaseAnalytics.class) {
						if (firebaseAnalytics.b == null) {
							TimeUnit unit = TimeUnit.SECONDS;
							ArrayBlockingQueue queue = new ArrayBlockingQueue<>(100);
							firebaseAnalytics.b = new n5.a_2(queue);
						}
						executor = firebaseAnalytics.b;
					}
					task = Tasks.call(executor, new n5.b_2(firebaseAnalytics));
				} catch (RuntimeException e) {
					firebaseAnalytics.a.zzA(5, "Failed to schedule task for getAppInstanceId", null, null, null);
					task = Tasks.forException(e);
				}

				try {
					// Blocks the caller for at most 900 ms. On timeout or a failed task the id
					// stays null, since stored is null here.
					appInstanceId = (String) Tasks.await(task, 900L, TimeUnit.MILLISECONDS);
				} catch (Exception e) {
					appInstanceId = stored;
				}

				// Only a real id is saved, so a failed lookup is retried on the next call.
				if (appInstanceId != null) {
					PrefsStore.putString(Analytics.prefs, "appInstanceId", appInstanceId);
				}
			}
		}

		if (!TextUtils.isEmpty(appInstanceId)) {
			map.put("fb_pseudo_id", appInstanceId);
		}

	}

	public static final byte charToByte(char ch) {
		byte value;
		// Characters from 126 up map to 0 instead of indexing the table.
		if (ch < 126) {
			value = CharTable.DECODE_TABLE[ch];
		} else {
			value = 0;
		}

		return value;
	}

	public static final FileEntry[] getLibraryEntries() {
		PurchaseUtils.ensureInitialized();
		ArrayList list = new ArrayList();
		MediaMountReceiver receiver = MediaMountReceiver.getInstance();
		ExecutorService executor = DialogUtils.executor;
		ArrayList cached = receiver.cachedEntries;
		// The cached list is used only when present and marked valid. Otherwise the entries are
		// collected fresh.
		if (cached != null && receiver.cacheValid) {
			list.addAll(cached);
		} else {
			receiver.collectEntries(list);
		}
		return (FileEntry[]) list.toArray(new FileEntry[list.size()]);
	}
}
