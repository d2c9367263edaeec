package com.sollaren.androidremotecontrolmcp.data.repository

import android.util.Log
import androidx.datastore.preferences.core.MutablePreferences

/**
 * Update only the `allowWrite` field for a specific stored location.
 *
 * If the locationId does not match any stored location, the update is a
 * no-op.
 *
 * @see updateLocationAllowDelete for related delete permission
 */
internal suspend fun updateLocationAllowWrite(
    preferences: MutablePreferences,
    repository: SettingsRepositoryImpl,
    locationId: String,
    allowWrite: Boolean,
) {
    // A mutable copy lets the matched entry be replaced at its index, keeping the list order.
    val locations =
        parseStoredLocationsJson(preferences[AUTHORIZED_LOCATIONS_KEY])
            .toMutableList()
    // Only the first entry with this id is changed; later duplicates keep their old value.
    val index = locations.indexOfFirst { it.id == locationId }
    if (index >= 0) {
        // The log message names the location by its description, not its id.
        val locationDescription = locations[index].description
        val oldAllowWrite = locations[index].allowWrite
        locations[index] = locations[index].copy(allowWrite = allowWrite)
        preferences[AUTHORIZED_LOCATIONS_KEY] =
            serializeStoredLocationsJson(locations)
        repository.settingsChangeLogger.submit(
            key = "storage_write:$locationId",
            oldValue = oldAllowWrite.toString(),
            newValue = allowWrite.toString(),
        ) { _, newVal ->
            "Storage location '$locationDescription' write access " +
                if (newVal.toBoolean()) "allowed" else "revoked"
        }
    } else {
        // Nothing is written or logged as a change; the id is sanitized before it reaches the log.
        Log.w(
            "MCP:SettingsRepo",
            "updateLocationAllowWrite: location ${sanitizeLocationId(locationId)} not found, no-op",
        )
    }
}
