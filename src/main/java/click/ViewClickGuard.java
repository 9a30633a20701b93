package click;

import android.os.SystemClock;
import android.view.View;
import android.view.ViewConfiguration;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * Drops a second click on the same handler that follows the first one within the double-tap
 * time, so one tap doesn't run an action twice.
 */
public final class ViewClickGuard {

    public static final Map<Object, Long> lastClicks = new WeakHashMap<>();

    /**
     * @return true if the click on view may be handled by owner
     */
    public static synchronized boolean allowClick(Object owner, View view) {
        long now = SystemClock.uptimeMillis();
        Long last = lastClicks.get(owner);
        if (last != null && now - last < ViewConfiguration.getDoubleTapTimeout()) {
            return false;
        }
        lastClicks.put(owner, now);
        return true;
    }

    private ViewClickGuard() {
    }
}
