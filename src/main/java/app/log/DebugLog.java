package app.log;

import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fenlerel.android.BaseApplication;

import app.connect.login.FeatureFlags;

public final class DebugLog
{
    /**
     * The flag is read once, when the class loads; later changes take effect only by setting the
     * field.
     */
    static
    {
        BaseApplication.get();
        enabled = BaseApplication.isLogsEnabled();
        String enabledStr = "true";
        // Reads the log-to-file flag; the result is not used.
        "true".equals(FeatureFlags.getString("enableLogToFile", enabledStr));
    }

    public static boolean enabled;

    @Deprecated
    public static void logLine(int priority, @NonNull String tag, @NonNull String msg)
    {

        // A priority of -1 means WARN; any other value goes to Log.println unchanged.
        int level = priority == -1 ? Log.WARN : priority;

        if (enabled)
        {
            // System logger
            Log.println(level, tag, msg);
        }



    }

    /**
     * Logs message with stack trace of the given exception.
     *
     * @param tag        Tag to use for it.
     * @param msg        Message before the stack trace.
     * @param throwable Exception whose stack trace should be added.
     */
    public static void logWithTrace(@NonNull String tag, @NonNull String msg, @Nullable Throwable throwable)
    {
        // Logged at WARN level through the -1 priority; nothing is written when logging is
        // disabled.
        logLine(-1, tag, msg + '\n' + Log.getStackTraceString(throwable));
    }

}
