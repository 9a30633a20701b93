/*
 * Posts a fresh storage volume scan as the value, callable off the main thread.
 */
package com.fenlerel.util.sdenv

import storage.StorageVolumeManager

internal fun SdEnvironment.pollVolumes() {
    postValue(StorageVolumeManager.scanVolumes())
}
