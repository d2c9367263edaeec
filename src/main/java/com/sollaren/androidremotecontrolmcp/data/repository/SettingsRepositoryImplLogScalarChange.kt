/*
 * Writes a new value for one preferences key and sends the old and new values, as strings, to the
 * settings change logger under the caller's coalesce key.
 */
package com.sollaren.androidremotecontrolmcp.data.repository

import androidx.datastore.preferences.core.MutablePreferences
import androidx.datastore.preferences.core.Preferences

internal fun <T : Any> logScalarChange(
    preferences: MutablePreferences,
    key: Preferences.Key<T>,
    fallback: T,
    newValue: T,
    impl: SettingsRepositoryImpl,
    coalesceKey: String,
    format: (oldValue: String, newValue: String) -> String,
) {
    // When the key is missing, the log shows the fallback as the old value.
    val oldVal = preferences[key] ?: fallback
    preferences[key] = newValue
    impl.settingsChangeLogger.submit(
        key = coalesceKey,
        oldValue = oldVal.toString(),
        newValue = newValue.toString(),
        formatter = format,
    )
}
