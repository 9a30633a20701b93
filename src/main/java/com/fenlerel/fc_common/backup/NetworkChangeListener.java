/*
 * Starts a backup, without clearing the last error, whenever the network listener reports true.
 */
package com.fenlerel.fc_common.backup;

import com.fenlerel.android.NetworkStateController;

public final class NetworkChangeListener implements NetworkStateController.NetworkStateListener {
    public static final NetworkChangeListener INSTANCE = new NetworkChangeListener();

    @Override
    public void onNetworkStateChanged(boolean b) {
        if (b)
            BackupManager.startBackup(false);
    }
}
