/*
 * Sets the write flag of one built-in location in the same way as the delete-flag update: read the
 * permissions map, replace one entry, store the re-serialized map, then log the change.
 */
package com.sollaren.androidremotecontrolmcp.data.repository

import androidx.datastore.preferences.core.MutablePreferences
import com.sollaren.androidremotecontrolmcp.data.model.BuiltinPermissions

/**
 * Update only the `allowWrite` field for a specific built-in location.
 *
 * @see updateBuiltinLocationAllowDelete for related delete permission
 */
internal suspend fun updateBuiltinLocationAllowWrite(
    preferences: MutablePreferences,
    repository: SettingsRepositoryImpl,
    locationId: String,
    allowWrite: Boolean,
) {
    val currentPermissions = getBuiltinLocationPermissionsInternal(preferences)
    val existing = currentPermissions[locationId] ?: BuiltinPermissions()
    // Adding a pair to a map gives a new map in which this id's entry is replaced or added, and
    // every other id is unchanged.
    val updated = currentPermissions + (locationId to existing.copy(allowWrite = allowWrite))
    preferences[BUILTIN_LOCATION_PERMISSIONS_KEY] =
        serializeBuiltinPermissions(updated)
    // The message lambda turns the string new value back into a Boolean, so "true" reads as
    // allowed and anything else as revoked.
    repository.settingsChangeLogger.submit(
        key = "storage_write:$locationId",
        oldValue = existing.allowWrite.toString(),
        newValue = allowWrite.toString(),
    ) { _, newVal ->
        "Storage location '$locationId' write access " +
            if (newVal.toBoolean()) "allowed" else "revoked"
    }
}
