/*
 * Stores or clears the available update's version name and release URL as a pair.
 */
package com.sollaren.androidremotecontrolmcp.data.repository

import androidx.datastore.preferences.core.MutablePreferences

import com.sollaren.androidremotecontrolmcp.data.model.AvailableUpdate

internal fun setAvailableUpdate(
    preferences: MutablePreferences,
    update: AvailableUpdate?,
) {
    // A null update removes both keys together, so a version is never left without its URL.
    if (update == null) {
        preferences.remove(AVAILABLE_UPDATE_VERSION_KEY)
        preferences.remove(AVAILABLE_UPDATE_URL_KEY)
    } else {
        preferences[AVAILABLE_UPDATE_VERSION_KEY] = update.versionName
        preferences[AVAILABLE_UPDATE_URL_KEY] = update.releaseUrl
    }
}
