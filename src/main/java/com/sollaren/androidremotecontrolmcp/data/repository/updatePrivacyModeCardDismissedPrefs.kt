/*
 * Writes the dismissed flag for the privacy-mode card into the given preferences, with no change
 * logging.
 */
package com.sollaren.androidremotecontrolmcp.data.repository

import androidx.datastore.preferences.core.MutablePreferences

fun updatePrivacyModeCardDismissedPrefs(
    preferences: MutablePreferences,
    dismissed: Boolean,
) {
    preferences[PRIVACY_CARD_DISMISSED_KEY] = dismissed
}
