/*
 * Writes the OAuth flag and logs the toggle; an unset key counts as previously true, so a first
 * disable logs a change.
 */
package com.sollaren.androidremotecontrolmcp.data.repository

import androidx.datastore.preferences.core.MutablePreferences

fun updateOauthEnabledPrefs(
    preferences: MutablePreferences,
    impl: SettingsRepositoryImpl,
    enabled: Boolean,
) {
    val previous = preferences[OAUTH_ENABLED_KEY] ?: true
    preferences[OAUTH_ENABLED_KEY] = enabled
    impl.logToggle("oauth_enabled", previous, enabled, "OAuth")
}
