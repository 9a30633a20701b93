/*
 * Shared payment logging state. log writes a debug line tagged PAYMENTS only while logging is
 * true, which LogcatDumper sets.
 */
package app.accounts;

import android.util.Log;

import java.io.File;

public final class PaymentLog {

    public static final PaymentLog INSTANCE = new PaymentLog();

    public File logFile;
    public Process logProcess;
    public boolean logging;

    public static void log(String message) {

        if (INSTANCE.logging) {
            Log.println(Log.DEBUG, "PAYMENTS", message);
        }
    }
}
