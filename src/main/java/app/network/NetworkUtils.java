/*
 * Connectivity checks. Two of them read the shared NetworkStateController.receiver and report
 * false until it is set. The other two wrap ConnectivityManager calls and return null on any
 * failure.
 */
package app.network;

import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import com.fenlerel.android.NetworkChangedReceiver;
import com.fenlerel.android.NetworkStateController;

public class NetworkUtils {

    public static boolean isNetworkOnline() {
        NetworkChangedReceiver networkInfo = NetworkStateController.receiver;
        // The short-circuit stops a receiver that has not been set yet from being dereferenced.
        return networkInfo != null && networkInfo.hasInternetConnection();
    }

    public static boolean isNetworkAvailable()
    {
        NetworkChangedReceiver networkInfo = NetworkStateController.receiver;
        return networkInfo != null && networkInfo.isWifiInternet();
    }

    @Nullable
    @RequiresApi(23)
    public static Network getActiveNetworkSafe(@NonNull ConnectivityManager cm) {
        try {
            // getActiveNetwork exists only from API 23, which is why the method carries that
            // annotation. Any Throwable, such as a SecurityException, gives null.
            return cm.getActiveNetwork();
        } catch (Throwable e) {
            return null;
        }
    }

    @Nullable
    public static NetworkInfo getActiveNetworkInfoSafe(@NonNull ConnectivityManager cm) {
        try {
            return cm.getActiveNetworkInfo();
        } catch (Throwable e) {
            return null;
        }
    }
}
