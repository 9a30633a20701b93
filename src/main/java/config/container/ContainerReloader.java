/*
 * Downloads a fresh container only while the network is online, holding ConfigLoader.lock so
 * downloads do not overlap. It clears ConfigLoader.checkInProgress afterwards, even when offline
 * or when the download throws.
 */
package config.container;

import app.network.NetworkUtils;

import com.fenlerel.cfgmanager.ConfigLoader;

public final class ContainerReloader implements Runnable {

    public final boolean force;

    @Override public final void run() {
        final boolean f = force;
        try {
            if (NetworkUtils.isNetworkOnline()) {
                synchronized (ConfigLoader.lock) {
                    ConfigLoader.downloadContainer(f);
                }
            }
        } finally {
            ConfigLoader.checkInProgress = false;
        }
    }

    public ContainerReloader(boolean force) {
        this.force = force;
    }
}
