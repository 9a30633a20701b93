/*
 * Answers connectivity queries from the receiver shared through NetworkStateController. While that
 * receiver is unset, both checks report false.
 */
package com.fenlerel.util.net;

import com.fenlerel.android.NetworkStateController;
import com.fenlerel.android.NetworkChangedReceiver;

public class NetworkStatus
{
    public static boolean isConnected()
    {
	    NetworkChangedReceiver netReceiver = NetworkStateController.receiver;
        return netReceiver != null && netReceiver.hasInternetConnection();
    }

    public static boolean isWifiConnected()
    {
	    NetworkChangedReceiver netReceiver = NetworkStateController.receiver;
        return netReceiver != null && netReceiver.isWifiInternet();
    }
}
