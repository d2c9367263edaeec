/*
 * Sets the delete flag of one built-in location and logs the change. It reads the whole
 * permissions map from the preferences, replaces that location's entry and writes the
 * re-serialized map back. Other locations and this entry's other fields keep their values.
 */
package com.sollaren.androidremotecontrolmcp.data.repository

import androidx.datastore.preferences.core.MutablePreferences
import com.sollaren.androidremotecontrolmcp.data.model.BuiltinPermissions

/**
 * Update only the `allowDelete` field for a specific built-in location.
 *
 * @see updateBuiltinLocationAllowWrite for related write permission
 */
internal suspend fun updateBuiltinLocationAllowDelete(
    preferences: MutablePreferences,
    repository: SettingsRepositoryImpl,
    locationId: String,
    allowDelete: Boolean,
) {
    val currentPermissions = getBuiltinLocationPermissionsInternal(preferences)
    // A location with no entry yet starts from default permissions, and that default's allowDelete
    // is logged as the old value.
    val existing = currentPermissions[locationId] ?: BuiltinPermissions()
    val updated = currentPermissions + (locationId to existing.copy(allowDelete = allowDelete))
    preferences[BUILTIN_LOCATION_PERMISSIONS_KEY] =
        serializeBuiltinPermissions(updated)
    repository.settingsChangeLogger.submit(
        key = "storage_delete:$locationId",
        oldValue = existing.allowDelete.toString(),
        newValue = allowDelete.toString(),
    ) { _, newVal ->
        "Storage location '$locationId' delete access " +
            if (newVal.toBoolean()) "allowed" else "revoked"
    }
}
