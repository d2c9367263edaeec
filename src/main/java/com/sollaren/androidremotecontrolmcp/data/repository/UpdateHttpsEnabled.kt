/*
 * Stores the HTTPS flag and logs the switch from its previous value.
 */
package com.sollaren.androidremotecontrolmcp.data.repository

import androidx.datastore.preferences.core.MutablePreferences

internal suspend fun updateHttpsEnabled(
    preferences: MutablePreferences,
    repository: SettingsRepositoryImpl,
    enabled: Boolean,
) {
    // This is read before writing, and an unset flag counts as disabled, so a first enable logs
    // false to true.
    val oldValue = preferences[HTTPS_ENABLED_KEY] ?: false
    preferences[HTTPS_ENABLED_KEY] = enabled
    repository.logToggle(
        key = "https_enabled",
        oldValue = oldValue,
        newValue = enabled,
        label = "HTTPS",
    )
}
