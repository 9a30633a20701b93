package com.fenlerel.registration2;

import com.fenlerel.debug.DebugFlags;
import com.fenlerel.debug_logging.DebugLogger;

import app.connect.login.AppConfig;

public final class EulaLogger extends Thread {
    static {
        // the activations URL format is built here but its result is not kept
        new StringBuilder().append(AppConfig.getWebServer())
                .append("/mobile/activations.php?channel=%1$s&device=%2$s&lang=%3$s&pid=%4$d&hash=%5$s&version=%6$d&version_name=%7$s");
    }

    /**
     * Does nothing unless the TRACK_EULA_LOGS debug flag is on.
     */
    public static void logEulaEvent(String str) {
        if (DebugFlags.TRACK_EULA_LOGS.on) {
            DebugLogger.log("TRACK_EULA", str);
        }

    }
}
