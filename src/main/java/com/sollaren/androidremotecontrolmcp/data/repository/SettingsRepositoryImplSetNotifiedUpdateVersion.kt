/*
 * Overwrites the stored last-notified update version with the given string.
 */
package com.sollaren.androidremotecontrolmcp.data.repository

import androidx.datastore.preferences.core.MutablePreferences

internal fun setNotifiedUpdateVersion(
    preferences: MutablePreferences,
    version: String,
) {
    preferences[NOTIFIED_UPDATE_VERSION_KEY] = version
}
