/*
 * Ties observation of an SdEnvironmentPoller to the resumed state: the observer is attached on
 * each resume and removed on each pause, so it gets lists only while resumed.
 */
package com.fenlerel.util.sdenv

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import storage.SdEnvironmentPoller

class ResumeObserver(
    private val liveData: SdEnvironmentPoller,
    private val observer: Observer<in List<String>>
) : DefaultLifecycleObserver {

    override fun onResume(owner: LifecycleOwner) {
        liveData.observe(owner, observer)
    }

    override fun onPause(owner: LifecycleOwner) {
        liveData.removeObserver(observer)
    }
}
