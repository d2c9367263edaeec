/*
 * Stores the hide-from-recents flag and logs the toggle, treating an unset flag as false for the
 * old value.
 */
package com.sollaren.androidremotecontrolmcp.data.repository

import androidx.datastore.preferences.core.MutablePreferences

internal suspend fun updateHideFromRecents(
    preferences: MutablePreferences,
    repository: SettingsRepositoryImpl,
    enabled: Boolean,
) {
    // This is read before the write below, so the log receives the previous value rather than the
    // new one.
    val oldValue = preferences[HIDE_FROM_RECENTS_KEY]
        ?: false
    preferences[HIDE_FROM_RECENTS_KEY] = enabled
    repository.logToggle(
        key = "hide_from_recents",
        oldValue = oldValue,
        newValue = enabled,
        label = "Hide from recents",
    )
}
