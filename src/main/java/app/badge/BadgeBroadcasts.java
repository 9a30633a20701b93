/*
 * Delivers a badge-update intent to every receiver the package manager resolves for it, sending
 * one explicit copy per receiver package. On Android O and later, sendBadge first tries a copy
 * under the shared badge action. Only when no receiver answers that does it broadcast the intent
 * as given.
 */
package app.badge;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Build;

import java.util.Collections;
import java.util.List;

import me.leolin.shortcutbadger.ShortcutBadgeException;

public final class BadgeBroadcasts {
	public static List<ResolveInfo> queryReceivers(Context context, Intent broadcast) {
		List<ResolveInfo> receivers = context.getPackageManager().queryBroadcastReceivers(broadcast, 0);
		// Turns a null result into an empty list so callers can test size without a null check.
		if (receivers == null) {
			receivers = Collections.emptyList();
		}

		return receivers;
	}

	public static void sendBadge(Context context, Intent broadcast) throws ShortcutBadgeException {
		boolean success = false;

		// A ShortcutBadgeException from this attempt only means nothing listens for that action,
		// so control falls through to the original intent.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			Intent internal = new Intent(broadcast);

			internal.setAction("me.leolin.shortcutbadger.BADGE_COUNT_UPDATE");
			try {
				broadcastToReceivers(context, internal);
				success = true;
			} catch (ShortcutBadgeException ignore) {
			}
		}

		if (success) {
			return;
		}

		broadcastToReceivers(context, broadcast);
	}

	public static void broadcastToReceivers(Context context, Intent broadcast) throws ShortcutBadgeException {
		List<ResolveInfo> receivers = queryReceivers(context, broadcast);

		// An empty list throws, and that exception is what makes sendBadge fall back to the
		// original intent.
		if (receivers.size() == 0) {
			throw new ShortcutBadgeException(new StringBuilder("unable to resolve intent: ").append(broadcast.toString()).toString());
		} else {
			for (ResolveInfo receiver : receivers) {
				Intent explicit = new Intent(broadcast);
				if (receiver != null) {
					// Setting the package makes each copy explicit, so it can reach
					// manifest-declared receivers despite the Android O limits on implicit
					// broadcasts.
					explicit.setPackage(receiver.activityInfo.packageName);
					context.sendBroadcast(explicit);
				}
			}
		}
	}
}
