/*
 * Keeps three snapshots of the active network's connection type, from strictest to loosest, each
 * computed by detectConnection and refreshed together by retrieveNetworks. The constructor takes
 * the first snapshots, then sets either a legacy broadcast receiver (below Android P) or a network
 * callback (P and later). retrieveNetworks also raises maybeBackFromDeepSleep, which
 * DeepSleepObserver consumes. resetNetworks clears the snapshots when there is no connection and
 * notifies on the main thread. The query methods only read the stored snapshots.
 */
package com.fenlerel.android;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.os.Build;
import android.os.Looper;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.fenlerel.android.ui.Debug;

import java.util.Objects;

import app.log.DebugLog;
import app.network.NetworkUtils;

@SuppressLint("MissingPermission")
public final class NetworkChangedReceiver {
    public static final NetworkChangedReceiverCompanion Companion = new NetworkChangedReceiverCompanion();
    /**
     * The constructor sets exactly one of networkCallback and legacyReceiver; the other stays
     * null.
     */
    public final NetworkEventCallback networkCallback;

    public final DelayedNetworkReceiver legacyReceiver;

    /**
     * With hasConnection true the snapshots are kept as they are and only the notifier is posted.
     */
    public static final void resetNetworks(NetworkChangedReceiver receiver, boolean hasConnection) {
        if (!hasConnection) {
            DebugLog.logLine(-1, "NetChangedReceiverLogs", "clearNetworks");
            receiver.internetValidatedNetwork = null;
            receiver.noInternetValidatedNetwork = null;
            receiver.noInternetNotValidatedNetwork = null;
        }
        BaseApplication.mainHandler.post(new NetworkStateNotifier(hasConnection));
    }

    /**
     * Set only by retrieveNetworks; read and cleared by DeepSleepObserver when its owner starts.
     */
    public boolean maybeBackFromDeepSleep;

    /**
     * Returns null when there is no manager, no active network or no capabilities.
     * onlyUnMeteredInternet requires the INTERNET capability and onlyValidInternet requires
     * VALIDATED; with both false, any known transport matches.
     */
    public final Connection detectConnection(
            boolean onlyUnMeteredInternet, boolean onlyValidInternet) {
        final Connection WIFI = Connection.WIFI;
        final Connection ETHERNET = Connection.ETHERNET;
        final Connection CELLULAR = Connection.CELLULAR;
        final Connection VPN = Connection.VPN;
        final Connection ROAMING = Connection.ROAMING;

        // Must be called off the main thread; the constructor and retrieveNetworks reach this
        // assertion too.
        Debug.checkAssert(!Objects.equals(Looper.myLooper(), Looper.getMainLooper()));
        ConnectivityManager cm = (ConnectivityManager) BaseApplication.get()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return null;
        }
        // Below M only NetworkInfo is used: roaming is checked before the type, and a connected
        // network of an unlisted type falls through to the capability checks below.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            android.net.NetworkInfo activeNetworkInfo =
                    NetworkUtils.getActiveNetworkInfoSafe(cm);
            if (activeNetworkInfo != null && activeNetworkInfo.isConnected()) {
                // Only if connected use isRoaming
                if (activeNetworkInfo.isRoaming())
                    return ROAMING;
                switch (activeNetworkInfo.getType()) {
                    case ConnectivityManager.TYPE_WIFI:
                    case ConnectivityManager.TYPE_WIMAX:
                        return WIFI;
                    case ConnectivityManager.TYPE_MOBILE:
                        return CELLULAR;
                    case ConnectivityManager.TYPE_ETHERNET:
                        return ETHERNET;
                    case ConnectivityManager.TYPE_VPN:
                        return VPN;
                }
            } else
                return null;
        }

        // Below P roaming is read from NetworkInfo; from P on, the NOT_ROAMING check at the end
        // covers it.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            android.net.NetworkInfo activeNetworkInfo =
                    NetworkUtils.getActiveNetworkInfoSafe(cm);
            if (activeNetworkInfo != null && activeNetworkInfo.isConnected() && activeNetworkInfo.isRoaming()) {
                return ROAMING;
            }
        }

        Network activeNetwork = NetworkUtils.getActiveNetworkSafe(cm);
        if (activeNetwork == null) {
            return null;
        }
        NetworkCapabilities nc = null;
        // Any exception is treated like missing capabilities and returns null.
        try {
            nc = cm.getNetworkCapabilities(activeNetwork);
        } catch (Throwable ignored) {
        }
        if (nc == null) {
            return null;
        }
        // a VPN network is not required to report the internet capability itself
        if (onlyUnMeteredInternet && nc.hasTransport(NetworkCapabilities.TRANSPORT_VPN)) {
            onlyUnMeteredInternet = false;
        }
        // The first matching clause wins. A network with a VPN transport matches the cellular
        // clause unless it also reports a Wi-Fi or Ethernet transport.
        if (nc.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)
                && (!onlyUnMeteredInternet || nc.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)) &&
                (!onlyValidInternet || nc.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)))
            return WIFI;
        if (nc.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) &&
                (!onlyUnMeteredInternet || nc.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)) && (!onlyValidInternet || nc.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)))
            return ETHERNET;
        if ((nc.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) ||
                nc.hasTransport(NetworkCapabilities.TRANSPORT_VPN)) &&
                (!onlyUnMeteredInternet || nc.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)) && (!onlyValidInternet || nc.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)))
            return CELLULAR;
        if (nc.hasTransport(NetworkCapabilities.TRANSPORT_VPN) &&
                (!onlyUnMeteredInternet || nc.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)) && (!onlyValidInternet || nc.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)))
            return VPN;
        // Reached when no transport clause matched, for example Wi-Fi without VALIDATED while
        // onlyValidInternet is true: null when not roaming, otherwise ROAMING.
        if (nc.hasCapability(NetworkCapabilities.NET_CAPABILITY_NOT_ROAMING))
            return null;
        return ROAMING;
    }

    /**
     * Strictest snapshot: requires INTERNET and VALIDATED; hasInternetConnection and the Wi-Fi and
     * cellular checks read it.
     */
    public Connection internetValidatedNetwork;

    /**
     * Requires VALIDATED only.
     */
    public Connection noInternetValidatedNetwork;

    /**
     * No capability filter, so any known transport matches; isNoInternetRoaming reads this one.
     */
    public Connection noInternetNotValidatedNetwork;

    public final void retrieveNetworks() {

        // Each call queries the system again, so the three snapshots can describe slightly
        // different moments.
        internetValidatedNetwork = detectConnection(true, true);
        noInternetValidatedNetwork = detectConnection(false, true);
        noInternetNotValidatedNetwork = detectConnection(false, false);

        // True only when no network was found while the process is CREATED but not started,
        // meaning no activity is visible.
        maybeBackFromDeepSleep = internetValidatedNetwork == null
                && noInternetValidatedNetwork == null
                && noInternetNotValidatedNetwork == null
                && ProcessLifecycleOwner.get().getLifecycle().getCurrentState()
                .equals(Lifecycle.State.CREATED);

        Connection network = internetValidatedNetwork;
        String validatedName = network != null ? network.name() : null;
        network = noInternetValidatedNetwork;
        String noInternetValidatedName = network != null ? network.name() : null;
        network = noInternetNotValidatedNetwork;
        String noInternetNotValidatedName = network != null ? network.name() : null;
        boolean backFromDeepSleep = maybeBackFromDeepSleep;
        DebugLog.logLine(-1, "NetChangedReceiverLogs", "retrieveNetworks: internetValidatedNetwork(" +
                validatedName + "), noInternetValidatedNetwork(" + noInternetValidatedName +
                "), noInternetNotValidatedNetwork(" + noInternetNotValidatedName +
                "), maybeBackFromDeepSleep(" + backFromDeepSleep + ") ");
    }

    /**
     * Takes the snapshots synchronously, so this constructor must not run on the main thread.
     */
    public NetworkChangedReceiver() {
        DebugLog.logLine(-1, "NetChangedReceiverLogs", "create");
        retrieveNetworks();
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            legacyReceiver = new DelayedNetworkReceiver(this);
            networkCallback = null;
        } else {
            networkCallback = new NetworkEventCallback(this);
            legacyReceiver = null;
        }
    }

    /**
     * Used when the network callback could not be registered: the snapshots are then re-read on
     * every resume of the process. Runs on the main thread (posted there).
     */
    public final void retryRegister() {
        // Each call adds another observer, and nothing here removes one.
        ProcessLifecycleOwner.get().getLifecycle().addObserver(new RegisterRetryObserver(this));
    }

    /**
     * Any connection type counts, ROAMING included.
     */
    public final boolean hasInternetConnection() {
        return internetValidatedNetwork != null;
    }

    /**
     * A VPN without Wi-Fi or Ethernet transport is classed as CELLULAR by detectConnection, so it
     * counts here as well.
     */
    public final boolean isCellularInternet() {
        return internetValidatedNetwork == Connection.CELLULAR;
    }

    public final boolean isWifiInternet() {
        return internetValidatedNetwork == Connection.WIFI;
    }

    /**
     * Uses the loosest snapshot, which is ROAMING only when no known transport matched and the
     * network reports roaming, or from the NetworkInfo check below Android P.
     */
    public final boolean isNoInternetRoaming() {
        return noInternetNotValidatedNetwork == Connection.ROAMING;
    }

    public enum Connection {
        WIFI,
        ETHERNET,
        CELLULAR,
        VPN,
        ROAMING;
    }

    public static final class NetworkChangedReceiverCompanion {
    }
}
