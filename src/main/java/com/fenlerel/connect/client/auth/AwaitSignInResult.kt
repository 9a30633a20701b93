/*
 * Suspends on a sign-in Deferred and returns its value, or rethrows its failure.
 */
package com.fenlerel.connect.client.auth

import androidx.annotation.AnyThread
import kotlinx.coroutines.Deferred

@AnyThread
internal suspend fun <T> awaitSignInResult(future: Deferred<T>): T {
    return future.await()
}
