/*
 * Maps an exception from a backup to a BackupError the caller can act on. Network trouble is
 * checked first, and being offline counts, so any failure while disconnected becomes NoNetwork
 * whatever its type. Otherwise an API error code is taken from the exception or its direct cause.
 * Only the out-of-storage code is singled out, split by whether a premium upgrade can be offered,
 * and everything else becomes Unknown.
 */
package com.fenlerel.fc_common.backup

import androidx.annotation.WorkerThread
import com.fenlerel.connect.common.io.ApiErrorCode
import com.fenlerel.connect.common.io.ApiException
import com.fenlerel.office.exceptions.BackupError
import com.fenlerel.office.util.NoInternetException
import com.fenlerel.registration2.SerialNumber2
import com.fenlerel.util.net.NetworkStatus
import java.net.SocketException
import java.net.UnknownHostException
import javax.net.ssl.SSLException

object BackupErrorMapper {
    @JvmStatic
    @WorkerThread
    fun toBackupError(e: Exception): BackupError {
        // The marker may appear anywhere in the message, and a null message counts as no match.
        val hasError = if (e.message != null) e.message!!.contains("NoConnectionError") else false

        return when {
            !NetworkStatus.isConnected() ||
                    e.cause is SSLException ||
                    e.cause is UnknownHostException ||
                    hasError ||
                    e.cause is SocketException ||
                    e is NoInternetException ->
                BackupError.NoNetwork

            else -> {
                val apiErrorCode =
                    when (e) {
                        is ApiException -> e.getApiErrorCode()
                        else -> {
                            // Only one level of cause is looked at, so an ApiException nested
                            // deeper gives null and ends as Unknown.
                            when (val cause = e.cause) {
                                is ApiException -> cause.getApiErrorCode()
                                else -> null
                            }
                        }
                    }

                when (apiErrorCode) {
                    ApiErrorCode.faeOutOfStorage -> {
                        when {
                            SerialNumber2.getFeatureProvider()
                                .canUpgradeToPremium() -> BackupError.NotEnoughStorageOfferUpgrade

                            else -> BackupError.NotEnoughStorage
                        }
                    }

                    else -> BackupError.Unknown
                }
            }
        }
    }
}
