/*
 * Stores the keep-screen-on flag and logs its old and new values.
 */
package com.sollaren.androidremotecontrolmcp.data.repository

import androidx.datastore.preferences.core.MutablePreferences

internal suspend fun updateKeepScreenOnWhileRunning(
    preferences: MutablePreferences,
    repository: SettingsRepositoryImpl,
    enabled: Boolean,
) {
    // An unset flag counts as enabled
    val oldValue = preferences[KEEP_SCREEN_ON_KEY]
        ?: true
    preferences[KEEP_SCREEN_ON_KEY] = enabled
    // If nothing is stored yet, turning the flag off logs true to false, and turning it on logs
    // true to true.
    repository.logToggle(
        key = "keep_screen_on",
        oldValue = oldValue,
        newValue = enabled,
        label = "Keep screen on while running",
    )
}
