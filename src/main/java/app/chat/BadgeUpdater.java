/*
 * Sets the launcher icon badge to a count fixed at construction, so the work can be posted to a
 * thread or handler as a Runnable.
 */
package app.chat;

import android.content.Context;
import android.util.Log;

import me.leolin.shortcutbadger.ShortcutBadgeException;
import me.leolin.shortcutbadger.ShortcutBadger;

public final class BadgeUpdater implements Runnable {

    public final Context context;
    public final int badgeCount;

    public BadgeUpdater(Context context, int badgeCount) {
        this.context = context;
        this.badgeCount = badgeCount;
    }

    @Override
    public final void run() {
        try {
            // A launcher that cannot show badges raises ShortcutBadgeException, which is caught
            // here so run never throws it.
            ShortcutBadger.applyCountOrThrow(context, badgeCount);
        } catch (ShortcutBadgeException e) {
            Log.isLoggable("ShortcutBadger", Log.DEBUG);
        }
    }
}
