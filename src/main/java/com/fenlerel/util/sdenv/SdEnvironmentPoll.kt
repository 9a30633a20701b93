package com.fenlerel.util.sdenv

import kotlinx.coroutines.CoroutineScope
import storage.SdEnvironmentPoller
import storage.VolumeManager

/**
 * Coroutine body that posts the results of VolumeManager.loadVolumePaths() to this LiveData.
 */
fun SdEnvironmentPoller.poll(): suspend CoroutineScope.() -> Unit = {
    postValue(VolumeManager.loadVolumePaths())
}
