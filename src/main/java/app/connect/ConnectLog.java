/*
 * Writes one debug line with the arguments joined by tabs, then logs each Throwable argument again
 * with its stack trace under the same tag.
 */
package app.connect;

import android.util.Log;

import app.log.DebugLog;

import com.fenlerel.debug.DebugFlags;

import java.util.ArrayList;

public class ConnectLog {
    /**
     * This flag is computed once when the class loads, so changing either flag later does not turn
     * logging on or off.
     */
    public final static boolean enabled = DebugLog.enabled || DebugFlags.FENLEREL_CONNECT_LOGS.on;

    public static void log(Object ... args) {
        if (!enabled)
            return;

        ArrayList<Throwable> errors = new ArrayList<>();

        StringBuilder b = new StringBuilder();

        for (Object arg : args) {

            if (arg instanceof Throwable)
                errors.add((Throwable)arg);

            b.append(b.length() == 0 ? "" : "\t");
            b.append(arg);
        }

        DebugLog.logLine(Log.DEBUG, "AccountLink", b.toString());

        for (Throwable throwable : errors) {
            Log.e("AccountLink", throwable.getMessage(), throwable);
        }

    }
}
