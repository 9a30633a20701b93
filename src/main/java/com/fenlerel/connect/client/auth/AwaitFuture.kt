/*
 * Suspends until the Deferred completes, returning its result or rethrowing its failure.
 */
package com.fenlerel.connect.client.auth

import kotlinx.coroutines.Deferred

internal suspend inline fun <T> awaitFuture(future: Deferred<T>): T =
    future.await()
