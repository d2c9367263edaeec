/*
 * Renames one stored location inside the JSON list kept under AUTHORIZED_LOCATIONS_KEY, editing
 * the MutablePreferences the caller passes in, and reports the old and new description to the
 * repository's settingsChangeLogger.
 */
package com.sollaren.androidremotecontrolmcp.data.repository

import android.util.Log
import androidx.datastore.preferences.core.MutablePreferences

fun updateLocationDescriptionPrefs(
    preferences: MutablePreferences,
    impl: SettingsRepositoryImpl,
    newDescription: String,
    locationId: String,
) {
    val jsonString = preferences[AUTHORIZED_LOCATIONS_KEY]
    val locations = parseStoredLocationsJson(jsonString).toMutableList()
    // Only the first entry whose id matches is renamed; indexOfFirst gives -1 when none matches.
    val index = locations.indexOfFirst { it.id == locationId }
    if (index >= 0) {
        val previous = locations[index].description
        locations[index] = locations[index].copy(description = newDescription)
        preferences[AUTHORIZED_LOCATIONS_KEY] = serializeStoredLocationsJson(locations)
        impl.settingsChangeLogger.submit(
            key = "storage_desc:$locationId",
            oldValue = previous,
            newValue = newDescription,
            formatter = { o, n -> "Storage location renamed $o → $n" },
        )
    } else {
        // An unknown id leaves preferences unwritten and submits nothing to the change logger.
        Log.w(
            "MCP:SettingsRepo",
            "updateLocationDescription: location ${sanitizeLocationId(locationId)} not found, no-op",
        )
    }
}
