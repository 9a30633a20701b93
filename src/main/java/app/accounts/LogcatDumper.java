/*
 * Starts logcat writing to a new temp file in the public Downloads folder. It records the file,
 * the process and an on flag in the shared PaymentLog, which lets PaymentLog.log print from then
 * on.
 */
package app.accounts;

import android.os.Environment;

import com.fenlerel.android.BaseApplication;

import java.io.File;
import java.io.IOException;

public final class LogcatDumper implements Runnable {

    public final PaymentLog logState = PaymentLog.INSTANCE;

    @Override
    public void run() {
        try {
            logState.logFile = File.createTempFile("logcat_", ".dump", BaseApplication.getPublicDirectory(Environment.DIRECTORY_DOWNLOADS));
            try {
                //clear log first
                logState.logProcess = Runtime.getRuntime().exec("logcat -c");
                // This second exec replaces the clear process in logProcess, so only the writer
                // process is kept.
                logState.logProcess = Runtime.getRuntime().exec("logcat -f " + logState.logFile);
                logState.logging = true;
            } catch (IOException e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
        }
    }
}
