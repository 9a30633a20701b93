/*
 * Answers whether the device's active network matches a requested kind of connection, using the
 * ConnectivityManager taken from the application. isConnectedTo makes every decision, and the two
 * shortcut methods call it with both the internet and the validation requirement set. It picks one
 * of three strategies by API level: the legacy NetworkInfo type before M, the NetworkInfo roaming
 * state for ROAMING before P, and NetworkCapabilities transports and capabilities otherwise. A
 * lookup that returns null or throws ends in false rather than an exception.
 */
package com.fenlerel.util.net;

import com.fenlerel.android.BaseApplication;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fenlerel.android.ui.Debug;


public class BaseNetworkUtils {

    /**
     * On M and later this needs a validated, internet-capable network of any listed transport.
     * Before M the flags are not consulted, and any connected Wi-Fi, mobile, Ethernet or WiMAX
     * network counts.
     */
    public static boolean isAnyNetworkAvailable() {
        return isConnectedTo(Connection.ANY, true, true);
    }

    /**
     * Before M this also accepts WiMAX. From M on it also accepts any VPN, since the transport
     * underneath the VPN is never inspected.
     */
    public static boolean isWifiAvailable() {
        return isConnectedTo(Connection.WIFI, true, true);
    }

    /**
     * @param requiredConnection the kind of connection the active network has to provide
     * @return true if the active network provides the required connection
     */
    public static boolean isConnectedTo(Connection requiredConnection, boolean requireInternet, boolean requireValidated) {
        ConnectivityManager cm = (ConnectivityManager)
                BaseApplication.get().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Without the service, every query reports no connection.
        if (cm == null)
            return false;

        // Below M the requireInternet and requireValidated flags play no part, and only the legacy
        // type of a connected active network decides.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            //noinspection deprecation
            NetworkInfo ni = getActiveNetworkInfoSafe(cm);
            if (ni == null || !ni.isConnected()) {
                return false;
            }
            // Roaming is a state of the network rather than a type, so it is answered before the
            // type switch.
            if (requiredConnection == Connection.ROAMING) {
                return ni.isRoaming();
            }

            switch (requiredConnection) {
                case WIFI:
                    return ni.getType() == ConnectivityManager.TYPE_WIFI ||
                            ni.getType() == ConnectivityManager.TYPE_WIMAX;
                case NON_CELLULAR:
                    return ni.getType() == ConnectivityManager.TYPE_WIFI ||
                            ni.getType() == ConnectivityManager.TYPE_WIMAX ||
                            ni.getType() == ConnectivityManager.TYPE_ETHERNET;
                case CELLULAR:
                    return ni.getType() == ConnectivityManager.TYPE_MOBILE;
                case VPN:
                    return ni.getType() == ConnectivityManager.TYPE_VPN;
                case ANY:
                    // Unlike the M+ path, ANY here does not count a VPN-typed network.
                    return ni.getType() == ConnectivityManager.TYPE_WIFI ||
                            ni.getType() == ConnectivityManager.TYPE_MOBILE ||
                            ni.getType() == ConnectivityManager.TYPE_ETHERNET ||
                            ni.getType() == ConnectivityManager.TYPE_WIMAX;
                default:
                    return false;
            }
        }

        // Before P the roaming state is taken from the active network info
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P && requiredConnection == Connection.ROAMING) {
            NetworkInfo info = getActiveNetworkInfoSafe(cm);

            if (info == null || !info.isConnected()) {
                return false;
            }
            return info.isRoaming();
        }

        // A failure getting the active network or its capabilities leaves the variable null, so
        // the method reports no connection.
        Network activeNetwork = null;

        try {
            activeNetwork = cm.getActiveNetwork();
        }
        catch (Throwable e)
        {
            boolean enabled = Debug.enabled;
        }
        if (activeNetwork == null)
            return false;

        NetworkCapabilities networkCapabilities = null;
        try {
            networkCapabilities = cm.getNetworkCapabilities(activeNetwork);
        }
        catch (Throwable e)
        {
            boolean enabled = Debug.enabled;
        }
        if (networkCapabilities == null)
            return false;

        // A VPN passes without NET_CAPABILITY_INTERNET, but the validation requirement still
        // applies. For example, a VPN with VALIDATED but no INTERNET, checked with both flags
        // true, passes every case except ROAMING.
        if (requireInternet && networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN))
            requireInternet = false;

        switch (requiredConnection) {
            case WIFI:

                // A VPN transport counts as Wi-Fi here, and likewise as cellular or non-cellular
                // below, so these cases cannot tell which network carries the VPN.
                return (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ||
                        networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN)) &&
                        (!requireInternet || networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)) &&
                        (!requireValidated || networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED));
            case NON_CELLULAR:
                return (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ||
                        networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN) ||
                        networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)) &&
                        (!requireInternet || networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)) &&
                        (!requireValidated || networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED));
            case CELLULAR:
                return (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) ||
                        networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN)) &&
                        (!requireInternet || networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)) &&
                        (!requireValidated || networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED));


            case VPN:
                return networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN) &&
                        (!requireInternet || networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)) &&
                        (!requireValidated || networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED));
            case ROAMING:
                // From P, roaming is the absence of NOT_ROAMING, and both require flags are
                // ignored.
                return !networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_NOT_ROAMING);
            case ANY:
                return (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) ||
                        networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ||
                        networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) ||
                        networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN)) &&
                        (!requireInternet || networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)) &&
                        (!requireValidated || networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED));

            default:
                return false;
        }
    }

    @Nullable
    public static NetworkInfo getActiveNetworkInfoSafe(@NonNull ConnectivityManager connectivityManager) {
        try {
            return connectivityManager.getActiveNetworkInfo();
        } catch (Throwable ignored) {
            boolean enabled = Debug.enabled;
            return null;
        }
    }

    /**
     * The kinds of connection isConnectedTo can test. ROAMING is handled apart from the transport
     * kinds on every API level.
     */
    public enum Connection {

        WIFI,
        NON_CELLULAR,
        CELLULAR,
        VPN,
        ROAMING,
        ANY
    }
}
