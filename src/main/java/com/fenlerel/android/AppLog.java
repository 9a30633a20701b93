/*
 * Sends app messages, one line each, to DebugLog under the tag AppLog.
 */
package com.fenlerel.android;

import app.log.DebugLog;

/**
 * The app's debug log.
 */
public final class AppLog {
    private AppLog() {
    }

    public static void log(String message) {
        DebugLog.logLine(3, "AppLog", message);
    }
}
