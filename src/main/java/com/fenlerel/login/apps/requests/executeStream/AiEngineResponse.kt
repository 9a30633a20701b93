/*
 * Serializable response whose predictions, usage, error and last fields all default to null when
 * missing.
 */
package com.fenlerel.login.apps.requests.executeStream

import kotlinx.serialization.Serializable

@Serializable
data class AiEngineResponse(
    val predictions: Array<Prediction>? = null,
    val usage: Usage? = null,
    val error: String? = null,
    val last: Boolean? = null
)
