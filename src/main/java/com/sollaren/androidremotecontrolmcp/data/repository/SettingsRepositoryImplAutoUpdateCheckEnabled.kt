/*
 * Stores the auto-update-check flag directly, with no change logging.
 */
package com.sollaren.androidremotecontrolmcp.data.repository

import androidx.datastore.preferences.core.MutablePreferences

internal suspend fun MutablePreferences.setAutoUpdateCheckEnabled(enabled: Boolean) {
    set(AUTO_UPDATE_CHECK_ENABLED_KEY, enabled)
}
