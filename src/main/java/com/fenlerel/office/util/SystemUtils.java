package com.fenlerel.office.util;

import android.content.pm.PackageManager;

import androidx.annotation.Nullable;

import com.fenlerel.android.BaseApplication;
import com.fenlerel.office.exceptions.NetworkException;
import com.fenlerel.office.exceptions.NetworkNotAvailableException;

import java.io.InterruptedIOException;
import java.net.ConnectException;
import java.net.NoRouteToHostException;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.SSLException;

/**
 * Facts about the installed app and the device, and the shared background executor.
 */
public final class SystemUtils {

    /** The executor for background work that does not need its own thread. */
    public static final ExecutorService BACKGROUND_EXECUTOR = Executors.newCachedThreadPool();
    public static final ExecutorService backgroundExecutor = BACKGROUND_EXECUTOR;
    public static final ExecutorService executor = BACKGROUND_EXECUTOR;

    private SystemUtils() {
    }

    /** When the app was first installed on this device (ms since the epoch), 0 when unknown. */
    public static long getFirstInstallTime() {
        BaseApplication app = BaseApplication.get();
        try {
            return app.getPackageManager().getPackageInfo(app.getPackageName(), 0).firstInstallTime;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    /** The package of the store that installed the app, or null (side-loaded). */
    @Nullable
    public static String getInstallerPackageName() {
        BaseApplication app = BaseApplication.get();
        try {
            return app.getPackageManager().getInstallerPackageName(app.getPackageName());
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    @Nullable
    public static String getInstallerCurrent() {
        return getInstallerPackageName();
    }

    /** Whether the error (or one of its causes) is a failure to reach the network. */
    public static boolean isNetworkError(@Nullable Throwable error) {
        for (Throwable t = error; t != null; t = t.getCause()) {
            if (t instanceof NetworkNotAvailableException || t instanceof NetworkException
                    || t instanceof UnknownHostException || t instanceof ConnectException
                    || t instanceof NoRouteToHostException || t instanceof SocketException
                    || t instanceof InterruptedIOException || t instanceof SSLException)
                return true;
            if (t.getCause() == t)
                break;
        }
        return false;
    }
}
