package app.connect;

import android.app.Activity;

import app.network.NetworkUtils;
import app.util2.DialogUtils;

import com.fenlerel.android.BaseApplication;
import crashreport.ErrorDialogs;

import java.util.concurrent.ExecutorService;

/**
 * Provides methods that combine network check and common API call related operations.
 */
public class NetworkActions {
    /**
     * Action to run when the network is online.
     */
    public interface NetworkAction {
        void execute() throws Throwable;
    }

    /**
     * Checks if network is online, and possibly displays network error dialog if not. If the network is online, then executes the provided action directly.
     *
     * @param parent the hosting activity.
     * @param action action to run if network is online.
     */
    public static void runNetworkAction(Activity parent, NetworkAction action) {
        // When offline, the error dialog is shown and the action is not run. Components are set up
        // before the dialog is shown.
        if (!isNetworkAvailable()) {
            BaseApplication.get().setupComponents();
            ErrorDialogs.showNetworkError(parent, null);
        } else {
            // Anything the action throws, including Errors, is only logged. The caller is never
            // told the action failed.
            try {
                action.execute();
            } catch (Throwable throwable) {
                ConnectLog.log("error executing network action", throwable);
            }
        }
    }

    /**
     * Check if a network connection is available.
     *
     * @return true if a network connection is available, false otherwise.
     */
    public static boolean isNetworkAvailable() {
        ExecutorService executor = DialogUtils.executor;
        return NetworkUtils.isNetworkOnline();
    }

}
