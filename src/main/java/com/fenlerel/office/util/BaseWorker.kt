/*
 * Base for WorkManager workers that records each instance's creation time and reports it with the
 * worker to BaseListenableWorker.onWorkerStopped when stopped.
 */
package com.fenlerel.office.util

import android.content.Context
import androidx.work.Worker
import androidx.work.WorkerParameters

abstract class BaseWorker(context: Context, params: WorkerParameters) : Worker(context, params) {

    private val startTime = System.currentTimeMillis()

    final override fun onStopped() {
        BaseListenableWorker.onWorkerStopped(startTime, this)
    }
}
