/*
 * Records whether the server is running in the given preferences, with no change logging.
 */
package com.sollaren.androidremotecontrolmcp.data.repository

import androidx.datastore.preferences.core.MutablePreferences

fun updateServerRunningPrefs(
    preferences: MutablePreferences,
    running: Boolean,
) {
    preferences[SERVER_RUNNING_KEY] = running
}
