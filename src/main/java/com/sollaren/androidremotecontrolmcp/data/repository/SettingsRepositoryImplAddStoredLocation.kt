/*
 * Appends a storage location to the JSON list stored under the authorized-locations key and writes
 * the whole list back. It then logs an absent-to-present change, keyed by the location id and
 * described by the location's description.
 */
package com.sollaren.androidremotecontrolmcp.data.repository

import androidx.datastore.preferences.core.MutablePreferences

internal fun addStoredLocation(
    preferences: MutablePreferences,
    location: SettingsRepository.StoredLocation,
    impl: SettingsRepositoryImpl,
) {
    val json = preferences[AUTHORIZED_LOCATIONS_KEY]
    val list = parseStoredLocationsJson(json).toMutableList()
    list.add(location)
    preferences[AUTHORIZED_LOCATIONS_KEY] = serializeStoredLocationsJson(list)
    impl.settingsChangeLogger.submit(
        key = "storage_add:${location.id}",
        oldValue = "absent",
        newValue = "present",
    ) { _, _ -> "Storage location added: ${location.description}" }
}
