/*
 * Ties observation of the SD environment live data to the owner's resume and pause events. The
 * observer is attached on resume and removed on pause, so updates arrive only between the two.
 */
package com.fenlerel.util.sdenv

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer

class SdEnvironmentPollObserver(
        private val liveData: SdEnvironment,
        private val observer: Observer<in List<String>>
) : DefaultLifecycleObserver {

    override fun onResume(owner: LifecycleOwner) {
        liveData.observe(owner, observer)
    }

    override fun onPause(owner: LifecycleOwner) {
        liveData.removeObserver(observer)
    }

}
