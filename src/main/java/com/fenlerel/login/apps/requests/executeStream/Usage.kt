/*
 * Serializable prompt and total token counts, each null when absent.
 */
package com.fenlerel.login.apps.requests.executeStream

import kotlinx.serialization.Serializable

@Serializable
data class Usage(
    val promptTokens: Int? = null,
    val totalTokens: Int? = null
)
