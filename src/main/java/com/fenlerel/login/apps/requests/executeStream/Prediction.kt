/*
 * Serializable prediction with one optional content string, null when absent.
 */
package com.fenlerel.login.apps.requests.executeStream

import kotlinx.serialization.Serializable

@Serializable
data class Prediction(
    val content: String? = null
)
