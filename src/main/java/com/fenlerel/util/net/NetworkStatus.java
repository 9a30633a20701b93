package com.fenlerel.util.net;

import com.fenlerel.android.NetworkChangeObserver;
import com.fenlerel.android.NetworkChangedReceiver;

public class NetworkStatus
{
    /**
     * False until a receiver has been registered. After that, true while it reports any
     * connection.
     */
    public static boolean isConnected()
    {
	    NetworkChangedReceiver netReceiver = NetworkChangeObserver.receiver;
        return netReceiver != null && netReceiver.connection != null;
    }

    public static boolean isWifiConnected()
    {
	    NetworkChangedReceiver netReceiver = NetworkChangeObserver.receiver;
        return netReceiver != null && netReceiver.connection ==  NetworkChangedReceiver.Connection.WIFI;
    }
}
