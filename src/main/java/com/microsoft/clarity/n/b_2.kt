package com.microsoft.clarity.n

import androidx.work.ListenableWorker

import com.microsoft.clarity.workers.BaseWorker

import kotlin.jvm.functions.Function1
import kotlin.jvm.internal.Lambda
import kotlin.jvm.internal.Ref

/**
 * A one-argument lambda that stores Result.retry() in the shared ObjectRef a and then passes the
 * exception to b.a.
 */
class b_2(@JvmField val a: Ref.ObjectRef<ListenableWorker.Result>, @JvmField val b: BaseWorker) :
    Lambda<Unit>(1), Function1<Exception, Unit> {
    override fun invoke(exception: Exception) {
        // Set before calling b.a, so a already holds retry even if that call throws.
        a.element = ListenableWorker.Result.retry()
        b.a(exception)
        return Unit
    }
}
