package com.sollaren.androidremotecontrolmcp.data.model

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json

/**
 * Which tools and tool parameters the user turned off. Everything not listed is enabled, so new
 * tools start enabled.
 */
@Serializable
data class ToolPermissionsConfig(
    val disabledTools: Set<String> = emptySet(),
    val disabledParams: Map<String, Set<String>> = emptyMap(),
) {
    fun toJson(): String = json.encodeToString(serializer(), this)

    companion object {
        private val json = Json { ignoreUnknownKeys = true }

        /** A missing or unreadable value gives the all-enabled default. */
        fun fromJsonOrDefault(text: String?): ToolPermissionsConfig =
            text?.let { runCatching { json.decodeFromString(serializer(), it) }.getOrNull() }
                ?: ToolPermissionsConfig()
    }
}
