/*
 * Maps an exception from a backup upload to a BackupError category for display. Network-looking
 * failures are checked first; otherwise an ApiException, thrown directly or as the immediate
 * cause, has its error code translated by the private overload. An out-of-storage code becomes one
 * of two storage errors, depending on whether the license allows a premium upgrade. Everything
 * else becomes Unknown.
 */
package com.fenlerel.fc_common.backup;

import androidx.annotation.WorkerThread;

import com.fenlerel.connect.common.io.ApiErrorCode;
import com.fenlerel.connect.common.io.ApiException;
import com.fenlerel.office.exceptions.BackupError;
import com.fenlerel.office.util.NoInternetException;

import app.network.NetworkUtils;
import com.fenlerel.registration2.LicenseManager;

import java.net.SocketException;
import java.net.UnknownHostException;

import javax.net.ssl.SSLException;

public final class BackupErrors {
    @WorkerThread
    public static BackupError toBackupError(Exception e) {
        BackupError backupError;
        String message = e.getMessage();
        // The network test runs before the API checks, so an ApiException raised while the device
        // is offline still reports NoNetwork. Only the immediate cause is inspected, and a
        // NoConnectionError is recognised by its message text alone.
        if (!NetworkUtils.isNetworkOnline()
                || e.getCause() instanceof SSLException
                || e.getCause() instanceof UnknownHostException
                || (message != null && message.contains("NoConnectionError"))
                || e.getCause() instanceof SocketException
                || e instanceof NoInternetException) {
            backupError = BackupError.NoNetwork;
        } else if (e instanceof ApiException) {
            ApiException ex = (ApiException) e;
            ApiErrorCode errorCode = ex.getApiErrorCode();
            backupError = BackupErrors.toBackupError(errorCode);
        } else if (e.getCause() instanceof ApiException) {
            ApiException ex = (ApiException) e.getCause();
            ApiErrorCode errorCode = ex.getApiErrorCode();
            backupError = BackupErrors.toBackupError(errorCode);
        } else {
            // A null code falls through to Unknown in the overload below.
            backupError = BackupErrors.toBackupError((ApiErrorCode) null);
        }
        return backupError;
    }

    private static BackupError toBackupError(ApiErrorCode errorCode) {
        // Any other code, including null, yields Unknown.
        if (ApiErrorCode.faeOutOfStorage == errorCode) {
            boolean canUpgrade = LicenseManager.getInstance().getMdpProvider().canUpgradeToPremium();
            return canUpgrade ? BackupError.NotEnoughStorageOfferUpgrade : BackupError.NotEnoughStorage;
        }
        return BackupError.Unknown;
    }
}
