/*
 * Keeps one counter per action in a private prefs file, keyed by the constant's name, and compares
 * it with that constant's threshold. increment reads the current count through Companion and
 * stores it plus one with apply, so the write finishes in the background. isThresholdReached walks
 * the constants in declaration order and stops at the first counter at or above its threshold. The
 * Companion methods only forward to the prefs, the threshold field and the static check.
 */
package com.fenlerel.office.rate_dialog;

import android.content.Context;
import android.content.SharedPreferences;

import com.fenlerel.android.BaseApplication;

import java.util.Arrays;
import java.util.List;

/**
 * The user actions that count towards the rate dialog. Each action has a counter (kept in prefs
 * under the action's name) and a threshold; the rate dialog may show once any counter has
 * reached its threshold.
 */
public enum CountedAction {
    COPY(5),
    MOVE(5),
    ARCHIVE(3),
    EXTRACT(3),
    BROWSE_ARCHIVE(3),
    CONVERT(2),
    CREATE_FILE(3),
    UPLOAD_FILE(3),
    SHARE_COPY(3),
    SHARE_LINK(3),
    VIEW_IMAGE(10),
    MOVE_TO_VAULT(3),
    RESTORE_FROM_BIN(2);

    public static final SharedPreferences prefs =
            BaseApplication.get().getSharedPreferences("rate_dialog_counted_actions", Context.MODE_PRIVATE);

    public static final List<CountedAction> values = Arrays.asList(values());

    public static final Companion Companion = new Companion();

    public final int threshold;

    CountedAction(int threshold) {
        this.threshold = threshold;
    }

    public void increment() {
        // A key that was never written reads as 0, so the first call on COPY stores 1, and COPY
        // reaches its threshold of 5 on its fifth call.
        prefs.edit().putInt(name(), Companion.getCount(this) + 1).apply();
    }

    public static boolean isThresholdReached() {
        for (CountedAction action : values) {
            // The check uses >=, so CONVERT counts as reached at 2 and stays reached at 3 or more;
            // a counter that is still 0 is below every threshold.
            if (Companion.getCount(action) >= Companion.getThreshold(action))
                return true;
        }
        return false;
    }

    /** One line per action: name=count/threshold. */
    public static String dumpCounters() {
        StringBuilder sb = new StringBuilder();
        for (CountedAction action : values) {
            sb.append(action.name()).append('=').append(Companion.getCount(action))
                    .append('/').append(Companion.getThreshold(action)).append('\n');
        }
        return sb.toString();
    }

    public static String getDebugInfo() {
        return "thresholdReached=" + isThresholdReached() + "\n" + dumpCounters();
    }

    public static final class Companion {
        Companion() {
        }

        public int getCount(CountedAction action) {
            return prefs.getInt(action.name(), 0);
        }

        public int getThreshold(CountedAction action) {
            return action.threshold;
        }

        public boolean isThresholdReached() {
            return CountedAction.isThresholdReached();
        }
    }
}
