/*
 * Reads the stored privacy-mode config through fromJsonOrDefault and runs it through the caller's
 * transform. It saves the result as JSON and then logs the differences between the old and new
 * config.
 */
package com.sollaren.androidremotecontrolmcp.data.repository

import androidx.datastore.preferences.core.MutablePreferences

import com.sollaren.androidremotecontrolmcp.data.model.PrivacyModeConfig

internal fun editPrivacyConfig(
    preferences: MutablePreferences,
    transform: (PrivacyModeConfig) -> PrivacyModeConfig,
    impl: SettingsRepositoryImpl,
) {
    val current = PrivacyModeConfig.fromJsonOrDefault(preferences[PRIVACY_MODE_CONFIG_KEY])
    val updated = transform(current)
    preferences[PRIVACY_MODE_CONFIG_KEY] = updated.toJson()
    // The diff compares the config from before the transform with the one after it.
    logPrivacyModeDiff(impl.settingsChangeLogger, current, updated)
}
