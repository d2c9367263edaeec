package com.sollaren.androidremotecontrolmcp.data.model

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json

/**
 * Privacy mode settings: whether tool output is redacted, how found values are replaced, and
 * which categories of personal data are looked for. Stored as JSON in the settings.
 */
@Serializable
data class PrivacyModeConfig(
    val enabled: Boolean = false,
    val mode: Mode = Mode.PSEUDONYMIZE,
    val format: PlaceholderFormat = PlaceholderFormat.NUMBERED,
    val categories: Set<Category> = Category.entries.toSet(),
) {
    /** REDACT replaces a value with its category; PSEUDONYMIZE with a stable placeholder. */
    enum class Mode { REDACT, PSEUDONYMIZE }

    /** How a pseudonym is written: a per-category counter, or a short hash of the value. */
    enum class PlaceholderFormat { NUMBERED, HASHED }

    enum class Category { NAMES, EMAILS, PHONES, ADDRESSES, CARDS_IBAN, NATIONAL_IDS, CREDENTIALS }

    fun toJson(): String = json.encodeToString(serializer(), this)

    companion object {
        private val json = Json { ignoreUnknownKeys = true; encodeDefaults = true }

        /** A missing or unreadable value gives the defaults. */
        fun fromJsonOrDefault(text: String?): PrivacyModeConfig =
            text?.let { runCatching { json.decodeFromString(serializer(), it) }.getOrNull() }
                ?: PrivacyModeConfig()
    }
}
