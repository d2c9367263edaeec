/*
 * Stores the auto-start-on-boot flag in mutable preferences, then logs its transition through the
 * repository.
 */
package com.sollaren.androidremotecontrolmcp.data.repository

import androidx.datastore.preferences.core.MutablePreferences

internal suspend fun MutablePreferences.setAutoStartOnBoot(
    enabled: Boolean,
    repository: SettingsRepositoryImpl,
) {
    // An absent key is treated as previously true.
    val previous = get(AUTO_START_KEY) ?: true
    set(AUTO_START_KEY, enabled)
    repository.logToggle(
        "auto_start",
        previous,
        enabled,
        "Auto-start on boot",
    )
}
