/*
 * Shared stateless listener: when the reported flag is true it schedules a push refresh, and if
 * FeatureFlags.applyFlag(false) also returns true it reloads the login account. A false flag does
 * nothing.
 */
package app.core;

import com.fenlerel.android.BaseApplication;
import com.fenlerel.android.NetworkStateController;
import com.fenlerel.monetization.PushNotifications;

import app.features.FeatureFlags;

public final class NetworkStateListener implements NetworkStateController.NetworkStateListener {
    public static final NetworkStateListener INSTANCE = new NetworkStateListener();

    @Override
    public final void onNetworkStateChanged(boolean bool) {
        if (bool) {
            PushNotifications.scheduleRefresh();

            if (FeatureFlags.applyFlag(false)) {
                BaseApplication.getLoginInstance().reloadAccount();
            }
        }
    }
}
