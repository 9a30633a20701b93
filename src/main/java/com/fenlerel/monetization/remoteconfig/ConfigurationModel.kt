/*
 * Serializable configuration holding a version, a document path and lists of allowed save and open
 * types.
 */
package com.fenlerel.monetization.remoteconfig

import kotlinx.serialization.Serializable

@Serializable
data class ConfigurationModel(
        val version: Int,
        val documentPath: String,
        val allowSaveTypes: List<String>,
        val allowOpenTypes: List<String>,
)
