/*
 * Stores the bearer-token-auth flag and logs the transition; enabling while no token is stored
 * also generates, stores and reports a new token.
 */
package com.sollaren.androidremotecontrolmcp.data.repository

import androidx.datastore.preferences.core.MutablePreferences

internal suspend fun MutablePreferences.setBearerTokenEnabled(
    enabled: Boolean,
    repository: SettingsRepositoryImpl,
) {
    // An absent key logs as previously true.
    val previous = get(BEARER_TOKEN_ENABLED_KEY) ?: true
    set(BEARER_TOKEN_ENABLED_KEY, enabled)
    repository.logToggle(
        "bearer_token_enabled",
        previous,
        enabled,
        "Bearer token auth",
    )
    // Enabling with no stored token generates a fresh one.
    if (enabled && get(BEARER_TOKEN_KEY).isNullOrEmpty()) {
        val newToken = generateTokenString()
        set(BEARER_TOKEN_KEY, newToken)
        // The formatter discards both values, returning fixed text.
        repository.settingsChangeLogger.submit(
            "bearer_token",
            "",
            newToken,
        ) { _, _ -> "Bearer token changed" }
    }
}
