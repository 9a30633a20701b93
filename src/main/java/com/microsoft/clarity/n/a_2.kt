/*
 * A no-argument lambda that writes a worker Result into the shared ObjectRef a.
 */
package com.microsoft.clarity.n

import androidx.work.ListenableWorker

import com.microsoft.clarity.workers.BaseWorker

import kotlin.jvm.functions.Function0
import kotlin.jvm.internal.Lambda
import kotlin.jvm.internal.Ref

class a_2(@JvmField val a: Ref.ObjectRef<ListenableWorker.Result>, @JvmField val b: BaseWorker) :
    Lambda<Unit>(0), Function0<Unit> {
    override fun invoke() {
        // For example, runAttemptCount 3 gives 4 > 3 and stores failure, while runAttemptCount 2
        // stores the result of b.a().
        a.element = if (b.runAttemptCount + 1 > 3) {
            ListenableWorker.Result.failure()
        } else {
            b.a()
        }
        return Unit
    }
}
